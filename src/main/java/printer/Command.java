package printer;

/**
 * ESC/POS 指令. Callers change the parameter bytes in place ([2], [3]) before sending.
 */
public class Command {
    // 初始化打印机
    public static byte[] ESC_Init = new byte[]{0x1B, 0x40};
    // 打印并换行
    public static byte[] LF = new byte[]{0x0A};
    // 对齐: [2] 0 左, 1 中, 2 右
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    // 字体大小: [2] 0x00 正常, 0x11 倍宽倍高
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
    // 走纸后切纸
    public static byte[] GS_V_m_n = new byte[]{0x1D, 0x56, 0x42, 0x00};
    // 蜂鸣: [2] 次数, [3] 时长
    public static byte[] ESC_B_m_n = new byte[]{0x1B, 0x42, 0x03, 0x03};
}

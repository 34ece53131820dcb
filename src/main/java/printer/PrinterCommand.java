package printer;

/**
 * ESC/POS 指令生成.
 */
public class PrinterCommand {

    // ESC J n: 打印并走纸 n 点
    public static byte[] POS_Set_PrtAndFeedPaper(int n) {
        return new byte[]{0x1B, 0x4A, (byte) n};
    }
}

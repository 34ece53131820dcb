// Stand-in for the printer SDK's EscCommand (not served by any registry): collects ESC/POS bytes.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    public enum JUSTIFICATION {LEFT, CENTER, RIGHT}

    public enum FONT {FONTA, FONTB}

    public enum ENABLE {OFF, ON}

    private final Vector<Byte> command = new Vector<>();

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    // FS &: 汉字模式
    public void addSelectKanjiMode() {
        add((byte) 0x1C, (byte) 0x26);
    }

    // ESC a n
    public void addSelectJustification(JUSTIFICATION just) {
        add((byte) 0x1B, (byte) 0x61, (byte) just.ordinal());
    }

    // ESC ! n: bit0 字体B, bit3 加粗, bit4 倍高, bit5 倍宽, bit7 下划线
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = (font == FONT.FONTB ? 0x01 : 0) | (emphasized == ENABLE.ON ? 0x08 : 0)
                | (doubleHeight == ENABLE.ON ? 0x10 : 0) | (doubleWidth == ENABLE.ON ? 0x20 : 0)
                | (underline == ENABLE.ON ? 0x80 : 0);
        add((byte) 0x1B, (byte) 0x21, (byte) n);
    }

    public void addText(String text) {
        addText(text, "GB18030");
    }

    public void addText(String text, String charsetName) {
        add(text.getBytes(Charset.forName(charsetName)));
    }

    public void addPrintAndLineFeed() {
        add((byte) 0x0A);
    }

    // ESC d n: 打印并走纸 n 行
    public void addPrintAndFeedLines(byte n) {
        add((byte) 0x1B, (byte) 0x64, n);
    }

    public void addHorTab() {
        add((byte) 0x09);
    }

    // ESC SP n: 右侧字符间距
    public void addSetRightSideCharacterSpacing(byte n) {
        add((byte) 0x1B, (byte) 0x20, n);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}

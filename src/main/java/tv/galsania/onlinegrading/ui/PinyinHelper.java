package tv.galsania.onlinegrading.ui;

import java.nio.charset.Charset;

/**
 * Spells Chinese characters by the first letter of their pinyin, which is what sorting names by
 * letter needs. GB2312 orders its first-level characters by pinyin, so each letter starts at a
 * known code. Other characters, Latin letters among them, are kept as they are.
 */
public class PinyinHelper {

    private static final int[] LETTER_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private static PinyinHelper instance;

    private final Charset gb2312 = Charset.forName("GB2312");

    public static PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * For example "张三" gives "ZS" and "Anna" stays "Anna".
     */
    public String getSpelling(String text) {
        StringBuilder spelling = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            spelling.append(c < 0x80 ? c : firstLetter(c));
        }
        return spelling.toString();
    }

    private char firstLetter(char c) {
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length == 2) {
            int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
            for (int i = LETTERS.length() - 1; i >= 0; i--) {
                if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[LETTERS.length()]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        return c;
    }
}

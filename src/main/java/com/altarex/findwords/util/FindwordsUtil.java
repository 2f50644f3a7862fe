package com.altarex.findwords.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;

/**
 * Text helpers shared by the dictionary, the match and the database.
 */
public class FindwordsUtil {

    /**
     * The letters a dictionary node can hold, indexed by the node's letter bits. They are kept as
     * the word lists spell them (lower case, with accents), each accented letter next to its base
     * letter.
     */
    public static final char[] DAWG_ORDERED_CHARSET = ("aàáâãä" + "b" + "cç" + "d" + "eèéêë" + "fgh" + "iìíîï" + "jklm"
            + "nñ" + "oòóôõö" + "pqrst" + "uùúûü" + "vwx" + "yýÿ" + "z").toCharArray();

    private FindwordsUtil() {}

    /**
     * A dictionary node's letter as the game spells it: upper case, accents kept.
     */
    public static char convertBizarreCharToAccentedChar(char dawgChar) {
        return Character.toUpperCase(dawgChar);
    }

    /**
     * The letter without its accent, e.g. 'É' gives 'E' and 'Ç' gives 'C'.
     */
    public static char convertAccentedCharToUnaccentedChar(char accentedChar) {
        return Normalizer.normalize(String.valueOf(accentedChar), Normalizer.Form.NFD).charAt(0);
    }

    /**
     * The word as the grid spells it: upper case, no accents, e.g. "café" gives "CAFE".
     */
    public static String formatToWorldString(String word) {
        char[] chars = word.toUpperCase(Locale.ENGLISH).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = convertAccentedCharToUnaccentedChar(chars[i]);
        }
        return new String(chars);
    }

    /**
     * The found word as the list shows it: first letter upper case, the rest lower case, accents
     * kept, e.g. "CAFÉ" gives "Café".
     */
    public static String formatWordToFindString(String word) {
        if (word == null || word.isEmpty()) return "";
        return word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The index-th group of digits, e.g. ("007012", 3, 1) gives 12.
     */
    public static int getIntFromString(String str, int digits, int index) {
        return Integer.parseInt(str.substring(index * digits, (index + 1) * digits));
    }

    /**
     * e.g. (3, 7) gives "007".
     */
    public static String getNumberWithLeadingZeros(int digits, int number) {
        return String.format(Locale.ENGLISH, "%0" + digits + "d", number);
    }

    public static String generateRandomDeviceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Names the methods that led here, outside this class and the error manager, to append to a
     * log line, e.g. "  ///  At: FindwordsDatabaseManager.getDynamicDbVersion <
     * FindwordsScreenSplash$1.run".
     */
    public static String getCallerMethodName() {
        StringBuilder chain = new StringBuilder();
        int found = 0;
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith("java.") || className.startsWith("dalvik.")
                    || className.equals(FindwordsUtil.class.getName())
                    || className.endsWith(".FindwordsErrorManager")) {
                continue;
            }
            chain.append(found == 0 ? "  ///  At: " : " < ");
            chain.append(className.substring(className.lastIndexOf('.') + 1)).append('.').append(element.getMethodName());
            if (++found == 3) break;
        }
        return chain.toString();
    }

    /**
     * Minutes and seconds, e.g. 65 gives "01:05".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

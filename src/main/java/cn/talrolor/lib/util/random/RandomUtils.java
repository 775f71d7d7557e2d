/*
 * Builds random strings of letters and digits, each character drawn independently from a shared
 * SecureRandom.
 */
package cn.talrolor.lib.util.random;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public final class RandomUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * 由字母和数字组成、长度为 length 的随机串
     */
    public static String randomString(int length) {
        // A zero or negative length gives capacity 0 and, since the loop never runs, an empty
        // string.
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            // Each position picks uniformly among the 62 characters.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}

/*
 * Converts between bytes and text: MD5 digests as lowercase hex, hex parsing, and Base64 through
 * android.util.Base64. Strings are encoded as UTF-8 before hashing or Base64.
 */
package cn.talrolor.lib.util.hash;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与编码：MD5、十六进制、Base64
 */
public final class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private HashUtils() {
    }

    /**
     * 字符串（UTF-8）的 MD5，小写十六进制；null 返回 null
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        // A fresh MessageDigest per call, since a digest instance keeps state between update and
        // digest.
        return toHexString(md5Digest().digest(text.getBytes(UTF_8)));
    }

    /**
     * 文件内容的 MD5，小写十六进制；读取失败返回 null
     */
    public static String fileMd5(String path) {
        InputStream in = null;
        // The stream is opened inside the try, so a missing file is caught as an IOException and
        // yields null.
        try {
            in = new FileInputStream(path);
            MessageDigest digest = md5Digest();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The file is hashed in 8 KB chunks and never held in memory whole.
                digest.update(buffer, 0, len);
            }
            return toHexString(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字节 → 小写十六进制
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Byte 0xAB is -85 in Java; >> 4 sign-extends it to -6, and & 0x0f keeps 0x0a, giving
            // 'a', while the low nibble 0x0b gives 'b', so the output is "ab".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * 十六进制（大小写均可）→ 字节；长度为奇数或含非法字符时抛 IllegalArgumentException
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for any non-hex character, which the check below turns
            // into an exception.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex: " + hex);
            }
            // "1F" gives high 1 and low 15, so (1 << 4) | 15 = 31; "ff" gives 255, which the byte
            // cast stores as -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Base64 解码；null 返回 null
     */
    public static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Base64 编码（不换行）；null 返回 null
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 字符串（UTF-8）的 Base64 编码
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return encode(text.getBytes(UTF_8));
    }
}

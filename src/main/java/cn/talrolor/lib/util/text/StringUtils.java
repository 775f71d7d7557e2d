/*
 * Small null-tolerant string helpers: emptiness checks, concatenation, query-parameter parsing
 * with URL decoding, error-code extraction from messages, and conversions that map null to an
 * empty string.
 */
package cn.talrolor.lib.util.text;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * 依次拼接各段
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                // StringBuilder appends a null element as the text null. A null array yields an
                // empty string.
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public static String join(String... parts) {
        return concat(parts);
    }

    /**
     * 解析 URL 中 ? 之后的参数（# 之后的片段也会被查找，H5 路由参数写在 # 之后）
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(url)) {
            return params;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        for (String pair : query.split("[&?#]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without = becomes a key with an empty value. Only the first = splits, so
            // a=b=c maps a to b=c.
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * 错误信息中的错误码：第一个 ':' 之前的部分（没有 ':' 时为整段），去掉空白；null 时返回 ""
     */
    public static String getErrorCode(String error) {
        if (error == null) {
            return "";
        }
        int index = error.indexOf(':');
        // For the message E100 : bad the code is E100. Text without a colon is trimmed whole.
        return (index >= 0 ? error.substring(0, index) : error).trim();
    }

    /**
     * 对象转字符串，null 返回 ""
     */
    public static String toStr(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 转大写，null 返回 ""
     */
    public static String toUpperCase(String text) {
        // Locale.ROOT keeps the case mapping independent of the device language.
        return text == null ? "" : text.toUpperCase(Locale.ROOT);
    }
}

/*
 * Signs a parameter map by joining its non-null entries in key order and hashing with
 * HashUtils.md5; checkSign leaves out its signKey and compares the result ignoring case. With
 * {b=2, a=1, s=x} and signKey "s", the hashed text is "a=1&b=2". An empty or null map hashes the
 * empty string.
 */
package cn.talrolor.lib.util.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.talrolor.lib.util.hash.HashUtils;

/**
 * 请求签名：参数按键名升序，跳过值为 null 的项，拼成 k1=v1&k2=v2，取 MD5 大写十六进制
 */
public final class SignatureUtils {

    private SignatureUtils() {
    }

    public static String createSign(Map<String, Object> params) {
        return sign(params, null);
    }

    /**
     * 校验签名：signKey 为参数中存放签名的键（空时没有），计算时跳过它；与 sign 比较时不区分大小写
     */
    public static boolean checkSign(Map<String, Object> params, String signKey, String sign) {
        // A null sign fails at once, without hashing.
        if (sign == null) {
            return false;
        }
        return sign.equalsIgnoreCase(sign(params, signKey));
    }

    private static String sign(Map<String, Object> params, String skipKey) {
        List<String> keys = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null
                        && (skipKey == null || skipKey.isEmpty() || !skipKey.equals(entry.getKey()))) {
                    keys.add(entry.getKey());
                }
            }
        }
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Values are appended through their toString form, so a number 1 and the string "1"
            // sign alike.
            builder.append(key).append('=').append(params.get(key));
        }
        // Locale.ROOT keeps the hex letters from being uppercased in a locale-specific way.
        return HashUtils.md5(builder.toString()).toUpperCase(java.util.Locale.ROOT);
    }
}

/*
 * Thin wrappers over fastjson. The parse methods turn null, empty or unparseable input into null
 * instead of throwing, and fromJson and toJsonString delegate to the same code.
 */
package cn.talrolor.lib.util.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 工具（fastjson）
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * 解析为对象；空串或格式错误时返回 null
     */
    public static <T> T parseObject(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return parseObject(json, type);
    }

    /**
     * 解析为列表；空串或格式错误时返回 null
     */
    public static <T> List<T> parseList(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseArray(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serialization has no try/catch, so fastjson errors reach the caller.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String toJsonString(Object object) {
        return toJson(object);
    }
}

/*
 * Immutable pair of a body format and string content, built only through the create factories; the
 * Object overload turns its argument into JSON first.
 */
package cn.talrolor.lib.network.request.model;

import cn.talrolor.lib.util.utils.JsonUtils;

/**
 * 请求body
 */
public class RequestBody {

    private final BodyFormat format;

    private final String content;

    private RequestBody(BodyFormat format, String content) {
        this.format = format;
        this.content = content;
    }

    public static RequestBody create(BodyFormat format, String content) {
        return new RequestBody(format, content);
    }

    /**
     * 对象转成JSON字符串
     */
    public static RequestBody create(BodyFormat format, Object content) {
        // A null object stays null. An argument whose static type is String binds to the other
        // overload and is stored as is, not JSON-encoded.
        return new RequestBody(format, content == null ? null : JsonUtils.toJson(content));
    }

    public BodyFormat getFormat() {
        return format;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Mutable result holding the result code, message, body text, HTTP status and lower-cased response
 * headers. Only code, body and message are primary. The alias fields stay stale until syncAliases
 * copies the primary values into them, while the getters read the primary fields directly, so a
 * field and a getter can disagree before a sync. getCode parses the body as JSON to read a
 * business code.
 */
package cn.talrolor.lib.network.request.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求结果
 * 引擎写入 code、body、message; 其余同义字段由{@link #syncAliases()}在回调前同步
 */
public class HttpResponse {

    // 结果码
    public ResultCode code = ResultCode.Default;
    /**
     * Alias of code, set together with it only by the ResultCode constructor and by syncAliases.
     */
    public ResultCode resultCode = ResultCode.Default;

    // 错误信息
    public String message;
    public String errorMessage;

    // 返回内容
    public String body;
    /**
     * Each of these five fields gets a copy of body in syncAliases and is otherwise null.
     */
    public String content;
    public String rawBody;
    public String rawData;
    public String rawString;
    public String data;

    // http状态码
    public int statusCode;

    // 响应头
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse() {
    }

    public HttpResponse(ResultCode code) {
        this.code = code;
        this.resultCode = code;
    }

    /**
     * 把 code、body、message 同步到同义字段
     */
    public void syncAliases() {
        resultCode = code;
        errorMessage = message;
        content = body;
        rawBody = body;
        rawData = body;
        rawString = body;
        data = body;
    }

    public String getBody() {
        return body;
    }

    public String getRawString() {
        return body;
    }

    public String getData() {
        return body;
    }

    public boolean isSuccess() {
        return code == ResultCode.Success;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public String getErrorMessage() {
        return message;
    }

    public String getErrorMsg() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 业务码: body JSON 中的 code, 无法读取时为 -1
     */
    public long getCode() {
        // Any failure to read the body yields -1: a body that parses to null, text that is not a
        // JSON object, a missing code key, or a code value getLong rejects. For example,
        // {"code":200} gives 200 and "ok" gives -1.
        try {
            JSONObject json = JSON.parseObject(body);
            Long value = json == null ? null : json.getLong("code");
            return value == null ? -1 : value;
        } catch (Exception e) {
            return -1;
        }
    }

    public long getErrorCode() {
        return getCode();
    }

    public ResultCode getResultCode() {
        return code;
    }

    /**
     * 响应头, 名称不区分大小写
     */
    public String getHeader(String name) {
        // addHeader stores keys lower-cased, so getHeader("Content-Type") finds a value added as
        // "content-type", and adding the same name in another case overwrites the earlier value.
        return name == null ? null : headers.get(name.toLowerCase());
    }

    public void addHeader(String name, String value) {
        if (name != null) {
            headers.put(name.toLowerCase(), value);
        }
    }
}

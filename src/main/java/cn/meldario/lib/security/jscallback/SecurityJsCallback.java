/*
 * Pushes security results to a web page by calling functions on the page's lib.appSecurity object.
 * Each method fills a JavaScript call template and passes it, with its arguments, to the inherited
 * executeScript. Every string argument first goes through toScriptString and sits inside single
 * quotes, while booleans sit unquoted, so the page receives a true or false literal. Only the
 * arguments a template names reach the page: the order methods pass a code and message but no
 * CertOrder, and the certificate methods pass no certificate list.
 */
package cn.meldario.lib.security.jscallback;

import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.meldario.lib.security.model.js.GetCertStatusResult;

import java.util.List;

/**
 * 安全控件结果回调页面：lib.appSecurity.on…Complete(...)
 */
public class SecurityJsCallback extends BaseJSMethod {

    /**
     * Sends the PIN itself to the page, escaped like the other strings, in the same three-argument
     * shape as onPinInputComplete below.
     */
    public void onCreatePinComplete(String code, String errorMsg, String pin) {
        executeScript("lib.appSecurity.onCreatePinComplete('%s', '%s', '%s');",
                toScriptString(code), toScriptString(errorMsg), toScriptString(pin));
    }

    public void onPinInputComplete(String code, String errorMsg, String pin) {
        executeScript("lib.appSecurity.onPinInputComplete('%s', '%s', '%s');",
                toScriptString(code), toScriptString(errorMsg), toScriptString(pin));
    }

    public void onApplyCertComplete(boolean success, String errorMsg) {
        // success fills a %s placeholder without quotes, so the script gets the bare literal true
        // or false.
        executeScript("lib.appSecurity.onApplyCertComplete(%s, '%s');", success, toScriptString(errorMsg));
    }

    public void onUpdateCertDateComplete(boolean success, String errorMsg) {
        executeScript("lib.appSecurity.onUpdateCertDateComplete(%s, '%s');", success, toScriptString(errorMsg));
    }

    public void onQueryCertStatusComplete(List<GetCertStatusResult> results) {
        // The list is serialised to JSON and then escaped, so the page receives the JSON text as
        // one quoted string and must parse it itself; its double quotes become backslash-quote
        // inside the single-quoted literal.
        executeScript("lib.appSecurity.onQueryCertStatusComplete('%s');", toScriptString(JsonUtils.toJson(results)));
    }

    public void onSignatureComplete(boolean success, String errorMsg, String signature) {
        executeScript("lib.appSecurity.onSignatureComplete(%s, '%s', '%s');", success,
                toScriptString(errorMsg), toScriptString(signature));
    }

    public void onDecryptDataComplete(boolean success, String errorMsg, String plaintext) {
        executeScript("lib.appSecurity.onDecryptDataComplete(%s, '%s', '%s');", success,
                toScriptString(errorMsg), toScriptString(plaintext));
    }

    public void onDecryptDigitalEnvelopeAndDataComplete(boolean success, String errorMsg, String key, String data) {
        executeScript("lib.appSecurity.onDecryptDigitalEnvelopeAndDataComplete(%s, '%s', '%s', '%s');", success,
                toScriptString(errorMsg), toScriptString(key), toScriptString(data));
    }

    public void onCreateApplyCertOrderComplete(String code, String message) {
        executeScript("lib.appSecurity.onCreateApplyCertOrderComplete('%s', '%s');",
                toScriptString(code), toScriptString(message));
    }

    public void onCreateModifyCertOrderComplete(String code, String message) {
        executeScript("lib.appSecurity.onCreateModifyCertOrderComplete('%s', '%s');",
                toScriptString(code), toScriptString(message));
    }

    public void onCreateRecoverCertOrderComplete(String code, String message) {
        executeScript("lib.appSecurity.onCreateRecoverCertOrderComplete('%s', '%s');",
                toScriptString(code), toScriptString(message));
    }

    public void onCreateUpdateCertDateOrderComplete(String code, String message) {
        executeScript("lib.appSecurity.onCreateUpdateCertDateOrderComplete('%s', '%s');",
                toScriptString(code), toScriptString(message));
    }

    /**
     * 转义为单引号JS字符串内容，null返回空串
     */
    private static String toScriptString(String value) {
        // null becomes an empty string, so the page cannot tell a null value from empty text.
        if (value == null) {
            return "";
        }
        // The 16 spare chars leave room for several escapes before the builder grows; most escapes
        // add one char, and the U+2028 and U+2029 cases add five.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each char is mapped on its own, so a backslash added for a quote is never escaped
            // again; for example a'b becomes a\'b and C:\x becomes C:\\x.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                // Every other char, including tabs and other control characters, is copied
                // unchanged.
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}

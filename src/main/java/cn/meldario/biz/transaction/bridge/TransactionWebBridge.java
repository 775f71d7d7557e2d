/*
 * Sends the outcome of native transaction steps back to the web page by running a call to a
 * handler under lib.appTransaction through BaseJSMethod.executeScript. Each method fills a script
 * template. Booleans and ints go in bare, and strings pass through escapeJsString and sit inside
 * single quotes, so each stays a single JS string literal.
 */
package cn.meldario.biz.transaction.bridge;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.meldario.biz.transaction.model.ProjectResult;

import java.util.List;

public class TransactionWebBridge extends BaseJSMethod {


    public void callSignatureCallback(boolean success, String message) {
        // A null message becomes an empty string before escaping. The other methods with a message
        // do the same, but signature and content are escaped as given.
        if (message == null) {
            message = "";
        }
        executeScript("lib.appTransaction.onSignatureCallback(%s, '%s');", success, escapeJsString(message));
    }

    public void callBusinessCallback(boolean success, String message) {
        if (message == null) {
            message = "";
        }
        // The message is logged before it is sent to the page.
        LOG.info(LogModule.TRANSACTION, "扫码业务返回前端: [%s]", "" + message);
        executeScript("lib.appTransaction.onBusinessCallback(%s, '%s');", success, escapeJsString(message));
    }

    public void callSignatureContentCallback(boolean success, String message, String signature, String content) {
        if (message == null) {
            message = "";
        }
        executeScript("lib.appTransaction.onGetSignatureContentCallback(%s, '%s', '%s', '%s');", success,
                escapeJsString(message), escapeJsString(signature), escapeJsString(content));
    }

    public void callDecryptContentCallback(boolean success, String message, String content) {
        if (message == null) {
            message = "";
        }
        executeScript("lib.appTransaction.onGetDecryptContentCallback(%s, '%s', '%s');", success,
                escapeJsString(message), escapeJsString(content));
    }

    public void callDecryptDataCallback(boolean success, String decryptData, int currentIndex, int total) {
        if (decryptData == null) {
            decryptData = "";
        }
        // currentIndex and total are inserted unquoted, so the handler receives them as numbers
        // for progress.
        executeScript("lib.appTransaction.onDecryptDataCallback(%s, '%s', %s, %s);", success,
                escapeJsString(decryptData), currentIndex, total);
    }

    /**
     * The list is serialized to JSON and sent as one quoted string, so the page receives text it
     * must parse rather than an object.
     */
    public void callQueryProjectByHashCallback(List<ProjectResult> projectList) {
        executeScript("lib.appTransaction.onQueryProjectByHashCallback('%s');",
                escapeJsString(JsonUtils.toJson(projectList)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Reserves 16 extra chars for escape sequences; the builder grows past that when needed.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    sb.append("\\u003C");
                    break;
                case '>':
                    sb.append("\\u003E");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }
}

/*
 * Sends contact lists to the web page by serializing them to JSON and calling page-side callbacks
 * through executeScript. toScriptString escapes the JSON so that it fits inside the single-quoted
 * JavaScript string in each script template.
 */
package cn.meldario.lib.contacts.script;

import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.meldario.lib.contacts.model.ContactsData;

import java.util.List;

public class ContactsScriptExecutor extends BaseJSMethod {


    public void sendAllContacts(List<ContactsData> contacts) {
        // The JSON is escaped before formatting; without that, a quote in a contact's name would
        // end the '%s' literal early.
        executeScript("lib.contacts.onQueryAllCallback('%s');", toScriptString(JsonUtils.toJson(contacts)));
    }


    public void sendSearchResults(List<ContactsData> searchResults) {
        executeScript("lib.contacts.onSearchCallback('%s');", toScriptString(JsonUtils.toJson(searchResults)));
    }

    private static String toScriptString(String value) {
        if (value == null) {
            return null;
        }
        // Adds 16 characters of headroom, since each escape lengthens the output.
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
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
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}

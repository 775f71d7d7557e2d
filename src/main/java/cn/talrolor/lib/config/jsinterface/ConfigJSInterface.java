/*
 * Lets page JavaScript ask for the text of a config file. getConfigString hands the work off
 * through the inherited execute, and a BackgroundTask reads the text through ConfigManager off the
 * calling thread. The result then goes to the page's ConfigCallback. Names that leave the config
 * folder are refused and reach the callback as an empty string.
 */
package cn.talrolor.lib.config.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.config.callback.ConfigCallback;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.task.BackgroundTask;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import java.io.File;

@Keep
public class ConfigJSInterface extends SimpleJSInterface {

    /**
     * 获取文件内容
     */
    @JavascriptInterface
    public void getConfigString(String fileName) {
        LOG.info(LogModule.CONFIG, "fileName: [%s]", fileName);
        execute(new Runnable() {
            @Override
            public void run() {
                getConfigStringInWorkThread(fileName);
            }
        });
    }

    /**
     * 工作线程中--获取文件内容
     */
    private void getConfigStringInWorkThread(String fileName) {
        new BackgroundTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                // Null, whether from a refused name or from readConfigText, is sent as an empty
                // string, so the callback never receives null.
                if (string == null) {
                    string = "";
                }
                // If findJSMethod yields null, the loaded text is dropped without notice.
                ConfigCallback configCallback = findJSMethod(ConfigCallback.class);
                if (configCallback != null) {
                    configCallback.onConfigLoaded(string);
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                if (leavesConfigFolder(fileName)) {
                    return null;
                }
                return ConfigManager.getInstance().readConfigText(fileName);
            }
        }.execute(new Void[0]);
    }

    /**
     * 文件名是否为绝对路径或包含上级目录
     */
    private static boolean leavesConfigFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Absolute paths and names starting with either slash are refused before any splitting.
        if (new File(fileName).isAbsolute() || fileName.startsWith("/") || fileName.startsWith("\\")) {
            return true;
        }
        // The split uses both slash and backslash, so "a/../b" and "a\..\b" each contain a ".."
        // part and are refused, while "a..b" has no such part and is allowed.
        for (String part : fileName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

}

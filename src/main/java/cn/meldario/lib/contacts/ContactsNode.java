/*
 * Plugs the contacts module into the app container. During creation in the main process, it
 * registers the page-facing JS interface and the script executor with PageManager and logs how
 * long that took. Other processes skip registration altogether.
 */
package cn.meldario.lib.contacts;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageManager;
import cn.meldario.lib.contacts.script.ContactsScriptExecutor;
import cn.meldario.lib.contacts.jsinterface.ContactJSInterface;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 通讯录模块初始化类
 */
@RouterService(interfaces = NodeExtensionPoint.class)
public class ContactsNode extends AppModule {

    @Override
    public void onCreate(Application app, String processName, boolean isMainProgress) {
        super.onCreate(app, processName, isMainProgress);

        // Registration is done only in the main process; in any other process this returns right
        // after the base class setup.
        if (!isMainProgress) {
            return;
        }
        LOG.info(LogModule.CONTACTS, "ContactsNode begin initialization");

        final long startTime = System.currentTimeMillis();

        // ContactJSInterface is registered under the name contacts.
        PageManager.registerJSInterface("contacts", ContactJSInterface.class);
        PageManager.registerScriptExecutor(ContactsScriptExecutor.class);

        // Measured in wall-clock milliseconds, around the two registration calls only.
        final long costTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.CONTACTS, "ContactsNode complete initialization, it takes [%s] MS", String.valueOf(costTime));
    }
}

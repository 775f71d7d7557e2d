/*
 * Runs at app start-up as a NodeExtensionPoint service registered through the router annotation.
 * In the main process it sets up the X5 core through TbsInitializer, but only once the "policy"
 * preference is stored as true. It logs how long that step took, then posts a WebViewInitEvent to
 * EventBus, so subscribers get the event whether or not the core was set up.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.model.WebViewInitEvent;

import com.sankuai.waimai.router.annotation.RouterService;

import org.greenrobot.eventbus.EventBus;

@RouterService(interfaces = NodeExtensionPoint.class)
public class TbsInitService extends AppModule {

    @Override
    public void asyncOnCreate(Application application, String processName, boolean isMainProcess) {
        super.asyncOnCreate(application, processName, isMainProcess);

        // Other processes get neither the core setup nor the event.
        if (!isMainProcess) return;

        LOG.info(LogModule.WEBVIEW, "TbsNode begin initialization");

        long startTime = System.currentTimeMillis();
        // X5 core is only initialised once the "policy" preference is set
        if (PrefsUtil.getBoolean(application, "policy", false)) {
            TbsInitializer.initX5Core(application);
        }
        // The measured time includes the preference read as well as initX5Core.
        long delay = System.currentTimeMillis() - startTime;

        LOG.info(LogModule.WEBVIEW, "TbsNode complete initialization, it takes [%s] MS", String.valueOf(delay));

        // The event is queued as a Runnable on AppContext's handler rather than posted straight
        // from this asynchronous callback.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new WebViewInitEvent());
            }
        });
    }
}

/*
 * Chooses the server scheme, API domain and H5 domain, pushes them into DomainManager and sets a
 * config domain, after first turning debug status off. The environment is picked by comparing the
 * literal "formal" against dev, test and pro, so as written the final branch is the one that runs.
 * An optional app.server system property can then replace the scheme and authority while keeping
 * that branch's path suffixes.
 */
package com.gardevik.appproduct.application;

import android.app.Application;
import android.net.Uri;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfig;

import com.sankuai.waimai.router.annotation.RouterService;

@NodeOrder(order = 0)
@RouterService(interfaces = NodeExtensionPoint.class)
public class EnvNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMapStatusProcess) {
        super.onCreate(application, processName, isMapStatusProcess);
        if (!isMapStatusProcess)
            return;
        LOG.info(LogModule.ENV, "EnvNode begin initialization");
        long start = System.currentTimeMillis();

        EnvConfig.setDebugStatus(false);

        // Each branch sets the same four static fields; defaultApiDomain and defaultH5Domain are
        // built as ApiDomain plus a path, which the override below relies on to cut the host off
        // by length.
        if ("formal".equals("dev")) {   /* 正版开发环境 */
            DomainManager.DEFAULT_SCHEMA = "https://";
            DomainManager.ApiDomain = "dev.app.example";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/gldDev-api/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/gldDev-uiview/#";
        } else if ("formal".equals("test")) {  /* 正版测试环境 */
            DomainManager.DEFAULT_SCHEMA = "http://";
            DomainManager.ApiDomain = "test.app.example";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/gld-api/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/gld-uiview/#";
        } else if ("formal".equals("pro")) {  /* 正版测试生产环境 */
            DomainManager.DEFAULT_SCHEMA = "http://";
            DomainManager.ApiDomain = "203.0.113.10:18081";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/gld-api/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/gld-uiview/#";
        } else {                                                  /* 自主开发环境 */
            DomainManager.DEFAULT_SCHEMA = "https://";
            DomainManager.ApiDomain = "www.app.example";
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + "/autarky-api/app";
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + "/autarky-uiview/#";
        }
        // The setting app.server (README: a server on this machine, "http://127.0.0.1:8080") takes
        // the place of the environment's scheme, host and port; the environment's paths stay.
        String server = System.getProperty("app.server");
        // An unset or empty property leaves the branch values untouched.
        if (server != null && server.length() > 0) {
            Uri uri = Uri.parse(server);
            // Measured before ApiDomain is overwritten, this is the length of the branch's host.
            // For a 15-character host it is 15, and substring(15) on the default domains keeps
            // only the path, such as /autarky-api/app.
            int hostEnd = DomainManager.ApiDomain.length();
            DomainManager.DEFAULT_SCHEMA = uri.getScheme() + "://";
            // The encoded authority keeps host and port together, so a port given in app.server
            // carries over; the scheme gets :// appended to match the branch format.
            DomainManager.ApiDomain = uri.getEncodedAuthority();
            DomainManager.defaultApiDomain = DomainManager.ApiDomain + DomainManager.defaultApiDomain.substring(hostEnd);
            DomainManager.defaultH5Domain = DomainManager.ApiDomain + DomainManager.defaultH5Domain.substring(hostEnd);
        }
        // The final values, overridden or not, reach the DomainManager setters only after all
        // fields are settled.
        DomainManager.setH5Domain(DomainManager.defaultH5Domain);
        DomainManager.setApiDomain(DomainManager.defaultApiDomain);
        DomainManager.setConfigDomain("test-config.com");

        long interval = System.currentTimeMillis() - start;
        // Logs the environment literal and the resulting API domain.
        LOG.info(LogModule.ENV, "EnvNode complete initialization, it takes [%s] MS [%s]", "formal", DomainManager.defaultApiDomain);
    }
}

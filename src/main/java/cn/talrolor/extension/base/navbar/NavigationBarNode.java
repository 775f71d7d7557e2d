/*
 * Installs NavigationBarProvider as NavigationBarConfig's factory during main-process creation;
 * other processes return after the base onCreate without setting it. No @NodePriority is given,
 * unlike the other nodes here.
 */
package cn.talrolor.extension.base.navbar;

import android.app.Application;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.widget.navigationbar.NavigationBarConfig;

import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = NodeExtensionPoint.class)
public class NavigationBarNode extends AppModule {
    @Override
    public void onCreate(Application application, String curProcessName, boolean isMainProcess) {
        super.onCreate(application, curProcessName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        NavigationBarConfig.setFactory(new NavigationBarProvider());
    }
}

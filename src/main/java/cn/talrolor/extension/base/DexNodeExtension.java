/*
 * Installs MultiDex as soon as the application's base context is attached, timing the call and
 * logging the milliseconds under the DEX log module. Unlike the onCreate hooks beside it, this
 * hook has no main-process check.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

import android.support.multidex.MultiDex;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扩展节点：DEX初始化
 *
 */
@NodeOrder(order = 1)
@RouterService(interfaces = NodeExtensionPoint.class)
public class DexNodeExtension extends AppModule {

    @Override
    public void onBaseContextAttached(Application application) {
        super.onBaseContextAttached(application);
        LOG.info(LogModule.DEX, "DexNode onBaseContextAttached begin");
        long startTime = System.currentTimeMillis();
        // MultiDex must be installed before classes from secondary dex files are loaded, which is
        // why this runs at base-context attach rather than in onCreate.
        MultiDex.install(application);
        long spendTime = System.currentTimeMillis() - startTime;
        LOG.info(LogModule.DEX, "DexNode onBaseContextAttached end, it takes [%s] MS", spendTime);
    }
}

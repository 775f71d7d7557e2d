/*
 * Sets up screen metrics through ScreenUtils when the application is created, and does so only in
 * the main process. Other processes return right after the parent onCreate.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.utils.ScreenUtils;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 扩展节点：屏幕参数初始化
 *
 */
@NodeOrder(order = 3)
@RouterService(interfaces = NodeExtensionPoint.class)
public class BootstrapExtension extends AppModule {

	@Override
	public void onCreate(Application application, String processName, boolean isMainProcess) {
		super.onCreate(application, processName, isMainProcess);

		if (!isMainProcess) {
			// 设置仅在主进程进行初始化工作
			return;
		}
		// This is the only work the module does itself. The parent onCreate above has already run,
		// whatever the process.
		ScreenUtils.initScreenMetrics(application);
	}
}

package cn.talrolor.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sankuai.waimai.router.service.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.annotation.NodePriority;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;

@RunWith(RobolectricTestRunner.class)
public class ContainerApplicationTest {

    static final List<String> RAN = new ArrayList<>();

    public static class Plain extends AppModule {
        @Override
        public void onCreate(Application application, String processName, boolean isMainProcess) {
            RAN.add("plain:" + isMainProcess);
        }
    }

    @NodePriority(priority = 2)
    public static class Second extends AppModule {
        @Override
        public void onCreate(Application application, String processName, boolean isMainProcess) {
            RAN.add("second:" + isMainProcess);
        }
    }

    @NodeOrder(order = 0)
    public static class First extends AppModule {
        @Override
        public void onBaseContextAttached(Application application) {
            RAN.add("attached");
        }

        @Override
        public void onCreate(Application application, String processName, boolean isMainProcess) {
            RAN.add("first:" + isMainProcess);
        }
    }

    @Test
    public void manifestApplicationRunsRouterNodesInOrder() throws Exception {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        String className = base.getApplicationInfo().className;
        assertEquals(ContainerApplication.class.getName(), className);

        ServiceLoader.put(NodeExtensionPoint.class, "test.Plain", Plain.class, false);
        ServiceLoader.put(NodeExtensionPoint.class, "test.Second", Second.class, false);
        ServiceLoader.put(NodeExtensionPoint.class, "test.First", First.class, false);
        RAN.clear();
        Application app = (Application) Class.forName(className).newInstance();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();

        assertEquals(Arrays.asList("attached", "first:true", "second:true", "plain:true"), RAN);
        assertTrue(ContainerApplication.orderOf(Plain.class) > ContainerApplication.orderOf(Second.class));
    }
}

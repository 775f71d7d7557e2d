/*
 * Installs a process-wide handler for uncaught exceptions, but only when onCreate's process flag
 * is true. On a crash the handler counts crashes in a persistent key-value store and schedules a
 * relaunch of the splash screen while the count is below three. It then finishes all tracked
 * activities and kills the process.
 */
package com.gardevik.appproduct.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cn.talrolor.container.annotation.NodeOrder;
import cn.talrolor.container.node.AppModule;
import cn.talrolor.container.node.NodeExtensionPoint;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.storage.KeyValueStore;

import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;

@NodeOrder(order = 200)
@RouterService(interfaces = NodeExtensionPoint.class)
public class CrashNode extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMapStatusProcess) {
        super.onCreate(application, processName, isMapStatusProcess);
        if (!isMapStatusProcess)
            return;
        LOG.info(LogModule.CRASH, "CrashNode begin initialization");
        long start = System.currentTimeMillis();

        // 初始化CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));

        long interval = System.currentTimeMillis() - start;
        LOG.info(LogModule.CRASH, "CrashNode complete initialization, it takes [%s] MS", interval);
    }

    /**
     * Keeps the application so the alarm service, the splash intent and the key-value store can
     * still be reached after a crash on any thread.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private static final String crashCountKey = "crash_count";
        /**
         * Restart limit. With the stored count starting at 0, the first and second crashes (counts
         * 1 and 2) schedule a relaunch; the third and later ones do not.
         */
        private static final int maxCrashCount = 3;

        private Application application;

        public CrashHandler(Application application) {
            this.application = application;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            LOG.error(LogModule.CRASH, throwable, "App crash, kill process.");

            // 如果自动重启次数小于三次，则重启
            incrementCrashCount();
            // Read back after the increment, so the compared value includes this crash.
            int crashCount = getCrashCount();
            LOG.info(LogModule.CRASH, "crashCount: [%s]", crashCount);
            if (crashCount < maxCrashCount) {
                AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
                try {
                    Intent intent = new Intent(application, NativeSplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ONE_SHOT lets the pending intent be used once; request code 0 is fixed.
                    PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    // RTC fires on wall-clock time 1500 ms from now without waking the device; the
                    // alarm is held by the system, so it outlives the process killed below.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1500L, pendingIntent);
                } catch (Exception e) {
                    // A failure to schedule is only printed; the activities are still finished and
                    // the process is still killed.
                    e.printStackTrace();
                }
            }

            // 关闭当前ActivityStack
            ActivityStack.getInstance().finishAll();
            // 杀死进程
            Process.killProcess(Process.myPid());
            // Reached only if killProcess has not already ended the process.
            System.exit(0);
        }

        public void incrementCrashCount() {
            // Read-modify-write on the stored value; a missing key reads as 0, so the first crash
            // stores 1.
            saveCrashCount(getCrashCount() + 1);
        }

        public void saveCrashCount(int crashCount) {
            KeyValueStore.getInstance(application).putInt(crashCountKey, crashCount);
        }

        public int getCrashCount() {
            return KeyValueStore.getInstance(application).getInt(crashCountKey, 0);
        }
    }
}

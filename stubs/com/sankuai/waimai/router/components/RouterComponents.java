/* Stand-in for WMRouter's RouterComponents (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.components;

public class RouterComponents {
    private static DefaultActivityLauncher activityLauncher = new DefaultActivityLauncher();

    public static void setActivityLauncher(DefaultActivityLauncher launcher) {
        activityLauncher = launcher != null ? launcher : new DefaultActivityLauncher();
    }

    public static DefaultActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }
}

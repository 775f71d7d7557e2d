/*
 * Creates serial or parallel groups. When a default callback class is set, each new group gets its
 * own fresh instance of it.
 */
package cn.talrolor.lib.network.group.impl;

import cn.talrolor.lib.network.group.RequestGroup;
import cn.talrolor.lib.network.group.RequestGroupCallback;

/**
 * 创建Requestgroup
 */

public class RequestGroupFactory {

    /**
     * Shared by all later factory calls; null means new groups get no default callback.
     */
    private static Class<?> defaultCallbackClass;

    public static <T extends RequestGroupCallback> void setDefaultCallbackClass(Class<T> clazz) {
        defaultCallbackClass = clazz;
    }

    public static RequestGroup newSerialGroup(String name) {
        RequestGroup group = new SerialRequestGroup(name);
        attachCallback(group);
        return group;
    }

    public static RequestGroup newParallelGroup(String name) {
        RequestGroup group = new ParallelRequestGroup(name);
        attachCallback(group);
        return group;
    }

    private static void attachCallback(RequestGroup requestGroup) {
        if (defaultCallbackClass != null) {
            try {
                // Reflection needs an accessible no-argument constructor. Any failure is printed,
                // and the group is returned without a callback.
                RequestGroupCallback callback = (RequestGroupCallback) defaultCallbackClass.newInstance();
                requestGroup.addCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api.ZIMFacadeBuilder), which
 * no registry serves: creates the facade.
 */
package com.aliyun.aliyunface.api;

import android.content.Context;

public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade(context);
    }
}

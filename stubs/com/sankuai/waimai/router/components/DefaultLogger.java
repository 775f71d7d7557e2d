/* Stand-in for WMRouter's DefaultLogger (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.components;

import android.util.Log;

import com.sankuai.waimai.router.core.Debugger;

public class DefaultLogger implements Debugger.Logger {

    @Override
    public void e(Throwable t) {
        handleError(t);
    }

    protected void handleError(Throwable th) {
        Log.e("WMRouter", "router error", th);
    }
}

/*
 * Static holder for the PayDelegateProvider that PayHandler calls for URLs, parsing and checks; it
 * must be set before any payment starts.
 */
package cn.meldario.lib.pay;

import cn.meldario.lib.pay.callback.PayDelegateProvider;

public class PayManager {

    private static PayDelegateProvider processor;

    public static PayDelegateProvider getProcessor(){
        return processor;
    }

    public static void setProcessor(PayDelegateProvider  processor){
        PayManager.processor = processor;
    }
}

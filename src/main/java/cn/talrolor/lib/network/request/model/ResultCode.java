/*
 * Request result codes; HttpResponse starts at Default and treats only Success as success.
 */
package cn.talrolor.lib.network.request.model;

/**
 * 请求结果码
 */
public enum ResultCode {
    Success, Default, NoResponse, Canceled, Timeout, JSONInValid, ParamsError, NoNetWork, Interrupt
}

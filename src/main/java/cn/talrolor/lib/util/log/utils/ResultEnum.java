package cn.talrolor.lib.util.log.utils;

import android.support.annotation.Keep;

@Keep
public enum ResultEnum {
    SUCCESS,            // 成功
    ERROR_PARAM,        // （接口参数有误）
    EXCEPTION,          // （执行异常）
    ERROR_LOG_PATH,     // log目录不存在
    ERROR_DECRYPT,      // 解密错误（对某一个文件而言）
    ERROR_DATABASE      // 数据库错误
}

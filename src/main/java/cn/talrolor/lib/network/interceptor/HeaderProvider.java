package cn.talrolor.lib.network.interceptor;

import java.util.Map;

/**
 * @Description: Header 提供者
 */

public interface HeaderProvider {

    /**
     * 获取Header
     */
    Map<String,String> getHeaders();
}

package cn.talrolor.lib.util.log.search;

import java.util.List;

/**
 * 日志查找
 */
public interface LogSearcher {

    /**
     * 根据参数查找符合条件的日志文件
     * @param params
     * @param callback
     */
    void search(List<String> params, LogSearchCallback callback);
}

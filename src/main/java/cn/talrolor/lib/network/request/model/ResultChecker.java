package cn.talrolor.lib.network.request.model;

/**
 * 结果检查器
 */
public interface ResultChecker {

    /**
     * @return true表示需要重试
     */
    boolean check(HttpResponse response);
}

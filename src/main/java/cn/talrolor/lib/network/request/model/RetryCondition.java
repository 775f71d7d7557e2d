/*
 * Retry checker that syncs a response's alias fields before calling shouldRetry, so
 * implementations can read any alias field.
 */
package cn.talrolor.lib.network.request.model;

/**
 * 重试条件
 */
public interface RetryCondition extends ResultChecker {

    /**
     * @return true表示需要重试
     */
    boolean shouldRetry(HttpResponse response);

    @Override
    default boolean check(HttpResponse response) {
        response.syncAliases();
        return shouldRetry(response);
    }
}

/*
 * Callback that receives, in one list, every success and failure result of a hash lookup, and
 * reports cancellation.
 */
package cn.meldario.biz.transaction.query;

import cn.meldario.biz.transaction.model.ProjectResult;

import java.util.List;

public interface QueryProjectListener {
    /**
     * 查询项目信息解密结果回调
     *
     * @param results 每个项目的结果，出错时包含失败的结果
     */
    void onQueryProjectByHashCompleted(List<ProjectResult> results);

    /**
     * 是否取消
     *
     * @return true取消，false不取消
     */
    boolean isCanceled();
}

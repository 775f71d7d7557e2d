/*
 * Callback carrying one record's decryption result; it is called once per record.
 */
package cn.meldario.biz.transaction.query;

import cn.meldario.biz.transaction.model.ProjectResult;

public interface ProjectResultListener {
    void onProjectResult(ProjectResult result);
}

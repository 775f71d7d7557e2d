package cn.meldario.biz.transaction.decrypt;

import cn.meldario.biz.transaction.model.DecryptInfo;
import cn.meldario.biz.transaction.model.EncryptInfo;

import java.util.List;

/**
 * Results arrive in three shapes: a batch list with a completion flag, one item given as index out
 * of total, and decrypted content with its message, signature and source list.
 */
public interface DecryptCallback {
    boolean isCanceled();

    /**
     * 获取交易信息返回数据
     *
     * @param isSuccess   是否成功
     * @param decryptList 获取交易信息返回的数据
     * @param isCompleted 获取交易信息是否完成
     */
    void onDecryptBusinssCompleted(boolean isSuccess, List<DecryptInfo> decryptList, boolean isCompleted);

    /**
     * 获取账本数据
     *
     * @param isSuccess    是否成功
     * @param decryptData  获取账本数据返回的资料
     * @param currentIndex 索引值
     * @param total        总计数
     */
    void onDecryptDataCompleted(boolean isSuccess, String decryptData, int currentIndex, int total);


    void onGetDecryptContentCompleted(boolean isSuccess, String content, String message, String signature, List<EncryptInfo> encryptInfoList, String errorMsg);
}

/*
 * Holds the config file location and the API paths that DomainManager.getApiUrl turns into full
 * URLs, plus a timeout and a poll interval. ChannelUuidRequester uses GET_CHANNEL_UUID_PATH and
 * CLOSE_TRADE_CHANNEL_PATH from here.
 */
package cn.meldario.biz.transaction.constant;

public class TransactionConfig {

    public static final String CONFIG_FILE_PATH = "huiqian/common.config";
    public static final String CONFIG_FILE_NAME = "common.config";

    // HTTP 相关API Path
    public static final String UPLOAD_CERT_PATH = "/trade/uploadCert";
    public static final String GET_SIGN_INFO_PATH = "/trade/getSignInfo";
    public static final String UPLOAD_SIGN_RESULT_PATH = "/trade/uploadSignResult";
    public static final String GET_CHANNEL_UUID_PATH = "/trade/getChannelUuid";
    public static final String GET_ENCRYPT_INFO_PATH = "/trade/getEncryptInfo";
    public static final String UPLOAD_DECRYPT_INFO_PATH = "/trade/uploadDecryptInfo";
    public static final String CLOSE_TRADE_CHANNEL_PATH = "/trade/closeTradeChannel";
    public static final String APP_GET_SIGNATURE_INFO_PATH = "/trade/appGetSignatureInfo";

    public static final String GET_BID_INFO_BY_HASH_PATH = "/appchain/getBidInfoByHash";

    public static final int DEFAULT_TIMEOUT_SECONDS = 300;

    /**
     * ChannelUuidRequester does not read this value; its poll delay comes from getScale in the
     * config package's TransactionConfig.
     */
    public static final float POLL_INTERVAL_SECONDS = 2f;
}

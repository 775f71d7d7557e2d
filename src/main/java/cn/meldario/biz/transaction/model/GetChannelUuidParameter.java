/*
 * A request for a channel uuid that is fixed at construction, since it has only getters.
 */
package cn.meldario.biz.transaction.model;

/**
 * The request of a signing or decryption channel uuid.
 */
public class GetChannelUuidParameter {
    private String companyId;
    private String qrCode;
    private Integer channelType;
    private Integer signType;

    /**
     * channelType is boxed from an int, so it is never null. signType is stored as its numeric
     * value, for example CA as 1 and PUHUA as 2, and a null signType stays null.
     */
    public GetChannelUuidParameter(String companyId, String qrCode, int channelType, EnumSignType signType) {
        this.companyId = companyId;
        this.qrCode = qrCode;
        this.channelType = channelType;
        this.signType = signType == null ? null : signType.getValue();
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public Integer getChannelType() {
        return channelType;
    }

    public Integer getSignType() {
        return signType;
    }
}

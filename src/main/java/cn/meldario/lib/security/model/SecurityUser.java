/*
 * Mutable description of the user a security operation acts for. It covers the CA company and CA
 * user id, the certificate PIN and type, certificate dates, order data, and personal, company and
 * bank details. Only caCompanyId is fixed; the constructor sets it once and it has no setter.
 * Every other field is a plain getter and setter pair with no checks and starts as null, or false
 * for unit. toString prints seven fields and leaves out the PIN, token, ID numbers and bank
 * details.
 */
package cn.meldario.lib.security.model;

import android.support.annotation.Keep;

/**
 * 证书用户信息（CA用户、密码及下单所需的身份数据）
 */
@Keep
public class SecurityUser {
    /**
     * Final with no setter, so switching CA company means building a new SecurityUser;
     * ISecurity.getSupportAlgorithms takes the same kind of id.
     */
    private final String caCompanyId;
    /** CA用户ID（SDK中的用户名/密钥标签） */
    private String caUserId;
    /** CA证书密码 */
    private String pin;
    /** 与publicKey一起用于校验本地证书 */
    private EnumCertType certType;
    /**
     * A different field from signPubkey; setting one does not change the other.
     */
    private String publicKey;
    /**
     * A free String; this class enforces no set of values.
     */
    private String status;
    /** 证书截止时间 yyyy-MM-dd HH:mm:ss */
    private String toTime;
    /** 服务器当前时间 yyyy-MM-dd HH:mm:ss */
    private String nowDate;
    /** BJCA业务序列号 */
    private String envsn;
    /** BJCA管理密码 */
    private String envSnCode;
    private String userName;
    private String pushType;
    /**
     * caOrderId here, together with envsn and envSnCode above, has the same name as a CertOrder
     * field, so an order result can be copied into the user field by field.
     */
    private String caOrderId;
    private String tradeId;
    private String tradeNo;
    private String dn;
    private String email;
    /**
     * Left out of toString, like the PIN.
     */
    private String token;
    private String userId;
    /**
     * telephone, idCardNumber and licenseNumber hold personal identifiers and are left out of
     * toString.
     */
    private String telephone;
    private String idCardNumber;
    private String licenseNumber;
    private String companyName;
    private String certNo;
    private String certTypePc;
    private String subjectType;
    /**
     * The account fields hold bank details for ordering and are left out of toString.
     */
    private String account;
    private String accountName;
    private String accountBank;
    private String accountAddressCode;
    /** 是否企业用户 */
    private boolean unit;
    private String certId;
    /**
     * A separate String from toTime, with no format stated in this class.
     */
    private String endTime;
    /** SDK生成的签名公钥 */
    private String signPubkey;

    /**
     * @param caCompanyId CA公司ID，可为null
     */
    public SecurityUser(String caCompanyId) {
        // A null id is accepted and stored as is.
        this.caCompanyId = caCompanyId;
    }

    public String getCaCompanyId() {
        return caCompanyId;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
    }

    public String getPin() {
        return pin;
    }

    /**
     * The PIN is held as a String for as long as this object lives, and toString does not print
     * it.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    public EnumCertType getCertType() {
        return certType;
    }

    public void setCertType(EnumCertType certType) {
        this.certType = certType;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getNowDate() {
        return nowDate;
    }

    public void setNowDate(String nowDate) {
        this.nowDate = nowDate;
    }

    public String getEnvsn() {
        return envsn;
    }

    public void setEnvsn(String envsn) {
        this.envsn = envsn;
    }

    public String getEnvSnCode() {
        return envSnCode;
    }

    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getCaOrderId() {
        return caOrderId;
    }

    public void setCaOrderId(String caOrderId) {
        this.caOrderId = caOrderId;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getCertTypePc() {
        return certTypePc;
    }

    public void setCertTypePc(String certTypePc) {
        this.certTypePc = certTypePc;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountBank() {
        return accountBank;
    }

    public void setAccountBank(String accountBank) {
        this.accountBank = accountBank;
    }

    public String getAccountAddressCode() {
        return accountAddressCode;
    }

    public void setAccountAddressCode(String accountAddressCode) {
        this.accountAddressCode = accountAddressCode;
    }

    /**
     * Reports false until setUnit(true) is called, because a boolean field defaults to false.
     */
    public boolean isUnit() {
        return unit;
    }

    public void setUnit(boolean unit) {
        this.unit = unit;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSignPubkey() {
        return signPubkey;
    }

    public void setSignPubkey(String signPubkey) {
        this.signPubkey = signPubkey;
    }

    @Override
    public String toString() {
        return "SecurityUser{" +
                "caCompanyId=" + caCompanyId +
                ", caUserId=" + caUserId +
                ", userName=" + userName +
                ", userId=" + userId +
                ", certType=" + certType +
                ", envsn=" + envsn +
                ", unit=" + unit +
                "}";
    }
}

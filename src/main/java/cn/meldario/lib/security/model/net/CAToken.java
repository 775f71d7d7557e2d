/*
 * Carries the token and ordering identity the server returns for a CA order: a payment flag, PIN,
 * trade ids, certificate user id and distinguished name, contact and identity numbers, company
 * data, certificate fields and an optional bank account. Every field is a plain mutable value with
 * a getter and setter, and nothing is validated here. toString prints only five of the fields.
 */
package cn.meldario.lib.security.model.net;

import android.support.annotation.Keep;

/**
 * 服务器返回的CA令牌及下单身份数据
 */
@Keep
public class CAToken {
    /** 订单是否已支付 */
    private boolean payStatus;
    /**
     * Held as a plain String like every other field here, and toString leaves it out.
     */
    private String pin;
    private String tradeId;
    private String caUserId;
    private String dn;
    private String email;
    /**
     * toString leaves token out as well.
     */
    private String token;
    private String userId;
    private String tradeNo;
    private String telephone;
    /**
     * idCardNumber and licenseNumber are independent strings, and nothing here ties either of them
     * to subjectType.
     */
    private String idCardNumber;
    private String licenseNumber;
    private String userName;
    /**
     * envsn and envSnCode are the same pair of keys that UpdateCertDateJSParameter requires in its
     * isValid.
     */
    private String envsn;
    private String envSnCode;
    private String companyName;
    private String certNo;
    /**
     * certType and subjectType are kept as raw strings and are not parsed into enums.
     */
    private String certType;
    private String subjectType;
    /**
     * Stays null unless set, so callers must check it before reading its fields.
     */
    private BankAccount bankAccount;

    public boolean isPayStatus() {
        return payStatus;
    }

    public void setPayStatus(boolean payStatus) {
        this.payStatus = payStatus;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getCaUserId() {
        return caUserId;
    }

    public void setCaUserId(String caUserId) {
        this.caUserId = caUserId;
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

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(BankAccount bankAccount) {
        this.bankAccount = bankAccount;
    }

    @Override
    public String toString() {
        // Prints only caUserId, userId, tradeNo, envsn and payStatus. The pin, token, identity
        // numbers, contact data and bank account are left out.
        return "CAToken{" +
                "caUserId=" + caUserId +
                ", userId=" + userId +
                ", tradeNo=" + tradeNo +
                ", envsn=" + envsn +
                ", payStatus=" + payStatus +
                "}";
    }

    /**
     * 银行账户
     */
    @Keep
    public static class BankAccount {
        /**
         * All four bank fields are strings with no format check.
         */
        private String account;
        private String accountName;
        private String accountBank;
        private String accountAddressCode;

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

    }
}

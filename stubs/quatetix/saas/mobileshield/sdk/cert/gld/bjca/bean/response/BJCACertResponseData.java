// Stand-in for the CA vendor SDK bean BJCACertResponseData (answer of the BJCA CA server).
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response;

public class BJCACertResponseData {
    public boolean success;
    public String errorCode;
    public String tradeSn;
    public String envSn;
    public String envSnCode;
    public String signCert;
    public String encCert;
    public String privateKey;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getTradeSn() {
        return tradeSn;
    }

    public String getEnvSn() {
        return envSn;
    }

    public String getEnvSnCode() {
        return envSnCode;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}

/*
 * Static factory for CertService: each call to either method builds a new BjcaCertManager from
 * companyId and secretKey, so callers get a fresh instance rather than a shared one.
 */
package cn.meldario.lib.security.sanwei;

/**
 * 证书服务入口：当前所有CA公司均由北京CA（BJCA）服务处理
 */
public class BjcaCertService {

    private BjcaCertService() {
    }

    /**
     * @param caCompanyId CA公司ID
     * @param companyId   SDK公司ID
     * @param secretKey   SDK密钥
     */
    public static CertService getCertManager(String caCompanyId, String companyId, String secretKey) {
        return new BjcaCertManager(companyId, secretKey);
    }

    /**
     * 解析数字信封用的证书服务
     */
    public static CertService getCertManagerForParse(String caCompanyId, String companyId, String secretKey) {
        return new BjcaCertManager(companyId, secretKey);
    }
}

/*
 * Static helpers that convert between the security SDK's types and the app's Cert model.
 * createBusinessModel and createBaseMSInfo build SDK inputs from the algorithm, company
 * credentials and user. createBxcaCert and createZjbxCert turn SDK response beans into a fastjson
 * JSONObject and copy certificate fields through toCert. toCert derives each public key by parsing
 * the certificate with Bouncy Castle. Parse failures are logged and leave keys null instead of
 * throwing.
 */
package cn.meldario.lib.security.cert;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.SecurityUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;

/**
 * 证书/SDK模型工厂
 */
public class CertFactory {

    private CertFactory() {
    }

    /**
     * 按算法创建SDK业务模型：SM2用SM2实现，RSA_1024/RSA_2048用RSA实现
     */
    public static BusinessModel createBusinessModel(EnumAlgorithm algorithm, String companyId, String secretKey) {
        // Only SM2 gets the SM2 model; every other value, null included, gets the RSA model.
        if (algorithm == EnumAlgorithm.SM2) {
            return new BusinessModelSM2impl(AppContext.getContext(), companyId, secretKey);
        }
        return new BusinessModelRSAimpl(AppContext.getContext(), companyId, secretKey);
    }

    /**
     * 从Base64编码的X.509证书中解析公钥（SubjectPublicKeyInfo中的公钥数据，Base64编码）
     *
     * @return 公钥，证书无法解析时返回null
     */
    public static String getPublicKey(EnumAlgorithm algorithm, String certBase64) {
        try {
            // Any failure here, whether undecodable input, bytes that are not a DER certificate,
            // or null, is caught below and returns null.
            byte[] certBytes = HashUtils.decode(certBase64);
            // Parsed as a Bouncy Castle ASN.1 X.509 structure, without checking the certificate's
            // signature or validity dates.
            org.bouncycastle.asn1.x509.Certificate certificate =
                    org.bouncycastle.asn1.x509.Certificate.getInstance(certBytes);
            // Takes the bit-string contents of SubjectPublicKeyInfo, not the whole structure: for
            // RSA that is the RSAPublicKey encoding, and for SM2 the curve point. The algorithm is
            // used only in the log message.
            byte[] publicKey = certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            return HashUtils.encode(publicKey);
        } catch (Exception e) {
            LOG.warning(LogModule.SECURITY, e, "Parse public key from cert failed, algorithm: [%s]", algorithm);
            return null;
        }
    }

    /**
     * 构建SDK请求的基础信息（用户、密码、算法及公司凭据）
     */
    public static BaseMSInfo createBaseMSInfo(EnumAlgorithm algorithm, SecurityUser user, String companyId, String secretKey) {
        // Copies fields without null checks, so a null user or algorithm throws
        // NullPointerException.
        BaseMSInfo mi = new BaseMSInfo();
        mi.username = user.getCaUserId();
        mi.pin = user.getPin();
        mi.algLength = algorithm.getLength();
        mi.keyType = algorithm.getKeyType();
        mi.companyId = companyId;
        mi.secretKey = secretKey;
        return mi;
    }

    /**
     * BXCA签发结果转为证书
     */
    public static Cert createBxcaCert(EnumAlgorithm algorithm, BXCACertResponseData data) {
        // fastjson's JSON.toJSON converts the bean through its getters; null data gives null,
        // which toCert handles.
        return toCert(algorithm, (JSONObject) JSON.toJSON(data));
    }

    /**
     * ZJBX延期结果转为证书
     */
    public static Cert createZjbxCert(EnumAlgorithm algorithm, ZJBXCertResponseData data) {
        return toCert(algorithm, (JSONObject) JSON.toJSON(data));
    }

    private static Cert toCert(EnumAlgorithm algorithm, JSONObject data) {
        Cert cert = new Cert();
        cert.setAlgorithm(algorithm);
        // Null data yields a Cert that holds only the algorithm.
        if (data == null) {
            return cert;
        }
        // Missing keys read as null; for example, data without "encCert" leaves both encCert and
        // encPublicKey null.
        cert.setCertId(data.getString("certId"));
        cert.setSignCert(data.getString("signCert"));
        cert.setEncCert(data.getString("encCert"));
        cert.setEncPrivate(data.getString("encPrivate"));
        // A public key is derived only when its certificate is present; a present but unparsable
        // certificate still leaves the key null.
        if (cert.getSignCert() != null) {
            cert.setSignPublicKey(getPublicKey(algorithm, cert.getSignCert()));
        }
        if (cert.getEncCert() != null) {
            cert.setEncPublicKey(getPublicKey(algorithm, cert.getEncCert()));
        }
        return cert;
    }
}

/*
 * Declares the operations of a certificate platform: listing supported algorithms, applying for,
 * querying, renewing and modifying certificates, signing and verifying, encrypting and decrypting,
 * and creating CA orders. Most operations return void and take an ISecurityResultHandler, so their
 * outcome arrives through that handler rather than as a return value. Only the configuration,
 * executor and algorithm getters and the three AES methods return a result directly.
 * Multi-certificate calls take a List<EnumAlgorithm>, single-certificate calls take one
 * EnumAlgorithm, and most calls identify the holder through a SecurityUser.
 */
package cn.meldario.lib.security.core;

import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.EnumAESModel;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.InvoiceTitle;
import cn.meldario.lib.security.model.SecurityConfiguration;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.CAToken;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 安全平台接口：证书申请、查询、签名、加解密
 */
public interface ISecurity {

    SecurityConfiguration getConfiguration();

    Executor getDecryptExecutor();

    List<EnumAlgorithm> getSupportAlgorithms(String caCompanyId);

    /**
     * The only operation here with neither a return value nor a handler, so a caller gets no
     * outcome back from it.
     */
    void pushCertOrderType(EnumAlgorithm algorithm, SecurityUser user, String orderType);

    /**
     * type, and mode in modifyCert, are bare ints whose allowed values this interface does not
     * fix.
     */
    void applyCert(List<EnumAlgorithm> algorithms, SecurityUser user, int type, ISecurityResultHandler handler);

    void queryCert(EnumAlgorithm algorithm, SecurityUser user, ISecurityResultHandler handler);

    /**
     * Takes the new end date as a java.util.Date, while createUpdateCertDateOrder takes its start
     * and end dates as strings.
     */
    void updateCertDate(List<EnumAlgorithm> algorithms, SecurityUser user, Date endDate, ISecurityResultHandler handler);

    void modifyCert(List<EnumAlgorithm> algorithms, SecurityUser user, int mode, ISecurityResultHandler handler);

    void signature(EnumAlgorithm algorithm, SecurityUser user, String plaintext, boolean needHash,
                   ISecurityResultHandler handler);

    void verifySignature(EnumAlgorithm algorithm, SecurityUser user, String plaintext, String signature,
                         boolean needHash, ISecurityResultHandler handler);

    void encData(EnumAlgorithm algorithm, SecurityUser user, String plaintext, ISecurityResultHandler handler);

    /**
     * Works from an encrypted private key passed as a string rather than from a SecurityUser,
     * unlike asyDecryptData and decryptData.
     */
    void privateKeyDecryptData(EnumAlgorithm algorithm, String encPrivate, String ciphertext,
                               ISecurityResultHandler handler);

    void asyDecryptData(EnumAlgorithm algorithm, SecurityUser user, String data, Cert cert,
                        ISecurityResultHandler handler);

    /**
     * version and mode are bare ints here and in queryEncPrivateKey, so the caller must supply
     * values the implementation accepts.
     */
    void decryptData(EnumAlgorithm algorithm, SecurityUser user, int version, int mode, String dataString,
                     ISecurityResultHandler handler);

    void queryEncPrivateKey(EnumAlgorithm algorithm, SecurityUser user, int version, int mode,
                            ISecurityResultHandler handler);

    /**
     * The three AES methods are synchronous and return bytes instead of reporting through a
     * handler; decryptByteDataWithAES has the same signature as decryptDataWithAES except that its
     * key is a byte array.
     */
    byte[] encDataWithAES(EnumAESModel model, String data, String key);

    byte[] decryptDataWithAES(EnumAESModel model, String data, String key);

    byte[] decryptByteDataWithAES(EnumAESModel model, String data, byte[] key);

    /**
     * Every order method except createUpdateCertDateOrder takes a CAToken, the certificate PIN and
     * an InvoiceTitle; modify and recover orders also take a free-text remarks string first.
     */
    void createApplyCertOrder(CAToken token, EnumAlgorithm algorithm, SecurityUser user, String certPIN,
                              InvoiceTitle title, ISecurityResultHandler handler);

    void createModifyCertOrder(String remarks, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                               String certPIN, InvoiceTitle title, ISecurityResultHandler handler);

    void createRecoverCertOrder(String remarks, CAToken token, EnumAlgorithm algorithm, SecurityUser user,
                                String certPIN, InvoiceTitle title, ISecurityResultHandler handler);

    void createUpdateCertDateOrder(EnumAlgorithm algorithm, SecurityUser user, String startDate, String endDate,
                                   ISecurityResultHandler handler);
}

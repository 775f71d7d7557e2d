// Stand-in for the CA vendor SDK's HTTP request builder (core.support.HttpRequestBuilder) towards
// the info server: the JSON command body (RequestInfo) is answered by the in-process CA/info server
// stand-in (CaServer) for the configured address; no network call is made. Commands: getInfo,
// verifyUser, register, signinfo, updateCert, delKey, certinfo, getCert (and the async model's
// login, secret key, sign info and password commands). Failures are thrown with an error code.
package quatetix.saas.mobileshield.sdk.core.support;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.common.business.model.CaServer;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;

/**
 * execute parses the body as RequestInfo and hands its command and data to dispatch; a missing
 * command or data gives ERR_COMMAND. Under the CaServer lock, dispatch looks up the user and the
 * loginid|type record, then matches the command by name. It answers with a bean whose result is
 * "0", or throws SyncMobileShieldException with one of the ERR_ codes; an unknown command also
 * gets ERR_COMMAND. register gives back an existing account when the password matches. The
 * login-type commands check the password, and changePassword takes the new one from comname.
 * updateCert creates or fills the record and takes its public key from the sign certificate as
 * 64-byte x||y, or null if that certificate fails to parse. saveSignInfo appends to a per-login
 * list kept in a static map outside the server.
 */
public class HttpRequestBuilder {
    public static final String ERR_USER_EXISTS = "0X00000057";
    public static final String ERR_NO_USER = "0X00000058";
    public static final String ERR_PASSWORD = "0X00000059";
    public static final String ERR_NO_RECORD = "0X00000060";
    public static final String ERR_COMMAND = "0X00000061";

    /** 每个用户保存的签名信息 */
    private static final Map<String, List<SignInfoListDataBean.SignInfo>> SIGN_INFOS = new HashMap<>();

    private final Context context;
    private final Class resultClass;
    private String url;
    private String body;
    private Map<String, String> params;

    public HttpRequestBuilder(Context context, String method, Class resultClass) {
        this.context = context;
        this.resultClass = resultClass;
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public HttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Object execute() throws SyncMobileShieldException {
        RequestInfo request = JSON.parseObject(body, RequestInfo.class);
        if (request == null || request.command == null || request.data == null) {
            throw new SyncMobileShieldException(ERR_COMMAND);
        }
        return dispatch(request.command, request.data);
    }

    /** 执行一条命令 */
    public static Object dispatch(String command, RequestInfo.Data d) throws SyncMobileShieldException {
        CaServer server = CaServer.get();
        synchronized (server) {
            CaServer.User user = d.loginid == null ? null : server.users.get(d.loginid);
            String recordKey = CaServer.key(d.loginid, d.type);
            CaServer.Record record = server.records.get(recordKey);
            if ("verifyUser".equals(command)) {
                if (user != null) {
                    throw new SyncMobileShieldException(ERR_USER_EXISTS);
                }
                return ok();
            }
            if ("register".equals(command)) {
                // The app registers before every certificate operation: the same login with the
                // same password gets its account back; another password is refused.
                if (user != null && !String.valueOf(user.passwd).equals(d.passwd)) {
                    throw new SyncMobileShieldException(ERR_USER_EXISTS);
                }
                if (user == null) {
                    user = new CaServer.User();
                    user.loginid = d.loginid;
                    user.passwd = d.passwd;
                    user.comname = d.comname;
                    user.phone = d.phone;
                    user.email = d.email;
                    user.secretKey = UUID.randomUUID().toString().replace("-", "");
                    server.users.put(d.loginid, user);
                }
                LoginReturnDataBean bean = ok();
                bean.secretKey = user.secretKey;
                return bean;
            }
            if ("login".equals(command) || "getSecretKey".equals(command) || "changePassword".equals(command)) {
                if (user == null) {
                    throw new SyncMobileShieldException(ERR_NO_USER);
                }
                if (user.passwd == null || !user.passwd.equals(d.passwd)) {
                    throw new SyncMobileShieldException(ERR_PASSWORD);
                }
                if ("changePassword".equals(command)) {
                    user.passwd = d.comname;
                }
                LoginReturnDataBean bean = ok();
                bean.secretKey = user.secretKey;
                return bean;
            }
            if ("getInfo".equals(command)) {
                if (record == null) {
                    throw new SyncMobileShieldException(ERR_NO_RECORD);
                }
                InfoBaseDataBean bean = new InfoBaseDataBean();
                bean.info = new InfoBaseDataBean.Info();
                bean.info.publicKey = record.publicKey;
                return bean;
            }
            if ("updateCert".equals(command)) {
                if (record == null) {
                    record = new CaServer.Record();
                    server.records.put(recordKey, record);
                }
                if (d.signCert != null) {
                    record.signCert = d.signCert;
                    record.publicKey = publicKeyOf(d.signCert);
                }
                if (d.encCert != null) {
                    record.encCert = d.encCert;
                }
                if (d.encPrivate != null) {
                    record.encPrivate = d.encPrivate;
                }
                return ok();
            }
            if ("delKey".equals(command)) {
                if (server.records.remove(recordKey) == null) {
                    throw new SyncMobileShieldException(ERR_NO_RECORD);
                }
                return ok();
            }
            if ("getCert".equals(command)) {
                if (record == null || record.signCert == null) {
                    throw new SyncMobileShieldException(ERR_NO_RECORD);
                }
                CertInfoDataBean bean = new CertInfoDataBean();
                bean.info = new CertInfoDataBean.Info();
                bean.info.signCert = record.signCert;
                bean.info.encCert = record.encCert;
                bean.info.encPrivate = record.encPrivate;
                return bean;
            }
            if ("certinfo".equals(command)) {
                if (record == null || record.signCert == null) {
                    throw new SyncMobileShieldException(ERR_NO_RECORD);
                }
                return certInfo(record.signCert);
            }
            if ("signinfo".equals(command)) {
                SignInfoListDataBean bean = new SignInfoListDataBean();
                List<SignInfoListDataBean.SignInfo> list = SIGN_INFOS.get(d.loginid);
                bean.info = list == null ? new ArrayList<SignInfoListDataBean.SignInfo>() : new ArrayList<>(list);
                return bean;
            }
            if ("saveSignInfo".equals(command)) {
                SignInfoListDataBean.SignInfo info = new SignInfoListDataBean.SignInfo();
                info.signName = d.comname;
                info.signData = d.signCert;
                info.version = d.operType == null ? 0 : Integer.parseInt(d.operType);
                List<SignInfoListDataBean.SignInfo> list = SIGN_INFOS.get(d.loginid);
                if (list == null) {
                    list = new ArrayList<>();
                    SIGN_INFOS.put(d.loginid, list);
                }
                list.add(info);
                return ok();
            }
        }
        throw new SyncMobileShieldException(ERR_COMMAND);
    }

    private static LoginReturnDataBean ok() {
        LoginReturnDataBean bean = new LoginReturnDataBean();
        bean.result = "0";
        return bean;
    }

    private static String publicKeyOf(String cert) {
        try {
            org.bouncycastle.asn1.x509.Certificate c = org.bouncycastle.asn1.x509.Certificate.getInstance(BusinessLocalPublicUtils.base64decode(cert));
            byte[] point = c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            if (point.length == 65 && point[0] == 0x04) {
                byte[] raw = new byte[64];
                System.arraycopy(point, 1, raw, 0, 64);
                return BusinessLocalPublicUtils.base64encode(raw);
            }
            return BusinessLocalPublicUtils.base64encode(point);
        } catch (Exception e) {
            return null;
        }
    }

    private static CertBaseDataBean certInfo(String signCert) throws SyncMobileShieldException {
        try {
            X509Certificate cert = CryptoHelper.parseCertificate(BusinessLocalPublicUtils.base64decode(signCert));
            CertBaseDataBean bean = new CertBaseDataBean();
            bean.cert = new CertBaseDataBean.Cert();
            bean.cert.country = "CN";
            bean.cert.from = CaServer.formatDate(cert.getNotBefore());
            bean.cert.to = CaServer.formatDate(cert.getNotAfter());
            bean.cert.issuer = cert.getIssuerX500Principal().getName();
            bean.cert.user = cert.getSubjectX500Principal().getName();
            bean.cert.seriealNum = cert.getSerialNumber().toString(16);
            bean.cert.signAlg = cert.getSigAlgName();
            bean.cert.hashAlg = cert.getSigAlgName().toUpperCase().startsWith("SM3") ? "SM3" : "SHA256";
            bean.cert.version = "V" + cert.getVersion();
            bean.cert.pubKey = publicKeyOf(signCert);
            return bean;
        } catch (Exception e) {
            throw new SyncMobileShieldException(ERR_NO_RECORD);
        }
    }
}

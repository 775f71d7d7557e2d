// Stand-in for the CA vendor SDK's asynchronous info-server model (postinfo.define.PostModelimpl):
// each call is answered by the in-process CA/info server stand-in (HttpRequestBuilder.dispatch
// over CaServer) on the main thread, through the listener passed in. Records are kept per type
// (SM2, RSA1024, RSA2048); a call without an algorithm name is typed by its key length.
package quatetix.saas.mobileshield.sdk.postinfo.define;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.core.support.HttpRequestBuilder;
import quatetix.saas.mobileshield.sdk.core.support.SdkHelper;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public class PostModelimpl implements PostModel {
    private final Context context;
    private final String companyId;
    private final String secretKey;
    private Map<String, String> headers;

    public PostModelimpl(Context context, String companyId, String secretKey) {
        this.context = context;
        this.companyId = companyId;
        this.secretKey = secretKey;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** 命令结果的回报 */
    private interface Answer {
        void success(Object result);

        void error(String code);
    }

    private RequestInfo.Data data(String loginid) {
        RequestInfo.Data data = new RequestInfo().new Data();
        data.appId = SdkHelper.getAppId(context);
        data.secretKey = secretKey;
        data.companyId = companyId;
        data.loginid = loginid;
        data.udid = BusinessLocalPublicUtils.getId(context, loginid);
        return data;
    }

    /** 记录类型: SM2 或 RSA+长度; 未给出算法名时按密钥长度 (SM2 为 256 位) */
    private static String type(String algType, int keyLength) {
        if (!ALGORITHM_TYPE_SM2.equals(algType) && !ALGORITHM_TYPE_RSA.equals(algType)) {
            algType = keyLength == 256 ? ALGORITHM_TYPE_SM2 : ALGORITHM_TYPE_RSA;
        }
        return ALGORITHM_TYPE_SM2.equals(algType) ? algType : algType + keyLength;
    }

    private void run(final String command, final RequestInfo.Data data, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = HttpRequestBuilder.dispatch(command, data);
                } catch (SyncMobileShieldException e) {
                    answer.error(e.getMessage());
                    return;
                }
                answer.success(result);
            }
        });
    }

    private void login(String command, RequestInfo.Data data, final ILoginReturnListener listener) {
        run(command, data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess();
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    private void secret(String command, RequestInfo.Data data, final ISecretKeyListener listener) {
        run(command, data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess(((LoginReturnDataBean) result).secretKey);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    public void getInfo(String loginid, int keyLength, String algType, final IInfoListener listener) {
        RequestInfo.Data data = data(loginid);
        data.type = type(algType, keyLength);
        run("getInfo", data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess((InfoBaseDataBean) result);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void canRegisterUser(String loginid, ILoginReturnListener listener) {
        login("verifyUser", data(loginid), listener);
    }

    private RequestInfo.Data registration(String loginid, String passwd, String comname, String phone, String email) {
        RequestInfo.Data data = data(loginid);
        data.passwd = passwd;
        data.comname = comname;
        data.phone = phone;
        data.email = email;
        return data;
    }

    @Override
    public void register(String loginid, String passwd, String comname, String phone, String email, ILoginReturnListener listener) {
        login("register", registration(loginid, passwd, comname, phone, email), listener);
    }

    @Override
    public void register(String loginid, String passwd, String comname, String phone, String email, ISecretKeyListener listener) {
        secret("register", registration(loginid, passwd, comname, phone, email), listener);
    }

    @Override
    public void register(BusRegisterBean bean, ILoginReturnListener listener) {
        login("register", registration(bean.loginid, bean.passwd, bean.comname, bean.phone, bean.email), listener);
    }

    @Override
    public void loginYS(String loginid, String passwd, final ILoginReturnYSListener listener) {
        RequestInfo.Data data = data(loginid);
        data.passwd = passwd;
        run("login", data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess((LoginReturnDataBean) result);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void login(String loginid, String password, ILoginReturnListener listener) {
        RequestInfo.Data data = data(loginid);
        data.passwd = password;
        login("login", data, listener);
    }

    @Override
    public void getSignInfoList(String loginid, final ISignInfoListReturnListener listener) {
        run("signinfo", data(loginid), new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess((SignInfoListDataBean) result);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void recordCert(String loginid, int keyLength, String algType, int operType, String encCert, String signCert, String encPrivate, ILoginReturnListener listener) {
        RequestInfo.Data data = data(loginid);
        data.type = type(algType, keyLength);
        data.encCert = encCert;
        data.signCert = signCert;
        data.encPrivate = encPrivate;
        data.operType = "" + operType;
        login("updateCert", data, listener);
    }

    @Override
    public void deleteKey(String loginid, int keyLength, String algType, ILoginReturnListener listener) {
        RequestInfo.Data data = data(loginid);
        data.type = type(algType, keyLength);
        SdkHelper.deleteLocalKey(context, loginid, algType, keyLength);
        login("delKey", data, listener);
    }

    @Override
    public void getCertInfo(String loginid, int keyLength, String algType, final ICertListReturnListener listener) {
        RequestInfo.Data data = data(loginid);
        data.type = type(algType, keyLength);
        run("certinfo", data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess((CertBaseDataBean) result);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void getCert(String loginid, int keyLength, String algType, final ICertInfoReturnListener listener) {
        RequestInfo.Data data = data(loginid);
        data.type = type(algType, keyLength);
        run("getCert", data, new Answer() {
            @Override
            public void success(Object result) {
                listener.onSuccess((CertInfoDataBean) result);
            }

            @Override
            public void error(String code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void getSecretKey1(String loginid, String firstpwd, ISecretKeyListener listener) {
        RequestInfo.Data data = data(loginid);
        data.passwd = firstpwd;
        secret("getSecretKey", data, listener);
    }

    @Override
    public void saveSignInfo(String loginid, String signName, String signData, int version, ISecretKeyListener listener) {
        RequestInfo.Data data = data(loginid);
        data.comname = signName;
        data.signCert = signData;
        data.operType = "" + version;
        secret("saveSignInfo", data, listener);
    }

    @Override
    public void changePassword(String loginid, String oldPasswd, String newPasswd, ISecretKeyListener listener) {
        RequestInfo.Data data = data(loginid);
        data.passwd = oldPasswd;
        data.comname = newPasswd;
        secret("changePassword", data, listener);
    }
}

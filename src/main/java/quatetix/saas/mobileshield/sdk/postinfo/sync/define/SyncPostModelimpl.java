/*
 * Sends account and certificate commands to one HTTP endpoint and waits for each reply. Each
 * public operation first checks its arguments. It then fills a RequestInfo with a command name and
 * a Data block carrying appId, companyId, secretKey, loginid and a device id computed for that
 * loginid. request() serializes this to JSON, posts it with the optional params map and returns
 * the parsed reply as the bean class given. The overridden operations pass every failure through
 * rethrow, so SyncMobileShieldException is the only checked exception that leaves them. deleteKey
 * removes the matching local key only after the server call returns.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import lib.json.core.JsonSerializer;
import lib.json.core.JsonSerializerBuilder;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.core.support.SdkHelper;
import quatetix.saas.mobileshield.sdk.core.support.HttpRequestBuilder;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;

public class SyncPostModelimpl implements SyncPostModel{
    /**
     * Endpoint used by every request. It is set once in the constructor and not changed
     * afterwards.
     */
    private String postUrl;
    private final Context context;
    private final String appId;
    private final String companyId;
    private final String secretKey;
    /**
     * Extra parameters handed to HttpRequestBuilder.params on every request. The field is null
     * unless given to the constructor or replaced through setParams, and a replacement applies to
     * all later calls.
     */
    private Map<String, String> params=null;
    /**
     * Delegates with null params, so requests carry no extra parameters until setParams is called.
     */
    public SyncPostModelimpl(@NonNull Context context,@NonNull String companyId,@NonNull String secretKey) {
        this(context,companyId,secretKey,null);
    }
    /**
     * The endpoint is chosen in this order: AddressConfig.post_url if it is non-null, otherwise
     * the app's post_url string resource, otherwise the built-in default if reading the resource
     * throws.
     */
    public SyncPostModelimpl(@NonNull Context context,@NonNull String companyId,@NonNull String secretKey,Map<String, String> params) {
        this.context=context;
        this.companyId=companyId;
        this.secretKey=secretKey;
        this.appId= SdkHelper.getAppId(context);
        String postUrl = AddressConfig.post_url;
        if (postUrl == null) {
            // The default is assigned before the resource lookup so postUrl holds a value on every
            // path. The catch block assigns the same default again.
            postUrl= "http://203.0.113.10:9080/service/endpoint.do";
            try {
                Resources resources = context.getResources();
                postUrl = resources.getString(R.string.post_url);
            } catch (Exception e) {
                // Any exception while reading the resource, such as a missing string, falls back
                // to the default instead of failing construction.
                postUrl="http://203.0.113.10:9080/service/endpoint.do";
            }
        }
        this.postUrl=postUrl;
        this.params=params;
    }
    /**
     * Builds a new serializer on each call and posts the JSON body to postUrl with the current
     * params. It returns whatever execute() yields for classTag. Each caller casts the result to
     * the same class it passed, so the two must match or the cast fails.
     */
    private Object request(Object requestEntityObject, Class classTag) throws SyncMobileShieldException {
        JsonSerializer build = new JsonSerializerBuilder().configure().build();
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder(context, "post", classTag);
        //请求的json字符串
        return requestBuilder.url(postUrl).body(build.toJson(requestEntityObject)).params(params).execute();
    }
    /**
     * Replaces the map used by all later requests from this instance.
     */
    public void setParams(Map<String, String> params){
        this.params=params;
    }

    /**
     * Not declared in SyncPostModel. Unlike the overrides, it throws plain Exception and does not
     * go through rethrow. companyId, loginid and algType must be non-empty, and algType must be
     * exactly RSA or SM2.
     */
    public InfoBaseDataBean getInfo(@NonNull String loginid, int keyLength, @NonNull String algType) throws Exception {
        //参数合法性检测
        if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :" + algType + " does not support.");
        }
        // Only RSA checks the key length, which must be 1024 or 2048. For SM2, keyLength is never
        // sent, so any value passes.
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) && (keyLength != PostModel.RSA_1024 && keyLength != PostModel.RSA_2048)) {
            throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
        }
        //创建请求实体类
        RequestInfo requestInfo = new RequestInfo();
        RequestInfo.Data data = requestInfo.new Data();
        data.appId=appId;
        data.secretKey = secretKey;
        data.loginid = loginid;
        data.companyId = companyId;
        // The device id is computed from the context and loginid by BusinessLocalPublicUtils for
        // each request.
        data.udid= BusinessLocalPublicUtils.getId(context,loginid);
        // The wire type is the bare algorithm name for SM2, and the name followed by the key
        // length for RSA. For example, RSA with 2048 gives "RSA2048", and SM2 with any length
        // gives "SM2".
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        } else {
            data.type = algType + keyLength;
        }
        requestInfo.command = "getInfo";
        requestInfo.data = data;
        return (InfoBaseDataBean) request(requestInfo,InfoBaseDataBean.class);
    }



    /**
     * Sends verifyUser. The returned LoginReturnDataBean is discarded, so the result is signalled
     * only by whether request throws.
     */
    @Override
    public void canRegisterUser(@NonNull String loginid) throws SyncMobileShieldException {
        //参数合法性检测
        try {
            // companyId comes from the constructor and is checked on every call, so an empty
            // companyId makes every operation fail here before any request is sent.
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid)) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            //创建请求实体类
            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.loginid = loginid;
            data.companyId = companyId;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            requestInfo.command = "verifyUser";
            requestInfo.data = data;
            request(requestInfo,LoginReturnDataBean.class);
        } catch (Throwable e) {
            // Catching Throwable sends both the validation Exceptions and anything request throws
            // through rethrow, which keeps the method within its declared
            // SyncMobileShieldException.
            throw rethrow(e);
        }
    }
    /**
     * companyId and all five arguments must be non-empty. The password goes into the Data block
     * exactly as given.
     */
    @Override
    public void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone, @NonNull String email) throws SyncMobileShieldException {
        //参数合法性检测
        try {
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(passwd) || SdkHelper.isEmpty(comname) || SdkHelper.isEmpty(phone) || SdkHelper.isEmpty(email)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            data.companyId = companyId;
            data.comname = comname;
            data.phone = phone;
            data.email = email;
            data.loginid = loginid;
            data.passwd = passwd;
            requestInfo.command = "register";
            requestInfo.data = data;
            // Sends the register command. As with verifyUser, success only means that request
            // returned without throwing.
            request(requestInfo,LoginReturnDataBean.class);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * Sends signinfo for loginid and returns the server's list bean. The cast matches the class
     * passed to request.
     */
    @Override
    public SignInfoListDataBean getSignInfoList(@NonNull String loginid) throws SyncMobileShieldException {


        //参数合法性检测
        try {
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.loginid = loginid;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            data.companyId = companyId;
            requestInfo.command = "signinfo";
            requestInfo.data = data;
            return (SignInfoListDataBean) request(requestInfo,SignInfoListDataBean.class);
        } catch (Throwable e) {

            throw rethrow(e);
        }
    }
    /**
     * Applies the same algorithm and key-length checks as getCert. operType is not range-checked
     * here.
     */
    @Override
    public void recordCert(@NonNull String loginid, int keyLength, @NonNull String algType, int operType, String encCert, String signCert, String encPrivate) throws SyncMobileShieldException {
        //参数合法性检测
        try {
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(algType)) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                throw new Exception(" algType :" + algType + " does not support.");
            }
            if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) && (keyLength != PostModel.RSA_1024 && keyLength != PostModel.RSA_2048)) {
                throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
            }
            //创建请求实体类
            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.loginid = loginid;
            data.companyId = companyId;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                data.type = algType;
            } else {
                data.type = algType + keyLength;
            }
            // Each certificate field is set only when its argument is non-null, so omitted parts
            // are not written into the new Data.
            if (encCert != null) {
                data.encCert = encCert;
            }
            if (encPrivate != null) {
                data.encPrivate = encPrivate;
            }
            if (signCert != null) {
                data.signCert = signCert;
            }
            // operType is sent as its decimal string; for example, 5 becomes "5".
            data.operType = "" + operType;
            requestInfo.command = "updateCert";
            requestInfo.data = data;
            // Sends updateCert. Success is only the absence of an exception, because the reply
            // bean is not used.
            request(requestInfo,LoginReturnDataBean.class);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * Removes the key on the server first and then the local copy, using the same validation and
     * type encoding as the other key operations.
     */
    @Override
    public void deleteKey(@NonNull String loginid, int keyLength, @NonNull String algType) throws SyncMobileShieldException {
        try {
            //参数合法性检测
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(algType)) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                throw new Exception(" algType :" + algType + " does not support.");
            }
            if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) && (keyLength != PostModel.RSA_1024 && keyLength != PostModel.RSA_2048)) {
                throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
            }
            //创建请求实体类
            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.loginid = loginid;
            data.companyId = companyId;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                // For SM2, the key length passed on to deleteLocalKey is forced to 256 whatever
                // the caller gave. The request itself still sends only "SM2" as the type.
                keyLength = 256;
                data.type = algType;
            } else {
                data.type = algType + keyLength;
            }
            requestInfo.command = "delKey";
            requestInfo.data = data;
            // The server deletion must return first. If request throws, control jumps past
            // deleteLocalKey to the catch, and the local key is kept.
            request(requestInfo,LoginReturnDataBean.class);
            //删除本地密钥
            SdkHelper.deleteLocalKey(context, loginid, algType, keyLength);
        } catch (Throwable e) {
            //删除密钥时有其他报错不删除本地密钥
            throw rethrow(e);
        }
    }
    /**
     * Sends certinfo with the same checks and type encoding as getCert, and returns a
     * CertBaseDataBean rather than the full certificate bean.
     */
    @Override
    public CertBaseDataBean getCertInfo(@NonNull String loginid, int keyLength, @NonNull String algType) throws SyncMobileShieldException {
        //参数合法性检测
        try {
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(algType)) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                throw new Exception(" algType :" + algType + " does not support.");
            }
            if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) && (keyLength != PostModel.RSA_1024 && keyLength != PostModel.RSA_2048)) {
                throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
            }
            //创建请求实体类
            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            data.companyId = companyId;
            data.loginid = loginid;
            // Reads the SM2 constant inherited from SyncPostModel, which has the same value "SM2"
            // as the PostModel constant used in the checks above.
            if (ALGORITHM_TYPE_SM2.equals(algType)) {
                data.type = algType;
            } else {
                data.type = algType + keyLength;
            }
            requestInfo.command = "certinfo";
            requestInfo.data = data;
            return (CertBaseDataBean) request(requestInfo,CertBaseDataBean.class);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * Sends getCert and returns the parsed CertInfoDataBean. Invalid arguments surface as
     * SyncMobileShieldException carrying the validation message.
     */
    @Override
    public CertInfoDataBean getCert(@NonNull String loginid, int keyLength, @NonNull String algType) throws SyncMobileShieldException{
        //参数合法性检测
        try {
            if (SdkHelper.isEmpty(companyId) || SdkHelper.isEmpty(loginid) || SdkHelper.isEmpty(algType)) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                throw new Exception(" algType :" + algType + " does not support.");
            }
            if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) && (keyLength != PostModel.RSA_1024 && keyLength != PostModel.RSA_2048)) {
                throw new Exception("algorithm length:" + keyLength + " and algType:" + algType + " does not match.");
            }
            //创建请求实体类
            RequestInfo requestInfo = new RequestInfo();
            RequestInfo.Data data = requestInfo.new Data();
            data.appId=appId;
            data.secretKey = secretKey;
            data.loginid = loginid;
            data.companyId = companyId;
            data.udid= BusinessLocalPublicUtils.getId(context,loginid);
            if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
                data.type = algType;
            } else {
                data.type = algType + keyLength;
            }
            requestInfo.command = "getCert";
            requestInfo.data = data;
            return (CertInfoDataBean) request(requestInfo,CertInfoDataBean.class);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // 未声明的受检异常包装为 SyncMobileShieldException（消息不变），其余原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T, SyncMobileShieldException {
        // Any other checked exception is replaced by a new SyncMobileShieldException built only
        // from its message. For example, the validation Exception "parameterIsEmptyOrNull" becomes
        // a SyncMobileShieldException with that same text.
        if (!(thrown instanceof SyncMobileShieldException || thrown instanceof RuntimeException || thrown instanceof Error)) {
            throw new SyncMobileShieldException(thrown.getMessage());
        }
        // SyncMobileShieldException, unchecked exceptions and Errors are thrown unchanged. The
        // unchecked cast to T lets the compiler accept throwing a plain Throwable. Both branches
        // throw, so the RuntimeException return type only exists to let callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}

package quatetix.saas.mobileshield.sdk.postinfo.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public interface PostModel {
    int RSA_1024 = 1024;
    int RSA_2048 = 2048;

    String ALGORITHM_TYPE_RSA = "RSA";
    String ALGORITHM_TYPE_SM2 = "SM2";

    int OPERATE_TYPE_C33 = 0;
    int OPERATE_TYPE_C31_SIGN_CERT = 1;
    int OPERATE_TYPE_C31_ENC_CERT = 2;
    int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;

    /**
     * 检查用户是否可以注册<br>
     * @param loginid 用户id
     * @param listener 自定义接收返回结果接口
     */
    void canRegisterUser(@NonNull String loginid,@NonNull ILoginReturnListener listener);

    /**
     * 注册用户<br>
     * @param loginid  用户id
     * @param passwd   用户密码
     * @param comname  公司名称
     * @param phone    电话号码
     * @param email    邮箱
     * @param listener 自定义接收返回结果接口
     */
    void register(@NonNull String loginid,@NonNull String passwd,@NonNull String comname,@NonNull String phone,@NonNull String email,@NonNull ILoginReturnListener listener);

    /**
     * 注册用户<br>
     * @param loginid  用户id
     * @param passwd   用户密码
     * @param comname  公司名称
     * @param phone    电话号码
     * @param email    邮箱
     * @param listener 操作返回接口
     */
    void register(@NonNull String loginid,@NonNull String passwd,@NonNull String comname,@NonNull String phone,@NonNull String email,@NonNull ISecretKeyListener listener);

    /**
     * @param busRegisterBean 注册实体类
     * @param listener the listener
     */
    void register(@NonNull BusRegisterBean busRegisterBean,@NonNull ILoginReturnListener listener);


    /**
     * 用户登录认证<br>
     * @param loginid 用户id
     * @param passwd 用户密码
     * @param listener the listener
     */
    void loginYS(@NonNull String loginid,@NonNull String passwd,@NonNull ILoginReturnYSListener listener);

    /**
     * 用户登录认证<br>
     * @param loginid 用户id
     * @param password 用户密码
     * @param listener the listener
     */
    void login(@NonNull String loginid,@NonNull String password,@NonNull ILoginReturnListener listener);


    /**
     * 获取签名信息列表<br>
     * @param loginid  用户id
     * @param listener 获取信息列表回调
     */
    void getSignInfoList(@NonNull String loginid, @NonNull ISignInfoListReturnListener listener);

    /**
     * 记录证书<br>
     * @param loginid             用户id
     * @param operType            操作类型(可选0,1,2,3,4,5,6)
     * @param keyLength           密钥长度(1024或2048)
     * @param algType             算法类型(可选RSA,SM2)
     * @param listener            操作返回接口
     * @param encCert             加密证书，可为null
     * @param signCert            签名证书，可为null
     * @param encPrivate          加密私钥，可为null
     */
    void recordCert(@NonNull String loginid, int keyLength, @NonNull String algType, int operType, String encCert, String signCert, String encPrivate,@NonNull ILoginReturnListener listener);

    /**
     * 删除密钥<br>
     * @param loginid  用户id
     * @param keyLength  密钥长度(1024或2048)
     * @param algType   算法类型(可选RSA,SM2)
     * @param listener  删除密钥返回接口
     */
    void deleteKey(@NonNull String loginid, int keyLength, @NonNull String algType,@NonNull ILoginReturnListener listener);

    /**
     * 得到签名证书信息<br>
     * @param loginid     用户id
     * @param keyLength   密钥长度(1024或2048)
     * @param algType     算法类型(可选RSA,SM2)
     * @param listener    获取证书接口
     */
    void getCertInfo(@NonNull String loginid, int keyLength, @NonNull String algType,@NonNull  ICertListReturnListener listener);

    /**
     * 下载证书<br>
     * @param loginid           用户id
     * @param keyLength         密钥长度(1024或2048)
     * @param algType           算法类型(可选RSA,SM2)
     * @param listener          下载证书接口
     */
    void getCert(@NonNull String loginid, int keyLength, @NonNull String algType,@NonNull ICertInfoReturnListener listener);

    /**
     * 得到秘钥1<br>
     * @param loginid  用户id
     * @param firstpwd 获取秘钥1密钥
     * @param listener 操作返回接口
     */
    void getSecretKey1(@NonNull String loginid, @NonNull String firstpwd, @NonNull ISecretKeyListener listener);

    /**
     * 保存签名信息<br>
     * @param loginid  用户id
     * @param signName 签名信息
     * @param signData 签名数据
     * @param version  版本
     * @param listener 保存签名信息接口
     */
    void saveSignInfo(@NonNull String loginid, String signName, String signData, int version,@NonNull ISecretKeyListener listener);

    /**
     * 更改密码<br>
     * @param loginid  用户id
     * @param OldPasswd  旧密码
     * @param NewPasswd  新密码
     * @param listener 操作返回接口
     */
    void changePassword(@NonNull String loginid, @NonNull String OldPasswd, @NonNull String NewPasswd,@NonNull ISecretKeyListener listener);
}

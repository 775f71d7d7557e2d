/*
 * Runs face-scan identity verification for a person whose name, ID card number and other details
 * arrive as intent extras, then submits one of three follow-up requests depending on the "type"
 * extra. A confirm click validates the name and ID number, then chains asynchronous steps:
 * checkFailCount asks the server whether attempts remain, startFaceVerify fetches a certifyId and
 * launches the face SDK, and the SDK callback picks submitCertification, completeIndividualVerify
 * or createCompany. A cancelled scan only shows a retry dialog; any other failure runs
 * queryFailReason, which counts the attempt and shows the dialog. The success paths report through
 * a statically held, weakly referenced PersonalVerifyCallback and pop an activity from
 * ActivityStack one second later. One loading overlay is shown and hidden along the way.
 */
package cn.meldario.lib.verify.personal.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.dialog.VerifyPersonalCenterDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.IdCardUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.meldario.lib.verify.personal.R;
import cn.meldario.lib.verify.personal.callback.PersonalVerifyCallback;
import cn.meldario.lib.verify.personal.model.SubmitBeiFaDataBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.aliyunface.api.ZIMCallback;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.aliyun.aliyunface.api.ZIMResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 刷脸认证
 */
public class FaceSureActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String faceTestTag = "刷脸测试";//刷脸测试
    private String sign;
    /**
     * Filled from the intent, with a fixed default string when the extra is absent;
     * submitCertification declares its own local userId from UserSession, which hides this field
     * there.
     */
    private String userId;
    private String nonce;                                   //请求唯一ID
    private String userName;                                //用户名称
    private String userCard;                                //身份证号
    private Button confirmButton;                           //确定提交按钮
    private ImageView backView;                             //返回按钮
    private ImageView endView;                             //关闭按钮
    private BlodTextview titleView;                         //标题
    private VerifyPersonalCenterDialog dialog;              //个人中心提示对话框
    private String userOrgans;                              //发证机关
    private String userTime;                                //有效日期
    private String positiveUploadFile;
    private String negativeUploadFile;
    /**
     * Read once in loadIntentExtras and compared only after a face scan returns code 1000, to
     * choose which submission request follows.
     */
    private String type; // 0、4:提交实名信息，2:个人实名认证，其他:单位实名认证
    /**
     * Static, so a caller can set it before this activity is created, and every instance shares
     * it. Weak, so the activity does not keep the listener alive: the caller must hold its own
     * strong reference until verification completes, or getCallback yields null and success goes
     * unreported.
     */
    private static WeakReference<PersonalVerifyCallback> callbackRef = new WeakReference<>(null);
    private String companyName;//公司名称
    private String licenseNumber;//社会信用代码
    private String projectId;
    private String bidId;//标段ID;
    private String spareText1;
    private String spareText2;

    String reservedText = "";
    String reservedValue = "";

    /**
     * Replaces whatever reference was held before; the callback is only read when a success path
     * finishes, not at creation time.
     */
    public static void setCallback(PersonalVerifyCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window setup and content view must come before initViews, because findViewById
        // returns null until the layout is inflated.
        super.onCreate(savedInstanceState);
        DevicesUtils.setupWindow(this);
        setContentView(R.layout.activity_face_sure);
        /**加载意图数据*/
        loadIntentExtras();
        /**初始化视图*/
        initViews();
    }

    /**
     * 加载意图数据
     */
    private void loadIntentExtras() {
        // Extras that were not supplied come back as null; only userId gets a default, so later
        // checks must cope with null in the other fields.
        Intent intent = getIntent();
        sign = intent.getStringExtra("sign");
        userId = intent.getStringExtra("userId");
        nonce = intent.getStringExtra("nonce");
        companyName = intent.getStringExtra("cName");
        licenseNumber = intent.getStringExtra("lNumber");
        projectId = intent.getStringExtra("projectId");
        bidId = intent.getStringExtra("bidId");
        if (userId == null) {
            userId = "ocr1000000000000";
        }
        type = intent.getStringExtra("type");
        userName = intent.getStringExtra("user_name");
        userCard = intent.getStringExtra("user_card");
        userOrgans = intent.getStringExtra("user_organs");
        userTime = intent.getStringExtra("user_time");
        positiveUploadFile = intent.getStringExtra("positiveUploadFile");
        negativeUploadFile = intent.getStringExtra("negativeUploadFile");
    }

    /***
     * 初始化视图
     */
    private void initViews() {
        // Wires the confirm, back, close and title views to the same onClick; the title has no
        // branch there, so clicking it does nothing.
        confirmButton = (Button) findViewById(R.id.lib_verify_personal_activity_upload_id_confirm_btn);
        confirmButton.setOnClickListener(this);

        backView = (ImageView) findViewById(R.id.layout_toolbar_iv_back);
        backView.setOnClickListener(this);

        endView = (ImageView) findViewById(R.id.layout_toolbar_iv_end);
        endView.setOnClickListener(this);

        titleView = (BlodTextview) findViewById(R.id.layout_toolbar_tv_title);
        titleView.setOnClickListener(this);
        titleView.setText("拍摄人脸认证身份");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the confirm branch starts the verification chain, and every
        // check before it returns early with a toast.
        int id = v.getId();
        if (id == R.id.lib_verify_personal_activity_upload_id_confirm_btn) {/**检测用户数据每项录入是否正常*/
            UMengManager.getInstance().addClickSuccessNumber("btn_personalAuth_startVerify");
            // The emptiness check must come first so that the length check below never runs on a
            // null name.
            if (StringUtils.isEmpty(userName)) {
                ToastUtils.showToastText(this, "姓名不能为空", false);
                return;
            }
            // Rejects exactly one-character names: "张" is refused with a toast, while "张三" passes
            // on to the ID card checks.
            if (userName.length() == 1) {
                ToastUtils.showToastText(this, "姓名不可少于2个汉字", false);
                return;
            }

            if (StringUtils.isEmpty(userCard)) {
                ToastUtils.showToastText(this, "身份证号不能为空", false);
                return;
            }

            if (!IdCardUtils.isValidIdCard(userCard)) {
                ToastUtils.showToastText(this, "身份证号不合法", false);
                return;
            }
            // Starts the asynchronous chain and returns at once, so the analytics counter below is
            // recorded whether or not the scan later succeeds.
            checkFailCount();
            UMengManager.getInstance().addClickSuccessNumber("btn_identify_face");
        } else if (id == R.id.layout_toolbar_iv_back) {
            FaceSureActivity.this.finish();   //返回按钮
        } else if (id == R.id.layout_toolbar_iv_end) {
            //关闭按钮
            ActivityStack.getInstance().popActivity();
            // Besides popping the current activity, finishes every stacked activity whose intent
            // "type" extra is "vCompany" or "vCInfo"; showExceedDialog repeats this cleanup when
            // its dialog reports "1".
            List<String> values = new ArrayList<>();
            values.add("vCompany");
            values.add("vCInfo");
            popByType(values);
        }
    }

    /**
     * 阿里刷脸认证
     */
    private void startFaceVerify(final String ciba, String idd) {
        // Receives the name and ID card number from checkFailCount. It installs the SDK, builds a
        // facade and collects device meta info. It posts these to the init endpoint, and on a
        // usable certifyId hands control to the SDK's verify callback.
        showLoading();
        //注册阿里刷脸
        ZIMFacade.install(this);
        //创建认证门面
        final ZIMFacade facade = ZIMFacadeBuilder.create(this);
        // The SDK must be installed before the facade is built and before getMetaInfos is called.
        String url = DomainManager.getApiUrl("/aliFaceVerify/InitFaceVerify");
        String metaInfos = ZIMFacade.getMetaInfos(this);
        final Map faceParamMap = new HashMap();
        faceParamMap.put("certName", ciba);
        faceParamMap.put("certNo", idd);
        // Concatenating with "" means a null meta info is sent as the text "null" instead of
        // leaving the key with a null value.
        faceParamMap.put("metaInfo", metaInfos + "");
        String json = JsonUtils.toJson(faceParamMap);
        LOG.info(LogModule.VERIFY_PERSONAL, "人脸签名参数", url + "::" + json);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, json))
                .directUrl(true)
                .tag("InitFaceVerify")
                .printLog(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info(LogModule.VERIFY_PERSONAL, "人脸签名返回", "::" + response.data);
                        /**判断返回是否为空*/
                        if (response.isSuccessful()) {
                            // When parsing throws or resultObject is missing, control falls
                            // through to the shared hideLoading and error toast below; only a
                            // found resultObject returns early.
                            if (response != null) {
                                /**解析返回值*/
                                try {
                                    JSONObject rs = JSON.parseObject(response.getBody());
                                    JSONObject resultObject = rs.getJSONObject("resultObject");
                                    if (resultObject != null) {
                                        // Captured for the SDK callback, so that a failed scan can
                                        // ask the server why that same certification attempt
                                        // failed.
                                        String certifyId = resultObject.getString("certifyId");
                                        Map responseParam = new HashMap();
                                        facade.verify(certifyId, true, new ZIMCallback() {
                                            @Override
                                            public boolean response(ZIMResponse response) {
                                                Log.d("人脸返回", JSONObject.toJSONString(response));
                                                // Code 1000 goes on to submission and 1003 shows the
                                                // retry dialog without counting a failure. Every
                                                // other code, including a null response, goes to
                                                // queryFailReason, which does count one.
                                                if (response != null && 1000 == response.code) {
                                                    // "0" and "4" submit real-name data, "2" completes
                                                    // personal verification, and any other value,
                                                    // including an unlisted one, creates the company.
                                                    if (type.equals("0") || type.equals("4")) {
                                                        submitCertification();
                                                    } else if (type.equals("2")) {//个人实名
                                                        completeIndividualVerify();
                                                    } else {// 单位实名
                                                        createCompany();
                                                    }
                                                } else if (response != null && 1003 == response.code) {// 刷脸中取消地认证
                                                    handleVerifyResult("out", "用户主动退出认证");
                                                } else {// 刷脸异常
                                                    queryFailReason(certifyId);
                                                }
                                                return true;
                                            }
                                        });
                                        // Runs as soon as verify is launched, not when it
                                        // finishes, so the overlay is hidden while the SDK screen
                                        // is up; submitCertification and createCompany show it
                                        // again themselves.
                                        hideLoading();
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                                hideLoading();
                                ToastUtils.showToastText(FaceSureActivity.this, "人脸签名接口错误", false);
                            }
                        } else {
                            hideLoading();
                            ToastUtils.showToastText(FaceSureActivity.this, "人脸签名接口错误", false);
                        }
                    }
                }).build().send();
    }

    /**
     * 刷脸失败后，查询错误原因
     */
    private void queryFailReason(String certifyId) {
        // Queries the server for the failure detail of one certifyId, turns its subCode into a
        // readable reason, and always ends in handleVerifyResult with status "fail".
        String url = DomainManager.getApiUrl("/aliFaceVerify/DescribeFaceVerify?CertifyId=" + certifyId);
        LOG.info(LogModule.VERIFY_PERSONAL, "人脸认证失败原因 path: [%s]", url);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .tag("DescribeFaceVerify")
                .printLog(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // This default is kept when the body does not parse, resultObject is
                        // missing, or subCode matches none of 201, 204 and 207. A null subCode
                        // throws on equals, the catch swallows it, and the default stays.
                        String errorReason = "刷脸失败，认证未通过";
                        try {
                            LOG.info("人脸认证失败原因返回", response.getBody() + "::");
                            // Hidden before parsing, so the overlay is cleared even if the body is
                            // malformed and the parse throws.
                            hideLoading();
                            JSONObject rs = JSON.parseObject(response.getBody());
                            if (rs != null) {
                                JSONObject resultObject = rs.getJSONObject("resultObject");
                                if (resultObject != null) {
                                    String subCode = resultObject.getString("subCode");
                                    if (subCode.equals("201")) {
                                        errorReason = "姓名和身份证不一致";
                                    } else if (subCode.equals("204")) {
                                        errorReason = "人脸比对不一致";
                                    } else if (subCode.equals("207")) {
                                        errorReason = "人脸与身份证人脸比对不一致";
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        handleVerifyResult("fail", errorReason);
                    }
                }).build().send();
    }

    // 处理验证结果：1.错误统计和2.错误提示
    private void handleVerifyResult(String status, String failReason) {
        // Only "fail" increments the server-side attempt count; the "out" status for a user cancel
        // shows the same dialog without using up an attempt.
        if (status.equals("fail")) {
            incrementUsageCount(failReason);
        }
        // Passes dialog type "0"; the listener in showExceedDialog performs the activity cleanup
        // only when the dialog reports result "1", as the daily-limit dialog does.
        showExceedDialog("验证失败，您可再试一次", failReason, "0");
        UMengManager.getInstance().addClickSuccessNumber("tip_personalAuth_fail");
    }

    //显示加载圈
    private void showLoading() {
        // Shares one overlay view with hideLoading; calls are not counted, so a single hideLoading
        // clears any number of earlier showLoading calls.
        findViewById(R.id.lib_verify_personal_activity_input_idcard_pb_fl).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载圈
     */
    private void hideLoading() {
        findViewById(R.id.lib_verify_personal_activity_input_idcard_pb_fl).setVisibility(View.GONE);
    }

    /**
     * 查询失败次数
     */
    private void checkFailCount() {
        // Gate before any scan. The body must parse and carry a success field: true continues to
        // startFaceVerify, false shows the daily-limit dialog with type "1". A missing field
        // unboxes null, throws, and lands in the catch, which hides the overlay and shows a toast.
        showLoading();
        Map parm = new HashMap<>();
        // Sends the same usageType value as incrementUsageCount, so the count checked here and the
        // count raised after a failure use one key.
        parm.put("usageType", "1");//使用类型
        String parameterJson = JsonUtils.toJson(parm);
        String submitDataApi = DomainManager.getApiUrl("/cuser/getFailCount");
        LOG.info(LogModule.VERIFY_PERSONAL, "失败次数路径: [%s],path[%s]", parameterJson, submitDataApi);
        new HttpRequest.HttpRequestBuilder()
                .url(submitDataApi)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameterJson))
                .tag("submitDataApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info(LogModule.VERIFY, "失败次数返回数据[%s]", response.data);
                        try {
                            JSONObject rs = JSON.parseObject(response.getBody());
                            if (rs.getBoolean("success")) {
                                startFaceVerify(userName, userCard);
                            } else {
                                showExceedDialog("已超过当日验证次数，请明日再试", "", "1");
                                UMengManager.getInstance().addClickSuccessNumber("tip_personalAuth_triesLimit");
                            }
                        } catch (Exception e) {
                            hideLoading();
                            e.printStackTrace();
                            ToastUtils.showToastText(FaceSureActivity.this, "查询验证次数失败", false);
                        }
                    }
                }).build().send();
    }

    /**
     * 未通过认证，验证次数加1
     */
    private void incrementUsageCount(String failReason) {
        // The server's reply is only logged and hides the overlay; nothing here retries or reports
        // a failed increment to the user.
        showLoading();
        Map parm = new HashMap<>();
        parm.put("usageType", "1");// 验证类型
        String parameterJson = JsonUtils.toJson(parm);
        String submitDataApi = DomainManager.getApiUrl("/cuser/usageCount");
        LOG.info(LogModule.VERIFY_PERSONAL, "失败次数路径: [%s],path[%s]", parameterJson, submitDataApi);
        new HttpRequest.HttpRequestBuilder()
                .url(submitDataApi)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameterJson))
                .tag("submitDataApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        hideLoading();
                        LOG.info(LogModule.VERIFY, "失败次数返回数据[%s]", response.data);
                    }
                }).build().send();
    }

    /**
     * 通知结果给服务器
     */
    private void notifyResultToServer(final boolean isPass, final String imgBase64, final String errorReason) {
        // The overlay is shown through ThreadUtils.runOnUiThread rather than directly, so this
        // method touches views only through that posted task.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        Map parm = new HashMap<>();
        parm.put("user_name", userName);
        parm.put("type", "APP_GS");
        parm.put("user_card", userCard);
        parm.put("projectId", projectId);
        parm.put("bidId", bidId);
        parm.put("img_base64", imgBase64);
        // Sent as a boolean rather than a string; the same parameter JSON goes out twice, as the
        // "param" parameter and as the JSON body.
        parm.put("is_pass", isPass);
        String parameterJson = JsonUtils.toJson(parm);
        String submitDataApi = "http://203.0.113.10:3161/ImageRecognition/PMRecognition.aspx";
        LOG.info(LogModule.VERIFY_PERSONAL, "通知结果路径: [%s],path[%s]", parameterJson, submitDataApi);
        new HttpRequest.HttpRequestBuilder()
                .url(submitDataApi)
                .param("param", parameterJson)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameterJson))
                .directUrl(true)
                .printLog(true)
                .tag("submitDataApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        hideLoading();
                        LOG.info(LogModule.VERIFY, "通知结果返回数据[%s]", response.data);
                        try {
                            JSONObject rs = JSON.parseObject(response.getBody());
                            // Only an explicit true for "is_success" opens FaceResultActivity with
                            // the pass flag and reason and then finishes this screen. False shows
                            // a toast, and a missing field unboxes null, throws and reaches the
                            // catch's toast.
                            if (rs.getBoolean("is_success")) {
                                Intent intent = new Intent(FaceSureActivity.this, FaceResultActivity.class);
                                intent.putExtra("isSuccess", isPass);
                                intent.putExtra("err_reason", errorReason);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.showToastText(FaceSureActivity.this, "通知结果失败", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToastText(FaceSureActivity.this, "通知结果失败", false);
                        }
                    }
                }).build().send();
    }

    /***
     * 单位实名认证，以下单位名称和统一社会信用代码
     */
    private void createCompany() {
        // Creates or joins the company after a successful scan. The scanned person is sent as
        // legal person with their ID card, alongside the company name and credit code from the
        // intent. A true "success" reports through the callback, and a false or unparseable reply
        // shows a toast.
        showLoading();
        Map parm = new HashMap<>();
        parm.put("createType", "1");
        parm.put("legalIdCard", userCard);
        parm.put("legalName", companyName);
        parm.put("legalPerson", userName);
        parm.put("licenseNumber", licenseNumber);
        String parameterJson = JsonUtils.toJson(parm);
        String submitDataApi = DomainManager.getApiUrl("/compauth/joiningCompany");
        LOG.info(LogModule.VERIFY_PERSONAL, "创建单位路径: [%s],path[%s]", parameterJson, submitDataApi);
        new HttpRequest.HttpRequestBuilder()
                .url(submitDataApi)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameterJson))
                .tag("submitDataApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        hideLoading();
                        LOG.info(LogModule.VERIFY, "创建单位返回数据[%s]", response.data);
                        try {
                            JSONObject rs = JSON.parseObject(response.getBody());
                            boolean success = rs.getBoolean("success");
                            if (success) {
                                // The callback and the delayed pop are posted to the UI thread,
                                // like the other success paths, before touching the activity
                                // stack.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PersonalVerifyCallback callback = getCallback();
                                        if (callback != null) {
                                            callback.onPersonalVerifyComplete(false, true, "单位实名认证成功");
                                        }
                                        // The current top activity is popped 1000 ms after the
                                        // callback fires, not at once; completeIndividualVerify
                                        // and submitCertification use the same delay.
                                        AppContext.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityStack.getInstance().popActivity();
                                            }
                                        }, 1000L);
                                    }
                                });
                            } else {
                                ToastUtils.showToastText(FaceSureActivity.this, "认证失败", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToastText(FaceSureActivity.this, "认证失败", false);
                        }
                    }
                }).build().send();
    }

    /**
     * 显示错误对话框
     *
     * @param title    标题
     * @param content  内容
     * @param dialType 对话框类型
     */
    private void showExceedDialog(String title, String content, final String dialType) {
        // Each call builds a new dialog and overwrites the dialog field; the listener dismisses
        // whatever that field holds when a result arrives.
        UMengManager.getInstance().addClickSuccessNumber("page_identify_single_exceed");
        dialog = new VerifyPersonalCenterDialog(this, title, content, dialType, new VerifyPersonalCenterDialog.VerifyResultListener() {
            @Override
            public void onResult(Dialog dialog, String result) {
                FaceSureActivity.this.dialog.dismiss();
                // Result "1" does the same cleanup as the close button: it pops the current
                // activity and finishes the "vCompany" and "vCInfo" activities. Other results only
                // dismiss the dialog, leaving the user on this screen to retry.
                if (result.equals("1")) {
                    ActivityStack.getInstance().popActivity();
                    List<String> values = new ArrayList<>();
                    values.add("vCompany");
                    values.add("vCInfo");
                    popByType(values);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the overlay for every returning result, whatever the request or result code.
        showLoading();
    }

    /**
     * 完成个人实名认证
     */
    private void completeIndividualVerify() {
        // No network call is made: it hides the overlay, reports personal verification success,
        // and pops the top activity after 1000 ms, all inside one UI-thread task.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                PersonalVerifyCallback callback = getCallback();
                if (callback != null) {
                    callback.onPersonalVerifyComplete(false, true, "个人实名认证成功");
                }
                AppContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.getInstance().popActivity();
                    }
                }, 1000L);
            }
        });
    }

    /**
     * 提交数据
     */
    private void submitCertification() {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        // The user id comes from the session, not from the intent. When it is empty the overlay is
        // hidden, an error toast is shown and nothing is submitted, so the request below needs a
        // logged-in user.
        String userId = UserSession.getUserId();
        if (StringUtils.isEmpty(userId)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            showErrorMsg("UserId不能为空");
            return;
        }

        // Bundles the ID card number, name, session user id, both uploaded ID image paths, issuing
        // authority and validity period from the intent into one JSON body.
        SubmitBeiFaDataBean bean = new SubmitBeiFaDataBean(userCard, userName, userId, positiveUploadFile, negativeUploadFile, userOrgans, userTime);
        String parameterJson = JsonUtils.toJson(bean);
        String submitDataApi = DomainManager.getApiUrl("/user/addUserCertification");
        LOG.info(LogModule.VERIFY_PERSONAL, "Begin submit data, parameterJson: [%s],path", parameterJson, submitDataApi);

        new HttpRequest.HttpRequestBuilder()
                .url(submitDataApi)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, parameterJson))
                .tag("submitDataApi")
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest originalRequest, @NonNull HttpResponse response) {
                        super.onResponse(originalRequest, response);
                        boolean ok = false;
                        try {
                            JSONObject rs = JSON.parseObject(response.getBody());
                            // Success needs all three: a successful HTTP status, a body that
                            // parses to an object, and "success" exactly true. Boolean.TRUE.equals
                            // avoids unboxing, so {"success":null} gives false instead of
                            // throwing. An unparseable body leaves ok false through the catch.
                            ok = response.isSuccessful() && rs != null && Boolean.TRUE.equals(rs.getBoolean("success"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the UI-thread Runnable below can read the
                        // outcome.
                        final boolean success = ok;
                        // 关闭loading
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (!success) {
                                    ToastUtils.showToastText(FaceSureActivity.this, "认证失败", false);
                                    return;
                                }
                                PersonalVerifyCallback callback = getCallback();
                                if (callback != null) {
                                    callback.onPersonalVerifyComplete(false, true, "个人实名认证成功");
                                }
                                AppContext.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityStack.getInstance().popActivity();
                                    }
                                }, 1000L);
                            }
                        });
                    }
                }).build().send();
    }

    /**
     * Returns null when no callback was set, when the caller set null, or when the weakly held
     * listener has already been collected; every caller checks for null before calling it.
     */
    private PersonalVerifyCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        }
        return null;
    }

    /**
     * 显示异常提示
     */
    public void showErrorMsg(final String msg) {
        // Logged at once, while the toast is posted to the UI thread with the application context,
        // so this method can be called from any thread.
        LOG.info(LogModule.VERIFY_PERSONAL, "msg: [%s]", msg);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastText(AppContext.getContext(), msg, false);
            }
        });
    }

    /**
     * Walks every activity held by ActivityStack and finishes those whose intent "type" extra is
     * in the given list. Activities without that extra are skipped, and the "url" extra is only
     * logged. The local type variable hides the field of the same name.
     */
    public void popByType(List<String> values) {
        List<Activity> list = ActivityStack.getInstance().getActivities(Activity.class);
        String url;
        for (Activity activity : list) {
            url = activity.getIntent().getStringExtra("url");
            String type = activity.getIntent().getStringExtra("type");
            if (type == null) {
                continue;
            }
            if (values.contains(type)) {
                LOG.info(LogModule.WEBVIEW, "Pop Activity, type: [%s], url: [%s]", type, url);
                activity.finish();
            }
        }
    }
}

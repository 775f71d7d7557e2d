/*
 * Home screen with a QR-scan button and four menu entries. Every click first passes the shared
 * rapid-click check. Menu entries then open an H5 page through PageManager. The scan button asks
 * for camera permission and opens the scanner only if the cached user info shows a certificate.
 * loadUserInfo fetches the user record from USERCOMMON and stores it in UserSession; a requesting
 * flag blocks overlapping calls and loadingView is shown while the request runs. onResume calls
 * refresh, which calls loadData, which does nothing here.
 */
package com.gardevik.appproduct.frament;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.widget.loading.LoadingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.hyzmvp.R;

public class SCHomeFrament extends BaseFragment implements View.OnClickListener {
    private LinearLayout caLayout;
    private LinearLayout stampLayout;
    private LinearLayout teamLayout;
    private LinearLayout helpLayout;
    private LoadingView  loadingView;
    /**
     * True while a user-info request is in flight. A second loadUserInfo call during that time
     * returns at once without another request.
     */
    private boolean      requesting = false;
    private ImageView qrImg;
    private LinearLayout menuLayout;
    private TextView caTv;
    private TextView stampTv;
    private TextView teamTv;
    private TextView helpTv;

    @Override
    protected void initView(View rootView) {
        qrImg = (ImageView) rootView.findViewById(R.id.app_home_ca_qr_img);
        loadingView = (LoadingView) rootView.findViewById(R.id.app_home_loading);

        menuLayout = (LinearLayout) rootView.findViewById(R.id.app_ca_home_menu_ll);
        caLayout = (LinearLayout) rootView.findViewById(R.id.app_ca_home_ca_ll);
        stampLayout = (LinearLayout) rootView.findViewById(R.id.app_ca_home_stamp_ll);
        teamLayout = (LinearLayout) rootView.findViewById(R.id.app_ca_home_team_ll);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.app_ca_home_help_ll);
        caTv = (TextView) rootView.findViewById(R.id.app_ca_home_ca_tv);
        stampTv = (TextView) rootView.findViewById(R.id.app_ca_home_stamp_tv);
        teamTv = (TextView) rootView.findViewById(R.id.app_ca_home_team_tv);
        helpTv = (TextView) rootView.findViewById(R.id.app_ca_home_help_tv);

        // Only these five views get this fragment as click listener. menuLayout and the four text
        // views are only held as references.
        qrImg.setOnClickListener(this);
        caLayout.setOnClickListener(this);
        stampLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frament_sc_home;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Drops the click if any BaseFragment accepted a click less than 1200 ms ago.
        if (isRapidClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.app_home_ca_qr_img:
                //1.添加友盟事件
                UMengManager.getInstance().addClickSuccessNumber("btn_scanService_startScan");
                // The callback runs after the permission result. When permission is denied, only
                // the log line executes.
                PermissionHelper.requestCameraPermission(getActivity(), new PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        super.onResult(success);
                        LOG.info(LogModule.QRCODE_SCAN, "success: [%s]", success);
                        if (success) {
                            try{
                                // hasCertificate reads userCertStatus from the user info that
                                // UserSession last stored, for example the data saved by
                                // loadUserInfo.
                                if (!hasCertificate()){
                                    ToastUtils.showToastText(getActivity(), "请先办理移动证书，再进行扫一扫操作", false);
                                }else {
                                    Intent qrIntent = new Intent(getActivity(), QRCodeScanActivity.class);
                                    // Passes finishClosingPage=true as an extra to the scanner
                                    // activity.
                                    qrIntent.putExtra("finishClosingPage", true);
                                    getActivity().startActivity(qrIntent);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                });
                break;

            case R.id.app_ca_home_ca_ll:
                //1.添加友盟事件
                UMengManager.getInstance().addClickSuccessNumber("btn_certManage_enterPage");
                // Every menu entry builds its URL from the path alone through openH5Page.
                openH5Page(AppConstant.PATH_CA, true);
                break;

            case R.id.app_ca_home_stamp_ll:
                openH5Page(AppConstant.PATH_STAMP, true);
                break;

            case R.id.app_ca_home_team_ll:
                openH5Page(AppConstant.PATH_COMPANY, true);
                break;

            case R.id.app_ca_home_help_ll:
                openH5Page(AppConstant.MINEHELP, false);
                break;
        }
    }

    private void openH5Page(String path, boolean hasBottom) {
        LOG.info(LogModule.HOME, "跳转前端地址:[%s]", path);
        // The H5 host comes from DomainManager, and the page is opened in the current activity by
        // PageManager.
        String url = DomainManager.getH5Url(path);
        PageManager.getInstance().openPage(getActivity(), url);
    }

    private void loadUserInfo() {
        if (requesting) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        requesting = true;

        // Example: a user id of 42 gives "/cuser/getMyUserById?userId=42", which getApiUrl then
        // turns into the full API URL.
        String url = DomainManager.getApiUrl(AppConstant.USERCOMMON + "?userId=" + UserSession.getUserId());
        LOG.info(LogModule.HOME, "首页用户信息返回接口:%s", url + "::");
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .body(RequestBody.create(BodyFormat.JSON, ""))
                .tag("goUserInfo")
                .withToken(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            // The spinner is hidden first, so it disappears whether or not the
                            // fragment is still attached.
                            loadingView.setVisibility(View.GONE);
                            LOG.info(LogModule.HOME, "我的信息返回数据:%s", response.getBody() + "::");
                            // When the fragment has no activity, the flag is cleared and the
                            // response is ignored.
                            if (getActivity() == null) {
                                requesting = false;
                                return;
                            }
                            // A non-success response skips parsing without a toast, and the flag
                            // is cleared at the end.
                            if (response.isSuccess()) {
                                String string = response.getBody();
                                JSONObject jsonObject = JSON.parseObject(string);
                                if (jsonObject != null) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        data.getString("realName");
                                        data.getString("companyName");
                                        data.getString("telephone");
                                        Integer subType = data.getInteger("subType");
                                        // The whole data object is stored as a JSON string. This
                                        // is the source that BaseFragment's getters parse.
                                        UserSession.setUserInfo(data.toString());
                                        // If data has no subType, subType is null and toString
                                        // throws. The user info is already stored, the role is
                                        // not, and the catch shows the failure toast.
                                        UserSession.setUserRole("" + subType.toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or storing lands here and shows the
                            // "refresh failed" toast instead of crashing.
                            ToastUtils.showToastText(getActivity(), "刷新数据失败", false);
                        }
                        // Cleared after success, failure or exception alike, so the next
                        // loadUserInfo call can send a new request.
                        requesting = false;
                    }
                })
                .build()
                .execute();
    }
}

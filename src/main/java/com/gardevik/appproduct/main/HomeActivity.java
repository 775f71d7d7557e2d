package com.gardevik.appproduct.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.dialog.PolicyCenterDialog;
import cn.talrolor.lib.util.dialog.RestoreCenterDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.storage.PrefsCache;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.version.update.UpdateManager;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.core.fragment.WebViewFragment;
import cn.meldario.lib.pdf.receiver.NetStatusReceiver;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.EnumCertType;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.js.CertListStatusJSParameter;
import cn.meldario.lib.security.model.js.GetCertStatusResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.MessageFrament;
import com.gardevik.appproduct.frament.MineFrament;
import com.gardevik.appproduct.frament.SCHomeFrament;
import com.gardevik.appproduct.login.LoginManager;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.hyzmvp.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    public static TabType currentTabType = TabType.HOME;
    public static boolean isNet = true;
    boolean restoreChecked = false;
    private LoginCenterDialog loginDialog;
    /**
     * Fragments
     */
    private SCHomeFrament homeFragment;
    private MessageFrament messageFragment;
    private MineFrament mineFragment;


    /**
     * widget
     */
    private ViewGroup tabContainer;//TAB标签容器
    private TextView msgUnreadText;//消息未读数量
    private TextView mineUnreadText; //我的+检测更新小红点

    private LinearLayout homeLayout;
    private LinearLayout goHomeLayout;
    private NetStatusReceiver netStatusReceiver;
    private PolicyCenterDialog policyDialog;
    RestoreCenterDialog restoreDialog;
    private String loginToken;

    /**
     * life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            DevicesUtils.applyDefaultBarStyle(this);
            setContentView(R.layout.activity_home);
            EventBus.getDefault().register(this);
            currentTabType = TabType.HOME;

            //初始化友盟推送
            initPush();
            initViews();
            bindClickListeners();

            //初始化碎片
            showInitialFragments();


            netStatusReceiver = new NetStatusReceiver();
            setRegisterReceiver(netStatusReceiver);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 初始化推送服务
     */
    private void initPush() {
        PermissionHelper.requestStartupPermissions(this, new PermissionCallback() {
            @Override
            public void onResult(boolean isagree) {
                super.onResult(isagree);
                LOG.info(LogModule.HOME, "获取权限");
                if (isagree) {
                    LOG.initSDK();
                }
            }
        });

        PushAgent.getInstance(this).onAppStart();
        String deviceToken = PushAgent.getInstance(this).getRegistrationId();
        LOG.info(LogModule.HOME, "获取deviceToken[%s]", deviceToken);
        if (StringUtils.isNotEmpty(deviceToken)) {
            UserSession.setRegId(deviceToken);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String type = intent.getStringExtra("type");
            Log.d("当前类型", "" + type);
            if (type != null && type.equals("mine")) {
                currentTabType = TabType.ME;
                DevicesUtils.applyDefaultBarStyle(this);
                int tabCount = tabContainer.getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    View itemView = tabContainer.getChildAt(i);
                    if (i == 3) {
                        itemView.setSelected(true);
                    } else {
                        itemView.setSelected(false);
                    }
                }
                if (mineFragment == null) {
                    mineFragment = new MineFrament();
                    addFragment(mineFragment);
                } else {
                    showFragment(mineFragment);
                }
            } else if (type != null && type.equals("news")) {
                currentTabType = TabType.MSG;
                DevicesUtils.applyMessageBarStyle(this);
                int tabCount = tabContainer.getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    View itemView = tabContainer.getChildAt(i);
                    if (i == 2) {
                        itemView.setSelected(true);
                    } else {
                        itemView.setSelected(false);
                    }
                }
                if (messageFragment == null) {
                    messageFragment = new MessageFrament();
                    addFragment(messageFragment);
                } else {
                    showFragment(messageFragment);
                    messageFragment.refresh();
                }
            } else {
                currentTabType = TabType.HOME;
                DevicesUtils.applyDefaultBarStyle(this);
                int tabCount = tabContainer.getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    View itemView = tabContainer.getChildAt(i);
                    if (i == 0) {
                        itemView.setSelected(true);
                    } else {
                        itemView.setSelected(false);
                    }
                }
                if (homeFragment == null) {
                    homeFragment = new SCHomeFrament();
                    addFragment(homeFragment);
                } else {
                    showFragment(homeFragment);
                }
            }
        } catch (Exception ee) {
            LOG.info(LogModule.HOME, "跳转刷新出错");
        }
    }

    /**
     * fetch
     */
    private void initViews() {
        goHomeLayout = (LinearLayout) findViewById(R.id.app_fragment_main_go_home_ll);
        homeLayout = (LinearLayout) findViewById(R.id.app_fragment_main_home_ll);
        msgUnreadText = (TextView) findViewById(R.id.app_fragment_main_msg_unread_tv);
        mineUnreadText = (TextView) findViewById(R.id.app_fragment_main_mine_unread_tv);
        tabContainer = (ViewGroup) findViewById(R.id.app_fragment_main_tab_ll);

        View firstTabView = tabContainer.getChildAt(0);
        if (firstTabView != null) {
            firstTabView.setSelected(true);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.app_fragment_main_home_ll).setOnClickListener(this);
        findViewById(R.id.app_fragment_main_msg_ll).setOnClickListener(this);
        findViewById(R.id.app_fragment_main_me_ll).setOnClickListener(this);
    }


    /**
     * event bus
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        LOG.info(LogModule.HOME, "首页消息接口数据[%s]", ":" + event.toString());
        if (msgUnreadText != null) {
            try {
                if (CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
                    msgUnreadText.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(HomeActivity.this);
                    return;
                }
                int unReadCount = event.getUnReadCount();
                if (unReadCount > 0) {
                    msgUnreadText.setVisibility(View.VISIBLE);
                    String numberText = unReadCount + "";
                    if (unReadCount > 99) {
                        numberText = "99+";
                    }
                    msgUnreadText.setText(numberText);
                    ShortcutBadger.applyCount(HomeActivity.this, event.getUnReadCount());
                } else {
                    msgUnreadText.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(HomeActivity.this);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        TabType dst;
        int id = v.getId();
        switch (id) {
            case R.id.app_fragment_main_home_ll:
                if (currentTabType == TabType.HOME) {
                    return;
                }
                dst = TabType.HOME;
                currentTabType = dst;
                DevicesUtils.applyDefaultBarStyle(this);
                setTabSelect(v);
                 homeFragment.refresh();
                break;
            case R.id.app_fragment_main_msg_ll:
                if (currentTabType == TabType.MSG)
                    return;
                homeLayout.setVisibility(View.VISIBLE);
                goHomeLayout.setVisibility(View.GONE);
                dst = TabType.MSG;

                loginToken = UserSession.getAuthToken();
                currentTabType = dst;
                DevicesUtils.applyMessageBarStyle(this);
                setTabSelect(v);
                break;

            case R.id.app_fragment_main_me_ll:
                if (currentTabType == TabType.ME) {
                    return;
                }
                homeLayout.setVisibility(View.VISIBLE);
                goHomeLayout.setVisibility(View.GONE);
                UMengManager.getInstance().addClickSuccessNumber("btn_mine");
                dst = TabType.ME;
                currentTabType = dst;
                DevicesUtils.applyDefaultBarStyle(this);
                setTabSelect(v);

                break;
        }
        if (!CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
            LoginManager.getInstance().requestIsLogin("2", this);
            MessageManager.getInstance().requestUnReadMsgCount();
        }

    }

    /**
     * 设置TAB标签点击状态
     */
    public void setTabSelect(View v) {
        selectTab(v);
        switchTab(currentTabType);
    }

    /**
     * 选择TAB标签
     */
    private void selectTab(View src) {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabItemView = tabContainer.getChildAt(i);
            tabItemView.setSelected(tabItemView == src);
        }
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            loginToken = UserSession.getAuthToken();
            if (!CharSequenceUtils.isEmpty(loginToken)) {
                checkRestoreCert();

                Boolean hasNewVersion = UpdateManager.getInstance().hasNewVersion();
                LOG.info(LogModule.HOME, "是否显示小红点[%s]", hasNewVersion);
                if (mineUnreadText != null) {
                    if (hasNewVersion) {
                        mineUnreadText.setVisibility(View.VISIBLE);
                    } else {
                        mineUnreadText.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                PageManager.getInstance().openUrl(this, DomainManager.getH5LoginUrl());
                finish();
            }
        } catch (Exception ex) {
            LOG.info(LogModule.HOME, "首页刷新出错");
        }
    }

    /**
     * 检测当前用户是否可以恢复证书
     */
    private void checkRestoreCert() {
        if (restoreChecked) {
            return;
        }
        restoreChecked = true;
        boolean shouldCheckRestore = PrefsUtil.getBoolean(this, "alertRestore_" + UserSession.getUserId(), false);
        Log.d("首页恢复证书弹框", "::" + shouldCheckRestore);
        if (shouldCheckRestore) {
            return;
        }

        String url = DomainManager.getApiUrl("/ca/getMyCaList");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getUserId());
        String data = JsonUtils.toJson(params);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, data))
                .async(true)
                .tag("getAlertRestore")
                .cancelSameTag(true)
                .callback(new HttpCallback() {

                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        if (response.isSuccessful() && response != null) {
                            try {
                                Log.d("首页恢复证书弹框返回", response.body);
                                JSONObject json = JSON.parseObject(response.body);
                                if (json != null) {
                                    boolean isSuccess = json.getBooleanValue("success");
                                    if (isSuccess) {
                                        PrefsUtil.putBoolean(HomeActivity.this, "alertRestore_" + UserSession.getUserId(), true);
                                        CertListStatusJSParameter datas = JsonUtils.parseObject(response.body, CertListStatusJSParameter.class);
                                        final List<SecurityUser> userList = new ArrayList<>();
                                        for (CertListStatusJSParameter.DataBean dataBean : datas.getData()) {
                                            SecurityUser user = new SecurityUser(null);
                                            user.setCertType(EnumCertType.SM2_ENCRYPTION);
                                            user.setCaUserId(dataBean.getCaUserId());
                                            user.setPublicKey(dataBean.getPubKey());
                                            user.setStatus(dataBean.getStatus());
                                            user.setToTime(dataBean.getToTime());
                                            user.setNowDate(dataBean.getNowDate());
                                            userList.add(user);
                                        }
                                        Log.d("查询本地证书状态", "" + JsonUtils.toJson(userList));
                                        CertManager.getInstance().queryCertStatus(userList, new SecurityResultHandlerAdapter() {
                                            @Override
                                            public void onQueryCertStatusComplete(List<GetCertStatusResult> results) {
                                                super.onQueryCertStatusComplete(results);
                                                if (results == null || results.size() <= 0) {
                                                    return;
                                                }
                                                Log.d("查询本地证书状态返回", "" + JsonUtils.toJson(userList));
                                                boolean haveRestore = false;
                                                for (GetCertStatusResult sResult : results) {
                                                    if (sResult.getStatus() == 3) {
                                                        haveRestore = true;
                                                    }
                                                }
                                                if (haveRestore) {
                                                    if (restoreDialog != null) {
                                                        restoreDialog.dismiss();
                                                    }
                                                    restoreDialog = new RestoreCenterDialog(HomeActivity.this, "0", "系统检测到您有可恢复证书，是否前往恢复？", new RestoreCenterDialog.RestoreResultListener() {
                                                        @Override
                                                        public void onResult(Dialog dialog, boolean restore) {
                                                            if (restore) {
                                                                String caUrl = DomainManager.getH5Url(AppConstant.PATH_CA);
                                                                PageManager.getInstance().openUrl(HomeActivity.this, caUrl);
                                                            }
                                                        dialog.dismiss();
                                                        }
                                                    });
                                                    restoreDialog.show();
                                                }
                                            }
                                        });
                                    }

                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();

                            }
                            restoreChecked = false;
                        }

                    }
                })
                .build()
                .execute();

    }

    /**
     * 获取城市列表并缓存
     */
    private void fetchCityList() {
        String url = DomainManager.getApiUrl(AppConstant.HOMEGETCITYLIST);
        Log.d("首页首页城市列表获取路径", "::" + url);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .async(true)
                .tag("getCityList")
                .cancelSameTag(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull final HttpResponse response) {
                        super.onResponse(request, response);
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isSuccessful() && response != null) {
                                    try {
                                        Log.d("首页城市列表返回数据", response.body);
                                        JSONObject json = JSON.parseObject(response.body);
                                        if (json != null) {
                                            boolean isSuccess = json.getBooleanValue("success");
                                            if (!isSuccess) {
                                                return;
                                            }
                                            PrefsCache.putString(AppContext.get(), "cityList", response.body);
                                        }

                                    } catch (Exception e1) {
                                        e1.printStackTrace();

                                    }
                                }
                            }
                        });

                    }
                })
                .build()
                .execute();

    }

    /**
     * 设置网络状态监听
     */
    public void setRegisterReceiver(NetStatusReceiver netStatusReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStatusReceiver, intentFilter);
        this.netStatusReceiver.setNetStateListener(new NetStatusReceiver.NetStateListener() {
            @Override
            public void onNetStateChanged(boolean isNet) {
                HomeActivity.isNet = isNet;
                if (!isNet) {
                    ToastUtils.showToastText(HomeActivity.this, "网络不可用，请检查网络", false);
                }
            }
        });


    }

    //========================== start Fragment ==================================

    /**
     * 显示初始碎片
     */
    private void showInitialFragments() {
        switchTab(TabType.MSG);//消息
        switchTab(TabType.ME);//我的
        switchTab(currentTabType);//首页
    }

    /**
     * 选择切换展示当前Fragment
     */
    private WebViewFragment switchTab(TabType tab) {
        switch (tab) {
            case HOME:
                if (homeFragment == null) {
                    homeFragment = new SCHomeFrament();
                    addFragment(homeFragment);

                } else {
                    showFragment(homeFragment);
                }
                break;
            case MSG:
                if (messageFragment == null) {
                    messageFragment = new MessageFrament();
                    addFragment(messageFragment);

                } else {
                    showFragment(messageFragment);
                    messageFragment.refresh();
                }
                break;
            case ME:
                if (mineFragment == null) {
                    mineFragment = new MineFrament();
                    addFragment(mineFragment);

                } else {
                    showFragment(mineFragment);
                    mineFragment.refresh();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 初次加载Fragment
     */
    private void addFragment(Fragment addFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideOtherFragments(transaction, addFragment);
        transaction.add(R.id.app_fragment_main_container_fl, addFragment, addFragment.getClass().getSimpleName());
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 显示隐藏碎片
     */
    private void showFragment(Fragment tragetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideOtherFragments(transaction, tragetFragment);
        transaction.show(tragetFragment);
        transaction.commitNowAllowingStateLoss();
    }


    /**
     * 隐藏其它Fragment
     */
    private void hideOtherFragments(FragmentTransaction transaction, Fragment tragetFragment) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment storeChildFragment : fragmentList) {
                if (storeChildFragment != tragetFragment) {
                    transaction.hide(storeChildFragment);
                }
            }
        }
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog(View v) {

        loginDialog = new LoginCenterDialog(this, "登录后查看我的消息", new LoginCenterDialog.LoginListener() {

            @Override
            public void onResult(Dialog dialog, boolean toLogin) {
                if (toLogin) {
                    UMengManager.getInstance().addLoginSuccessNumber("消息");
                    PageManager.getInstance().openUrl(HomeActivity.this, DomainManager.getH5LoginUrl());
                    overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                } else {
                    loginDialog.cancel();
                }
                loginDialog.cancel();
            }
        });
        loginDialog.show();
    }
    //=========================== end Fragment ===============================


    //======================== start life cycle ============================
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
            if (netStatusReceiver != null) {
                unregisterReceiver(netStatusReceiver);
            }
            if (null != mLocationClient) {
                mLocationClient.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //======================== end life cycle ============================

    //======================= location ======================
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    AMapLocationClientOption defaultLocationOption = new AMapLocationClientOption();

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                Log.d("定位信息", "" + amapLocation.getCity());
                if (amapLocation.getErrorCode() == 0) {
                    Log.d("AmapMsg", amapLocation.getProvince() + "::" + amapLocation.getCity());
                    if (homeFragment != null) {
                        if (null != amapLocation.getCity()) {
                            amapLocation.getCity().replace("市", "").replace("省", "");

                        }

                    }

                } else {
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };

    private void startLocation() {

        try {
            PermissionHelper.requestLocationPermission(false, HomeActivity.this, new PermissionCallback() {
                @Override
                public void onResult(boolean isagree) {
                    super.onResult(isagree);
                    try {
                        if (isagree) {
                            if (mLocationClient != null) {
                                mLocationClient.onDestroy();
                            }
                            //初始化定位
                            mLocationClient = new AMapLocationClient(getApplicationContext());
                            //设置定位回调监听
                            mLocationClient.setLocationListener(mLocationListener);
                            //初始化定位参数
                            mLocationOption = new AMapLocationClientOption();
                            mLocationOption.setOnceLocation(true);
                            mLocationOption.setOnceLocationLatest(true);
                            if (null != mLocationClient) {
                                mLocationClient.setLocationOption(defaultLocationOption);
                                mLocationClient.stopLocation();
                                mLocationClient.startLocation();
                            }
                            //设置定位模式为高精度模式
                            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                            mLocationClient.setLocationOption(mLocationOption);
                            mLocationClient.startLocation();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

//======================== end location ============================

}

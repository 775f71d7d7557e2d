package com.gardevik.appproduct.frament;

import android.app.Dialog;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.CallUsDialog;
import cn.talrolor.lib.util.dialog.HintCenterDialog;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.codersun.fingerprintcompat.AonFingerChangeCallback;
import com.codersun.fingerprintcompat.FingerManager;
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback;
import com.gardevik.appproduct.adapter.MineAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFrament extends BaseFragment implements View.OnClickListener {

    private int mode = 1;
    private List<MineBean> basicItems;
    private List<MineBean> handItems;
    private MineAdpter playAdapter;
    private SwipeRecyclerView playRecyclerView;
    private RecyclerView basicRecyclerView;
    private MineAdpter handAdapter;

    private List<MineBean> menuBeans;
    private SwipeRecyclerView handRecyclerView;

    private MineAdpter mineAdapter;

    private String token;

    private ImageView headIconView;//头像

    private TextView headIconText;
    private TextView nameText;//用户名
    private TextView loginHintText;//未登录提示
    private TextView realNameTopText;
    private TextView unreadText;
    private LinearLayout loginLayout;
    private RelativeLayout settingLayout;
    private LinearLayout topLayout;
    private LinearLayout managerLayout;
    private LinearLayout teamLayout;
    private LinearLayout caLayout;
    private LinearLayout stampLayout;
    private TextView teamText;
    private TextView caText;
    private TextView stampText;
    private ImageView goIcon;

    private String realName = "";

    private String companyName = "";
    private Integer subType;
    private LoginCenterDialog loginDialog;
    private HintCenterDialog hintDialog;
    //登录后继续跳转的页面
    public String pendingUrl = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    protected void initView(View view) {
        EventBus.getDefault().register(this);
        headIconView = (ImageView) view.findViewById(R.id.app_mian_head_icon);
        headIconText = (TextView) view.findViewById(R.id.app_mian_head_icon_tv);
        loginLayout = (LinearLayout) view.findViewById(R.id.mine_top_login_ll);
        managerLayout = (LinearLayout) view.findViewById(R.id.app_mine_manager_ll);
        teamLayout = (LinearLayout) view.findViewById(R.id.app_mine_team_ll);
        caLayout = (LinearLayout) view.findViewById(R.id.app_mine_ca_ll);
        stampLayout = (LinearLayout) view.findViewById(R.id.app_mine_stamp_ll);
        realNameTopText = (TextView) view.findViewById(R.id.app_mine_real_name_top_tv);
        teamText = (TextView) view.findViewById(R.id.app_mine_team_tv);
        caText = (TextView) view.findViewById(R.id.app_mine_ca_tv);
        stampText = (TextView) view.findViewById(R.id.app_mine_stamp_tv);
        nameText = (TextView) view.findViewById(R.id.app_mine_name);
        loginHintText = (TextView) view.findViewById(R.id.app_mian_login);
        topLayout = (LinearLayout) view.findViewById(R.id.app_mine_top_ll);
        goIcon = (ImageView) view.findViewById(R.id.app_mine_go_icon);
        settingLayout = (RelativeLayout) view.findViewById(R.id.app_mine_setting_ll);
        loginLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        stampLayout.setOnClickListener(this);
        caLayout.setOnClickListener(this);
        basicRecyclerView = (RecyclerView) view.findViewById(R.id.app_mine_basic_rv);
        basicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.app_mine_play_rv);
        playRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        handRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.app_mine_hand_rv);
        handRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        unreadText = (TextView) view.findViewById(R.id.app_fragment_main_mine_unread_tv);
        menuBeans = new ArrayList<>();
        basicItems = new ArrayList<>();
        handItems = new ArrayList<>();
    }

    public void refresh() {
        loadData();
    }

    @Override
    protected void loadData() {
        if (getActivity() == null) return;
        token = UserSession.getAuthToken();
        try {
            setupMenu();

            if (CharSequenceUtils.isEmpty(token)) {
                managerLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                topLayoutParams.setMargins(0, 0, 0, 0);
                topLayout.setLayoutParams(topLayoutParams);
                nameText.setText("注册/登录");
                loginHintText.setText("登录后开启更多功能");
                loginHintText.setVisibility(View.VISIBLE);
                realNameTopText.setVisibility(View.GONE);
                goIcon.setVisibility(View.GONE);
                showAvatar(R.drawable.app_mine_header_icon);
                realName = "";
                companyName = "";
                UserSession.setUserPhone("");
                UserSession.setUserName("");
                UserSession.setUserRole("");
                UserSession.setUserCompany("");
            } else {
                requestUserInfo();
            }
        } catch (Exception e) {
            LOG.info(LogModule.HOME, "我的页面刷新报错");
        }
    }

    private void buildMenu() {
        menuBeans.clear();
        basicItems.clear();
        handItems.clear();
        if (!CharSequenceUtils.isEmpty(token)) {
            menuBeans.add(new MineBean("审批", R.drawable.app_sp_icon, DomainManager.getH5Url(AppConstant.PATH_PASS)));
            menuBeans.add(new MineBean("订单", R.drawable.app_order_icon, DomainManager.getH5Url(AppConstant.PATH_ORDER)));
        }
        menuBeans.add(new MineBean("帮助与反馈", R.drawable.lib_help_me_icon, DomainManager.getH5Url(AppConstant.MINEHELP)));
        menuBeans.add(new MineBean("联系我们", cn.talrolor.lib.util.R.drawable.lib_call_us_icon, DomainManager.getH5Url(AppConstant.MINECALLUS)));
        menuBeans.add(new MineBean("邀请使用", R.drawable.app_mine_yq_icon, DomainManager.getH5Url(AppConstant.MINEINVITEUSE)));
        menuBeans.add(new MineBean("设置", R.drawable.app_mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
    }

    @Override
    public void onClick(View view) {
        if (isRapidClick()) return;
        switch (view.getId()) {
            case R.id.mine_top_login_ll:
                openPageOrLogin("", "我的-顶部");
                break;
            case R.id.app_mine_team_ll:
                openPage(AppConstant.PATH_TEAM);
                break;
            case R.id.app_mine_stamp_ll:
                openPage(AppConstant.PATH_STAMP);
                UMengManager.getInstance().addClickSuccessNumber("btn_company_seal_management");
                break;
            case R.id.app_mine_ca_ll:
                if (!HomeActivity.isNet) {
                    ToastUtils.showToastText(getActivity(), "网络不可用，请检查网络", false);
                    return;
                }
                UMengManager.getInstance().addClickSuccessNumber("btn_CA_my_CA");
                if (subType != null && subType == 1) {
                    PageManager.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_CA));
                } else {
                    openPage(AppConstant.PATH_CA);
                }
                break;
            case R.id.app_mine_setting_ll:
                String url = DomainManager.getH5Url("/message/list");
                PageManager.getInstance().open(getActivity(), url);
                break;
        }
    }

    private void openPage(String url) {
        try {
            if (!HomeActivity.isNet) {
                ToastUtils.showToastText(getActivity(), "网络不可用，请检查网络", false);
                return;
            }
            if (subType != null && subType == 1 && CharSequenceUtils.isEmpty(companyName)) {
                ToastUtils.showToastText(getActivity(), "请先加入单位", false);
                return;
            }
            if (companyName == null || CharSequenceUtils.isEmpty(companyName)) {
                ToastUtils.showToastText(getActivity(), "请先完成单位认证", false);
                return;
            }
            PageManager.getInstance().open(getActivity(), DomainManager.getH5Url(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        String url = DomainManager.getApiUrl(AppConstant.USERCOMMON + "?userId=" + UserSession.getUserId());
        LOG.info(LogModule.HOME, "我的信息返回接口:%s", url + "::");
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .body(RequestBody.create(BodyFormat.JSON, ""))
                .tag("goUserInfo")
                .withAuth(true)
                .callback(new HttpCallback() {

                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            LOG.info(LogModule.HOME, "我的信息返回数据:%s", "" + response.getBody());
                            if (response.isSuccess()) {
                                JSONObject object = JSON.parseObject(response.getBody());
                                if (object != null) {
                                    JSONObject dataObj = object.getJSONObject("data");
                                    if (dataObj != null) {
                                        realName = dataObj.getString("realName");
                                        String userName = dataObj.getString("userName");
                                        String photoUrl = dataObj.getString("photoUrl");//头像
                                        companyName = dataObj.getString("companyName");
                                        final String telephone = dataObj.getString("telephone");
                                        subType = dataObj.getInteger("subType");
                                        String attachId = dataObj.getString("attachId");
                                        dataObj.getInteger("changeJoinUnit");
                                        //用户信息保存
                                        UserSession.setUserInfo(dataObj.toString());
                                        UserSession.setUserRole(subType.toString() + "");
                                        goIcon.setVisibility(View.VISIBLE);
                                        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                                        topLayoutParams.setMargins(0, DevicesUtils.dp2px(AppContext.get(), 9.0F), 0, 0);
                                        topLayout.setLayoutParams(topLayoutParams);
                                        PrefsUtil.putString(getActivity(), "UmUserName", userName);
                                        if (CharSequenceUtils.isEmpty(realName)) {
                                            if (userName.length() > 12) {
                                                userName = userName.substring(0, 12) + "...";
                                            }
                                            nameText.setText(userName + "");
                                            loginHintText.setVisibility(View.GONE);
                                            realNameTopText.setVisibility(View.GONE);

                                        } else {
                                            if (realName.length() > 7) {
                                                realName = realName.substring(0, 7) + "...";
                                            }
                                            realNameTopText.setVisibility(View.VISIBLE);
                                            loginHintText.setVisibility(View.GONE);
                                            nameText.setText(realName + "");
                                            UserSession.setUserName(realName);
                                        }
                                        if (!CharSequenceUtils.isEmpty(telephone)) {
                                            UserSession.setUserPhone(telephone);
                                        } else {
                                            UserSession.setUserPhone("");
                                        }
                                        if (attachId == null || CharSequenceUtils.isEmpty(attachId)) {
                                            showInitialAvatar();
                                        } else {
                                            loadAvatar(attachId, photoUrl);
                                        }
                                    } else {
                                        playRecyclerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    showAvatar(R.drawable.app_mine_header_icon);
                                    playRecyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                playRecyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }
                }).build().execute();
    }

    private void showInitialAvatar() {
        if (!CharSequenceUtils.isEmpty(realName)) {
            headIconText.setVisibility(View.VISIBLE);
            headIconView.setVisibility(View.GONE);
            String name = realName.substring(0, 1);
            headIconText.setText(name);
            headIconText.setVisibility(View.VISIBLE);
            headIconView.setVisibility(View.GONE);
        } else {
            showAvatar(R.drawable.app_mine_header_icon);
        }
    }

    private void loadAvatar(String attachId, String photoUrl) {
        String url = DomainManager.getApiUrl("/cuser/downFile?attachId=" + attachId);
        LOG.info(LogModule.HOME, "我的信息头像获取:%s", "" + url);
        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .body(RequestBody.create(BodyFormat.JSON, ""))
                .tag("isVerify")
                .withAuth(true)
                .callback(new HttpCallback() {

                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            LOG.info(LogModule.HOME, "我的信息获取头像返回:%s", "" + response.getBody());
                            JSONObject object = JSON.parseObject(response.getBody());
                            if (object != null && object.getBooleanValue("success")) {
                                String url = object.getString("data");
                                if (url != null && !CharSequenceUtils.isEmpty(url)) {
                                    showAvatar(url);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showInitialAvatar();
                    }
                }).build().execute();
    }

    private void showAvatar(Object avatar) {
        headIconText.setVisibility(View.GONE);
        headIconView.setVisibility(View.VISIBLE);

        Glide.with(getActivity())
                .load(avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headIconView);
    }


    private void setupMenu() {
        buildMenu();
        setupMenuAdapter();
    }

    private void setupMenuAdapter() {
        if (mineAdapter == null) {
            mineAdapter = new MineAdpter(getActivity(), menuBeans);
            basicRecyclerView.setAdapter(mineAdapter);
        } else {
            mineAdapter.notifyDataSetChanged();
        }
        mineAdapter.setOnItemClickListener(new MineAdpter.MineItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MineAdpter.MineHolder mineHolder, List<MineBean> mineList) {
                if (isRapidClick()) return;
                if (mineList.get(position).getTitle().equals("联系我们")) {
                    UMengManager.getInstance().addClickSuccessNumber("tip_contactUs_checkAbout");
                }
                if (mineList.get(position).getTitle().equals("授权指纹")) {
                    authorizeFingerprint();
                    return;
                }
                onMenuItemClick(position, mineList);
            }
        });
    }

    /**
     * 授权指纹
     */
    private void authorizeFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (FingerManager.checkSupport(getActivity())) {
                case DEVICE_UNSUPPORTED:
                    ToastUtils.showToastText(getActivity(), "您的设备不支持指纹", false);
                    break;
                case SUPPORT_WITHOUT_DATA:
                    ToastUtils.showToastText(getActivity(), "请在系统录入指纹后再验证", false);
                    break;
                case SUPPORT:
                    FingerManager.updateFingerData(getActivity());
                    if (PrefsUtil.getBoolean(getActivity(), "Finger_" + UserSession.getUserId(), false)) {
                        ToastUtils.showToastText(getActivity(), "您已授权", false);
                        return;
                    }
                    FingerManager.build()
                            .setApplication(AppContext.get())
                            .setTitle("指纹验证").setDes("请按下指纹").setNegativeText("取消")
                            .setFingerCheckCallback(new SimpleFingerCheckCallback() {
                                @Override
                                public void onSucceed(Object result) {
                                    PrefsUtil.putBoolean(getActivity(), "Finger_" + UserSession.getUserId(), true);
                                    ToastUtils.showToastText(getActivity(), "授权成功", false);
                                }

                                @Override
                                public void onError(String e) {
                                    ToastUtils.showToastText(getActivity(), "验证失败", false);
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtils.showToastText(getActivity(), "您取消了识别", false);
                                }
                            })
                            .setFingerChangeCallback(new AonFingerChangeCallback() {
                                @Override
                                protected void onFingerDataChange() {
                                    FingerManager.updateFingerData(getActivity());
                                    ToastUtils.showToastText(getActivity(), "指纹数据发生了变化,请重新尝试", false);
                                }
                            }).create().startListener(getActivity());
                    break;
                default:
                    break;
            }
        } else {
            ToastUtils.showToastText(getActivity(), "您的设备不支持指纹", false);
        }
    }

    private void showCallUsDialog() {
        CallUsDialog callDialog = new CallUsDialog(getActivity(), "", new CallUsDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, boolean confirm) {
            }
        });
        callDialog.show();
    }


    @Subscribe
    public void onReceiveMessageEvent(MessageEvent messageEvent) {
        LOG.info(LogModule.HOME, "我的消息接口数据[%s]", ":" + messageEvent.toString());
        if (unreadText != null) {
            try {
                if (CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
                    unreadText.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(getActivity());
                }else {
                    if (messageEvent.getUnReadCount() > 0) {
                        unreadText.setVisibility(View.VISIBLE);
                        unreadText.setText(messageEvent.getUnReadCount() + "");
                        if (messageEvent.getUnReadCount() > 99) {
                            unreadText.setVisibility(View.VISIBLE);
                            unreadText.setText("99+");
                        }
                        ShortcutBadger.applyCount(getActivity(), messageEvent.getUnReadCount());
                    } else {
                        unreadText.setVisibility(View.INVISIBLE);
                        ShortcutBadger.removeCount(getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onMenuItemClick(int position, List<MineBean> mineList) {
        if (CharSequenceUtils.isEmpty(token)) {
            if (mineList.get(position).getTitle().equals("收藏") || mineList.get(position).getTitle().equals("设置")) {
                PageManager.getInstance().open(getActivity(), mineList.get(position).getType());
                return;
            }
            pendingUrl = mineList.get(position).getType();//登录完成后继续跳转到该页面
            UMengManager.getInstance().addLoginSuccessNumber(mineList.get(position).getTitle());
            PageManager.getInstance().open(getActivity(), DomainManager.getH5LoginUrl());
        } else {
            if (mineList.get(position).getTitle().equals("保证金") || mineList.get(position).getTitle().equals("我的开标")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_my_bid_opening");
                if (CharSequenceUtils.isEmpty(getRealName()) || CharSequenceUtils.isEmpty(getCompanyName()) || (getRoleType() != null && getRoleType() == 1)) {//不是开标人员
                    showBidPermissionDialog();
                    return;
                }
            }
            if (mineList.get(position).getTitle().equals("订单")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_order");
            }
            if (mineList.get(position).getTitle().equals("CA证书使用记录")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_CA_usage_record");
            }
            if(mineList.get(position).getTitle().equals("我的审批")){
                HashMap<String, String> map = new HashMap<>();
                map.put("SourcePage", "我的审批-待审批列表");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_apprpval_entry", map);
            }
            PageManager.getInstance().open(getActivity(), mineList.get(position).getType());
        }
    }

    private void showBidPermissionDialog() {
        HashMap<String, String> map = new HashMap<>();
        String windowType = "用户类型弹框";
        String hintStr = "该功能目前仅面向已认证的法人用户及其办事员开放";
        if (!CharSequenceUtils.isEmpty(getRealName()) && !CharSequenceUtils.isEmpty(getCompanyName())) {
            if (getRoleType() != null && getRoleType() == 1) {
                hintStr = "该功能目前仅面向投标人开放";
                windowType = "业务角色弹框";
            }
        } else {
            hintStr = "该功能目前仅面向已认证的法人用户及其办事员开放";
            windowType = "用户类型弹框";
        }
        map.put("WindowType", windowType);
        UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_permission_window", map);
        hintDialog = new HintCenterDialog(getActivity(), hintStr, new HintCenterDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(Dialog dialog, boolean confirm) {
                if (BaseFragment.isDoubleClick()) {
                    return;
                }
                hintDialog.cancel();
            }
        });
        hintDialog.show();
    }

    private void openPageOrLogin(String url, String pageTitle) {
        if (CharSequenceUtils.isEmpty(token)) {
            pendingUrl = url;
            UMengManager.getInstance().addLoginSuccessNumber(pageTitle);
            PageManager.getInstance().open(getActivity(), DomainManager.getH5LoginUrl());
        } else {
            PageManager.getInstance().openWithTag(getActivity(), DomainManager.getH5Url(AppConstant.MINEINFO), "mineInfo", "mineInfo");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        if (CharSequenceUtils.isEmpty(pendingUrl) || CharSequenceUtils.isEmpty(token)) {
            pendingUrl = "";
        } else {
            if (pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_STAMP_DEAL)) ||
                    pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_CA_DEAL))) {
                openAfterAuth("", pendingUrl);
                pendingUrl = "";
            } else if ((pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_HALL)) ||
                    pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_BOND))) &&
                    (CharSequenceUtils.isEmpty(getRealName()) || CharSequenceUtils.isEmpty(getCompanyName()) ||
                            (getRoleType() != null && getRoleType() == 1))) { //不是开标人员
                showBidPermissionDialog();
                pendingUrl = "";
            } else {
                PageManager.getInstance().open(getActivity(), pendingUrl);
                pendingUrl = "";
            }
        }
    }

    public void openAfterAuth(String moduleCode, String currentUrl) {
        try {
            JSONObject dataObj = JSON.parseObject(UserSession.getUserInfo());
            if (dataObj != null) {
                dataObj.getInteger("subType");
                String companyName = dataObj.getString("companyName");
                String realName = dataObj.getString("realName");
                if (realName == null || CharSequenceUtils.isEmpty(realName) || companyName == null || CharSequenceUtils.isEmpty(companyName)) {//未认证 跳无权限页面
                    PageManager.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_NO_AUTH));
                } else {
                    PageManager.getInstance().open(getActivity(), currentUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastText(getActivity(), "用户信息出错", false);
        }
    }
}

/*
 * Shows two editable lists of app entries and lets the user move entries between them. The "my"
 * list (meApps) is loaded with appType "0", and the grouped "more" list (moreGroups) with appType
 * "1", both from the same endpoint. The top editing button switches on editMode, in which taps
 * move entries between the lists, drag reorders the my-list grid, and adding is refused once
 * meApps holds 5. The toolbar editing button switches editMode off, posts both lists to the save
 * endpoint and, when the save response is successful and parses, reloads both lists. Outside edit
 * mode a tap opens the entry's H5 page, but only after login and user-info checks; pendingApp
 * carries a tap across the login page, and onResume finishes it. The static networkAvailable flag
 * is kept current by a connectivity receiver that is registered in onResume and unregistered in
 * onPause.
 */
package com.gardevik.appproduct.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import cn.talrolor.lib.util.dialog.HintCenterDialog;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.meldario.lib.pdf.receiver.NetStatusReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.adapter.ApplicationMoreAdpter;
import com.gardevik.appproduct.adapter.NounMeAdpter;
import com.gardevik.appproduct.adapter.NounMeIconAdpter;
import com.gardevik.appproduct.adapter.NounMoreAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.ApplicationBean;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.appproduct.model.bean.UmengBean;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the login link, the toolbar back image and the two editing buttons; item taps
 * go to listeners that are set up when the adapters are built.
 */
public class ApplicationManagerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Draggable 5-column grid bound to meApps through NounMeAdpter; it is shown in edit mode, or
     * when the my-list response carries no data.
     */
    private SwipeRecyclerView meNounRecycler;
    private NounMeAdpter meAdapter;
    /**
     * Static, so every instance of this activity shares it. It starts as true until the receiver
     * reports, and it is checked before entering or leaving edit mode.
     */
    private static boolean networkAvailable = true;
    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private NetStatusReceiver netStatusReceiver;
    private SwipeRecyclerView moreNounRecycler;
    private ApplicationMoreAdpter moreAdapter;
    /**
     * Backing list handed to NounMeAdpter; it is changed here in place, each change followed by a
     * notify call, and sent as homeLists when saving.
     */
    private List<AppDataBean> meApps = new ArrayList<>();
    /**
     * Groups shown by ApplicationMoreAdpter, each holding a title and a list of entries;
     * saveNounList flattens them into moreLists.
     */
    private List<ApplicationBean.DataBean> moreGroups = new ArrayList<>();
    /**
     * Read from the session in onCreate and again in every onResume. An empty value means logged
     * out, which turns taps into login prompts.
     */
    private String userToken;
    /**
     * Switches both item-click listeners between opening pages and moving entries, and stops
     * onResume from reloading over unsaved edits.
     */
    private boolean editMode = false;
    private TextView topEditingText;
    private RelativeLayout topEditingLayout;
    private TextView topLineBg;
    private ImageView backImage;
    private BlodTextview titleText;
    private TextView editingText;
    private TextView sortText;
    private HintCenterDialog hintDialog;
    private LinearLayout topEditingContainer;
    private LinearLayout emptyMeLayout;
    private RecyclerView meIconRecycler;
    private NounMeIconAdpter meIconAdapter;
    private LinearLayout loginBottomLayout;
    private TextView goLoginText;
    private LoginCenterDialog loginDialog;
    private String cachedUserData;
    private TextView meTopView;
    private TextView moreBottomView;
    private TextView moreBottomSecondView;
    private LoadingView loadingView;
    private TextView placeholderText;
    private NavbarBackButton navigationBar;

    //记录所有选择项的名字关键字
    List<UmengBean> umengList = new ArrayList<>();

    /**
     * The views must be bound before loadData runs, because loadData shows loadingView and the
     * response callbacks touch the recyclers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.hideStatusBar(this);
        setContentView(R.layout.activity_noun_manager);
        // Read here so the first loadData already sends the right loginStatus.
        userToken = UserSession.getAuthToken();
        cachedUserData = UserSession.getRegId();
        initViews();
        loadData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        loginBottomLayout = findViewById(R.id.noun_manager_is_login_bottom_ll);
        goLoginText = findViewById(R.id.noun_go_login_tv);
        goLoginText.setOnClickListener(this);
        // The toolbar back and title views use ids from a library module's R, so the onClick
        // switch matches the back image with that same R.
        backImage = findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_back);
        backImage.setOnClickListener(this);
        titleText = findViewById(cn.talrolor.lib.qrcode.R.id.layout_toolbar_tv_title);
        editingText = findViewById(R.id.layout_toolbar_tv_editing);
        editingText.setOnClickListener(this);
        meIconRecycler = findViewById(R.id.me_icon_rv);
        topLineBg = findViewById(R.id.app_top_line_bg);
        topEditingText = findViewById(R.id.app_top_editing_tv);
        topEditingText.setOnClickListener(this);
        topEditingLayout = findViewById(R.id.app_top_editing_rl);
        emptyMeLayout = findViewById(R.id.app_no_me_ll);
        topEditingContainer = findViewById(R.id.app_top_editing_ll);
        sortText = findViewById(R.id.noun_manager_sort);
        meNounRecycler = findViewById(R.id.me_noun_rv);
        moreNounRecycler = findViewById(R.id.more_noun_rv);
        loadingView = findViewById(R.id.noun_loading);
        meTopView = findViewById(R.id.rv_me_top_view);
        moreBottomView = findViewById(R.id.more_rv_bottom_view);
        moreBottomSecondView = findViewById(R.id.more_rv_bottom_view2);

        //每次选择的点都要对应唯一的友盟统计
        umengList.clear();
        // trackAppClick matches these by substring, so any app whose name contains a listed name
        // fires the paired analytics key.
        umengList.add(new UmengBean("我的项目", "btn_my_project"));
        umengList.add(new UmengBean("保证金", "btn_deposit"));
        umengList.add(new UmengBean("办事指南", "btn_enchiridion"));
        umengList.add(new UmengBean("今日开标", "btn_today_bid_opening"));
        umengList.add(new UmengBean("交易信息", "btn_transaction_information"));
        umengList.add(new UmengBean("综合动态", "btn_comprehensive_news"));
        umengList.add(new UmengBean("我的开标", "btn_my_bid_opening"));
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // Skips starting requests while the activity is closing, since their callbacks would
        // update views that are going away.
        if (isFinishing()) {
            return;
        }
        // Each of the two response callbacks hides this view, so it disappears as soon as
        // whichever answer comes back first arrives.
        loadingView.setVisibility(View.VISIBLE);

        // The two requests run asynchronously and independently, so they can finish in either
        // order; each callback updates only its own list.
        loadMyApps();
        loadMoreApps();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        //防止双击操作按钮
        if (BaseFragment.isDoubleClick()) {
            return;
        }
        // Each case handles one view id, and a rapid repeat tap is dropped by the double-click
        // check above.
        switch (view.getId()) {
            // Opens the H5 login page and counts a login attempt under the "全部应用" label.
            case R.id.noun_go_login_tv:
                //跳转到登录页面
                PageManager.getInstance().openUrl(this, DomainManager.getH5LoginUrl());
                UMengManager.getInstance().addLoginSuccessNumber("全部应用");
                break;
            case R.id.app_top_editing_tv:
                // Editing needs the network because leaving edit mode saves to the server.
                if (!networkAvailable) {
                    ToastUtils.showToastText(ApplicationManagerActivity.this, "网络不可用，请检查网络", false);
                    return;
                }

                // Passing a null bean with flag false is allowed, because showLoginDialog reads
                // the bean only when flag is true.
                if (CharSequenceUtils.isEmpty(userToken)) {
                    showLoginDialog(null, false);
                } else {
                    // Entering edit mode: the adapters are told to show their edit images, and the
                    // static icon grid is swapped for the draggable grid.
                    editMode = true;

                    // Both adapters exist only after their first successful responses; until then
                    // neither one is switched.
                    if (meAdapter != null && moreAdapter != null) {
                        meAdapter.changetShowImage(editMode);
                        moreAdapter.changetShowImage(editMode);
                    }

                    // With nothing on the my list, the empty placeholder is shown in place of the
                    // grid.
                    if (meApps.size() == 0) {
                        emptyMeLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyMeLayout.setVisibility(View.GONE);
                    }

                    // The visibility changes here are the reverse of those in the
                    // layout_toolbar_tv_editing case, which restores the normal view.
                    topLineBg.setVisibility(View.VISIBLE);
                    topEditingLayout.setVisibility(View.GONE);
                    topEditingContainer.setVisibility(View.VISIBLE);
                    titleText.setText("首页应用设置");
                    editingText.setVisibility(View.VISIBLE);
                    meIconRecycler.setVisibility(View.GONE);
                    meNounRecycler.setVisibility(View.VISIBLE);
                    if (meAdapter != null) {
                        meAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case cn.talrolor.lib.qrcode.R.id.layout_toolbar_iv_back:
                finish();
                break;
            // Leaving edit mode: the normal layout comes back right away, and the loading view
            // stays up until a reload started by the save response hides it.
            case R.id.layout_toolbar_tv_editing:
                if (networkAvailable) {
                    loadingView.setVisibility(View.VISIBLE);
                    editMode = false;
                    emptyMeLayout.setVisibility(View.GONE);
                    topEditingLayout.setVisibility(View.VISIBLE);
                    topEditingContainer.setVisibility(View.GONE);
                    titleText.setText("全部应用");
                    editingText.setVisibility(View.GONE);
                    topLineBg.setVisibility(View.GONE);
                    meIconRecycler.setVisibility(View.VISIBLE);
                    meNounRecycler.setVisibility(View.GONE);

                    // Turns off the edit images in the same way as entering edit mode turned them
                    // on.
                    if (meAdapter != null && moreAdapter != null) {
                        meAdapter.changetShowImage(editMode);
                        moreAdapter.changetShowImage(editMode);
                    }

                    if (meIconAdapter != null) {
                        meIconAdapter.notifyDataSetChanged();
                    }

                    saveNounList();//保存完之后会自动刷新界面重新加载数据
                } else {
                    ToastUtils.showToastText(ApplicationManagerActivity.this, "网络不可用，请检查网络", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The app the user tapped before confirming the login dialog; onResume opens it once a token
     * exists and clears it in every branch.
     */
    private AppDataBean pendingApp = null;

    /**
     * Runs when the page first appears and again on return from the login page. It first settles
     * pendingApp, then reloads (unless editing), then registers the connectivity receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userToken = UserSession.getAuthToken();
        // A pending app is handled only if the login produced a token.
        if (pendingApp != null && !CharSequenceUtils.isEmpty(userToken)) {
            //如果是有权限的跳转
            if ((pendingApp.getAppName().equals("保证金") || pendingApp.getAppName().equals("我的开标")) && (CharSequenceUtils.isEmpty(getUserRealName())
                    || CharSequenceUtils.isEmpty(getUserCompanyName())
                    || (getUserRoleType() != null && getUserRoleType() == 1))) {
                // The same rule as the tap listeners: the "保证金" and "我的开标" entries need a real
                // name, a company name and a roleType other than 1, or the user-type dialog is
                // shown.
                showUserTypeDialog();
                pendingApp = null;
                return;
            } else {
                PageManager.getInstance().openUrl(this, DomainManager.getH5Url(pendingApp.getUiRouteUrl()));
                pendingApp = null;
            }
        } else {
            // Clearing it when still logged out means a cancelled login never opens the app later.
            pendingApp = null;
        }
        // In edit mode, reloading would replace the local unsaved changes with server data, so it
        // is skipped.
        if (!editMode) {
            loadData();
        }
        // A new receiver pairs with the unregister call in onPause.
        netStatusReceiver = new NetStatusReceiver();
        setRegisterReceiver(netStatusReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
    }

    /**
     * 检测网络
     */
    public void setRegisterReceiver(NetStatusReceiver receiver) {
        // Listens for connectivity broadcasts and copies each reported state into the static
        // networkAvailable flag.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // The listener is attached to the netStatusReceiver field, not to the parameter, so the
        // field must be assigned before this call, as onResume does.
        netStatusReceiver.setNetStateListener(new NetStatusReceiver.NetStateListener() {
            @Override
            public void onNetStateChanged(boolean isNetWorkConnect) {
                networkAvailable = isNetWorkConnect;
            }
        });
    }

    /**
     * 保存编辑好的列表
     */
    private void saveNounList() {
        // Any exception while building or sending the request is caught and printed, and no
        // request goes out.
        try {
            String url = DomainManager.getApiUrl(AppConstant.NOUNSAVE);
            List moreApps = new ArrayList();
            // Flattens the groups in order. For example, groups [A:[x,y], B:null, C:[z]] give
            // moreApps [x,y,z].
            for (int i = 0; i < moreGroups.size(); i++) {
                List list1 = moreGroups.get(i).getList();
                // A group whose list is null or empty adds nothing.
                if (list1 != null && list1.size() > 0) {
                    for (int j = 0; j < list1.size(); j++) {
                        moreApps.add(list1.get(j));
                    }
                }
            }
            Map map = new HashMap();
            // removeDuplicate works on the list it is given, so meApps itself loses its repeated
            // names here; the flattened moreApps is a new list, so the group lists keep theirs.
            map.put("homeLists", removeDuplicate(meApps));
            map.put("moreLists", removeDuplicate(moreApps));
            // The user id is turned into a string by concatenation before it is serialised.
            map.put("regId", "" + UserSession.getUserId());
            String json = JsonUtils.toJson(map);

            Log.d("保存更改", url + "::" + json);

            // An asynchronous JSON POST over HTTPS. The tag labels this request, separate from the
            // two list loads.
            new HttpRequest.HttpRequestBuilder().url(url)
                    .method(HttpMethod.HttpPost)
                    .body(RequestBody.create(BodyFormat.JSON, json))
                    .async(true)
                    .tag("getSaveNounList")
                    .https(true)
                    .callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);
                            Log.d("保存功能返回数据", "::" + response.data);
                            // Only a successful HTTP response is read. The body's "code" field
                            // picks the toast: 0 shows success and anything else shows failure.
                            if (response.isSuccess() && null != response) {
                                try {
                                    JSONObject json = JSON.parseObject(response.getBody());

                                    if (json != null) {
                                        // getInteger returns an Integer, so a body without "code"
                                        // throws while unboxing; the catch below swallows it, and
                                        // the reload is skipped.
                                        int code = json.getInteger("code");
                                        if (code == 0) {
                                            // The application context is used for the toast
                                            // because this callback runs after the request and
                                            // does not need the activity.
                                            ToastUtils.showToastText(AppContext.get(), "保存成功", false);
                                        } else {
                                            ToastUtils.showToastText(AppContext.get(), "保存失败，请稍后重试", false);
                                        }
                                    }

                                    // The reload runs whatever the code was, so the screen shows
                                    // what the server holds after the save.
                                    loadMyApps();
                                    loadMoreApps();

                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }).build().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载我的应用
     */
    private void loadMyApps() {
        // Requests the home list (appType "0"). loginStatus is sent as a boolean that is true when
        // a token is present.
        String url = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        Map map = new HashMap();
        map.put("appType", "0");
        map.put("loginStatus", StringUtils.isNotEmpty(userToken));
        map.put("regId", "" + UserSession.getUserId());
        String json = JsonUtils.toJson(map);

        Log.d("我的应用获取路径", url + "::" + json);

        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, json))
                .async(true)
                .tag("getAppList")
                .https(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // Hidden on every response, including a failed one, so the spinner never
                        // stays up after this request ends.
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccess() && null != response) {
                            try {
                                Log.d("我的功能返回数据", response.data);
                                // This callback parses response.data, while loadMoreApps parses
                                // response.getBody().
                                NounApiBean nounApiBean = JsonUtils.parseObject(response.data, NounApiBean.class);
                                if (nounApiBean != null) {
                                    // With data, meApps is replaced and the static icon grid is
                                    // shown. With null data, meApps keeps its old contents, the
                                    // draggable grid is shown, and the empty layout and sort text
                                    // are hidden.
                                    if (nounApiBean.getData() != null) {
                                        meApps.clear();
                                        meApps.addAll(nounApiBean.getData());
                                        meIconRecycler.setVisibility(View.VISIBLE);
                                        meNounRecycler.setVisibility(View.GONE);
                                    } else {
                                        meNounRecycler.setVisibility(View.VISIBLE);
                                        meIconRecycler.setVisibility(View.GONE);
                                        emptyMeLayout.setVisibility(View.GONE);
                                        sortText.setVisibility(View.GONE);
                                    }
                                    // The adapters are rebuilt on every parsed response, even when
                                    // data is null, so meAdapter and meIconAdapter always point at
                                    // fresh instances.
                                    setupAdapters();
                                }

                            } catch (Exception ignored) {

                            }
                        }
                    }
                }).build().execute();
    }

    /**
     * 加载更多应用
     */
    private void loadMoreApps() {
        // Same endpoint and body as loadMyApps, except appType "1", which returns titled groups.
        String url = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        Map map = new HashMap();
        map.put("appType", "1");
        map.put("loginStatus", StringUtils.isNotEmpty(userToken));
        map.put("regId", "" + UserSession.getUserId());
        String json = JsonUtils.toJson(map);

        Log.d("更多应用获取路径", url + "::" + json);

        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, json))
                .async(true)
                .tag("getSaveList")
                .https(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess() && null != response) {
                            try {
                                Log.d("更多功能返回数据", response.getBody());
                                ApplicationBean applicationBean = JsonUtils.parseObject(response.getBody(), ApplicationBean.class);
                                if (applicationBean != null) {
                                    // Null data leaves moreGroups and its adapter untouched; the
                                    // adapter is rebuilt only when new groups arrive.
                                    if (applicationBean.getData() != null) {
                                        moreGroups.clear();
                                        moreGroups.addAll(applicationBean.getData());
                                        setupMoreAdapter();
                                    }
                                }

                            } catch (Exception ignored) {

                            }
                        }
                    }
                }).build().execute();
    }

    /**
     * 设置适配器
     */
    private void setupAdapters() {
        // Icon-grid list padded with blank beans up to 5 cells. For example, 3 apps give 2 beans
        // with an empty imgUrl; 5 or more apps get no padding.
        List list = new ArrayList();
        list.addAll(meApps);
        for (int i = list.size(); i < 5; i++) {
            AppDataBean bean = new AppDataBean();
            bean.setImgUrl("");
            list.add(bean);
        }
        // The padded copy goes only to the icon adapter, so the placeholder beans never enter
        // meApps or the saved list.
        meIconAdapter = new NounMeIconAdpter(this, list);
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 5);
        meIconRecycler.setLayoutManager(layoutManager1);
        meIconRecycler.setAdapter(meIconAdapter);

        // The editable grid gets meApps itself, so taps and drags below change the list that
        // saveNounList sends.
        meAdapter = new NounMeAdpter(this, meApps);
        // Long-press drag calls the OnItemMoveListener set up in setupDragListener.
        meNounRecycler.setLongPressDragEnabled(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        meNounRecycler.setLayoutManager(layoutManager);
        meAdapter.setOnItemClickListener(new NounMeAdpter.NounMeItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NounMeAdpter.NounMeHolder holder, List<AppDataBean> appDataBeans) {
                try {
                    //防止双击操作按钮
                    if (BaseFragment.isDoubleClick()) {
                        return;
                    }
                    if (!editMode) {
                        // The "更多" entry opens a new instance of this same activity.
                        if (appDataBeans.get(position).getAppName().equals("更多")) {
                            startActivity(new Intent(ApplicationManagerActivity.this, ApplicationManagerActivity.class));
                        } else if ((CharSequenceUtils.isEmpty(userToken) && appDataBeans.get(position).isLoginSeeApp()) || (CharSequenceUtils.isEmpty(userToken) && appDataBeans.get(position).getAppName().equals("标讯订阅"))) {
                            showLoginDialog(appDataBeans.get(position), true);
                            //如果是有权限的跳转
                        } else if (appDataBeans.get(position).getAppName().equals("保证金") || appDataBeans.get(position).getAppName().equals("我的开标")) {
                            // Opens only when realName and companyName are both non-empty and
                            // roleType is null or not 1. For example, a roleType of 2 opens the
                            // page, and a roleType of 1 shows the user-type dialog.
                            if (!CharSequenceUtils.isEmpty(getUserRealName())
                                    && !CharSequenceUtils.isEmpty(getUserCompanyName())
                                    && (getUserRoleType() == null || getUserRoleType() != 1)) {
                                trackAppClick(position, appDataBeans);
                                PageManager.getInstance().openUrl(ApplicationManagerActivity.this, DomainManager.getH5Url(appDataBeans.get(position).getUiRouteUrl()));
                            } else {
                                showUserTypeDialog();
                            }
                        } else {
                            // Ordinary apps open their H5 route; a "标讯订阅" tap also counts a news
                            // event under "全部应用".
                            PageManager.getInstance().openUrl(ApplicationManagerActivity.this, DomainManager.getH5Url(appDataBeans.get(position).getUiRouteUrl()));
                            trackAppClick(position, appDataBeans);
                            //标讯订阅统一
                            if (appDataBeans.get(position).getAppName().equals("标讯订阅")) {
                                UMengManager.getInstance().addNewsSuccessNumber("全部应用");
                            }
                        }
                    } else {
                        // In edit mode, a tap moves the entry out of meApps and back into the
                        // group whose title equals its groupName.
                        String group = "";
                        boolean placed = false;
                        // The loop does not stop at the first match, so every group with an equal
                        // title receives the entry and is sorted again.
                        for (int i = 0; i < moreGroups.size(); i++) {
                            if (appDataBeans.get(position).getGroupName().equals(moreGroups.get(i).getTitle())) {
                                placed = true;
                                List listApps = moreGroups.get(i).getList();
                                if (listApps != null) {
                                    listApps.add(appDataBeans.get(position));
                                } else {
                                    listApps = new ArrayList();
                                    listApps.add(appDataBeans.get(position));
                                    moreGroups.get(i).setList(listApps);
                                }
                                // Sorts in ascending order of getSort by subtraction. For example,
                                // sort values 3 and 1 give a positive result, so the entry with 1
                                // comes first.
                                Collections.sort(listApps, new Comparator() {//升序

                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        com.gardevik.appproduct.model.bean.AppDataBean p1 = (AppDataBean) o1;
                                        com.gardevik.appproduct.model.bean.AppDataBean p2 = (AppDataBean) o2;
                                        return p1.getSort() - p2.getSort();
                                    }

                                    @Override
                                    public boolean equals(Object obj) {
                                        return false;
                                    }
                                });
                            }
                            // Builds a log-only string of titles in reverse order; for example,
                            // titles A then B give "B-A-".
                            group = moreGroups.get(i).getTitle() + "-" + group;
                        }
                        Log.d("已存在的组名", "" + group);

                        // When no title equals the group name, a new group is created for the app.
                        if (!placed) {
                            ApplicationBean.DataBean groupBean = new ApplicationBean.DataBean();
                            groupBean.setTitle("" + appDataBeans.get(position).getGroupName());
                            List listApps = new ArrayList();
                            listApps.add(appDataBeans.get(position));
                            groupBean.setList(listApps);

                            // New groups go to fixed slots: index 0, 1 or 2 for these three names.
                            // A group with any other name is appended at the end.
                            if (appDataBeans.get(position).getGroupName().equals("信息服务")) {
                                // Inserting at index 1 or 2 shifts the groups already at that
                                // index and after it one place down.
                                moreGroups.add(0, groupBean);
                            } else if (appDataBeans.get(position).getGroupName().equals("交易服务")) {
                                moreGroups.add(1, groupBean);
                            } else if (appDataBeans.get(position).getGroupName().equals("其他服务")) {
                                moreGroups.add(2, groupBean);
                            } else {
                                moreGroups.add(groupBean);
                            }
                        }
                        // The entry is removed from meApps only after it has been placed in a
                        // group, so it stays in one list or the other.
                        meApps.remove(appDataBeans.get(position));

                        // Only this path can empty meApps in edit mode, so it swaps the grid for
                        // the placeholder and hides the sort text when nothing is left.
                        if (meApps.size() > 0) {
                            emptyMeLayout.setVisibility(View.GONE);
                            meNounRecycler.setVisibility(View.VISIBLE);
                            sortText.setVisibility(View.VISIBLE);
                        } else {
                            emptyMeLayout.setVisibility(View.VISIBLE);
                            meNounRecycler.setVisibility(View.GONE);
                            sortText.setVisibility(View.GONE);
                        }
                        // Both lists changed in place, so both adapters are refreshed.
                        meAdapter.notifyDataSetChanged();
                        moreAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The drag listener is attached before the adapter is set, so drags work from the first
        // layout.
        setupDragListener();
        meNounRecycler.setAdapter(meAdapter);

    }

    /**
     * 应用点击数据添加
     */
    private void trackAppClick(int position, List<AppDataBean> list) {
        // Every umengList entry whose name is contained in the tapped app's name fires its own
        // event, so one tap can send more than one event.
        for (int i = 0; i < umengList.size(); i++) {
            if (list.get(position).getAppName().contains(umengList.get(i).getApp_name())) {
                UMengManager.getInstance().addClickSuccessNumber(umengList.get(i).getUmeng_type());
            }
        }
    }

    /**
     * 创建适配器
     */
    private void setupMoreAdapter() {

        // Called only when new groups arrive. It rebuilds the adapter around moreGroups and
        // reattaches the click listener each time.
        moreNounRecycler.setLayoutManager(new LinearLayoutManager(this));
        moreAdapter = new ApplicationMoreAdpter(this, moreGroups);
        moreNounRecycler.setAdapter(moreAdapter);
        moreAdapter.setOnItemClickListener(new NounMoreAdpter.NounMoreItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder holder, List<AppDataBean> appDataBeans) {
                //防止双击操作按钮
                if (BaseFragment.isDoubleClick()) {
                    return;
                }
                Log.d("点击更多的条目", appDataBeans.get(position).getAppName());
                // Outside edit mode this follows the same rules as the my-list listener: the "更多"
                // entry, login gating, the permission check for "保证金" and "我的开标", and the extra
                // news count for "标讯订阅".
                if (!editMode) {
                    if (appDataBeans.get(position).getAppName().equals("更多")) {
                        startActivity(new Intent(ApplicationManagerActivity.this, ApplicationManagerActivity.class));
                    } else if ((CharSequenceUtils.isEmpty(userToken) && appDataBeans.get(position).isLoginSeeApp()) || (CharSequenceUtils.isEmpty(userToken) && appDataBeans.get(position).getAppName().equals("标讯订阅"))) {
                        showLoginDialog(appDataBeans.get(position), true);
                        //如果是有权限的跳转
                    } else if (appDataBeans.get(position).getAppName().equals("保证金") || appDataBeans.get(position).getAppName().equals("我的开标")) {
                        if (!CharSequenceUtils.isEmpty(getUserRealName())
                                && !CharSequenceUtils.isEmpty(getUserCompanyName())
                                && (getUserRoleType() == null || getUserRoleType() != 1)) {
                            trackAppClick(position, appDataBeans);
                            PageManager.getInstance().openUrl(ApplicationManagerActivity.this, DomainManager.getH5Url(appDataBeans.get(position).getUiRouteUrl()));
                        } else {
                            showUserTypeDialog();
                        }
                    } else {
                        PageManager.getInstance().openUrl(ApplicationManagerActivity.this, DomainManager.getH5Url(appDataBeans.get(position).getUiRouteUrl()));
                        trackAppClick(position, appDataBeans);
                        //标讯订阅统一
                        if (appDataBeans.get(position).getAppName().equals("标讯订阅")) {
                            UMengManager.getInstance().addNewsSuccessNumber("全部应用");
                        }
                    }
                } else {
                    //首页最多可添加5个
                    if (meApps.size() == 5) {
                        ToastUtils.showToastText(ApplicationManagerActivity.this, "首页最多可添加5个功能", false);
                        return;
                    }
                    // Moves the entry from its group's list into meApps. The group itself stays,
                    // even if it is now empty, and saveNounList skips empty lists.
                    meApps.add(appDataBeans.get(position));
                    appDataBeans.remove(appDataBeans.get(position));
                    if (meApps.size() > 0) {
                        emptyMeLayout.setVisibility(View.GONE);
                        meNounRecycler.setVisibility(View.VISIBLE);
                        sortText.setVisibility(View.VISIBLE);
                    }
                    meAdapter.notifyDataSetChanged();
                    moreAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * 设置拖动排序监听
     */
    private void setupDragListener() {

        // Swapping in meApps keeps the list in the order shown on screen, and that order is what
        // saveNounList sends as homeLists.
        meNounRecycler.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                Collections.swap(meApps, fromPosition, toPosition);
                meAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                // Removes the dismissed entry from meApps so that the list and the grid stay the
                // same length.
                int position = srcHolder.getAdapterPosition();
                meApps.remove(position);
                meAdapter.notifyItemRemoved(position);
            }
        });

    }

    /**
     * 弹窗提醒去登录
     */
    private void showLoginDialog(final AppDataBean bean, final boolean flag) {
        // Chooses the prompt by substring of the app name when flag is true; with flag false the
        // bean is never read, and the tip is the manage-all text.
        String tip = "登录后可进入到相应的功能页";
        if (flag) {
            if (bean.getAppName().contains("标讯订阅")) {
                //添加点击标讯订阅弹框次数
                UMengManager.getInstance().addLoginSuccessNumber("标讯订阅");
                tip = "登录后查看我的订阅信息";
            } else if (bean.getAppName().contains("保证金")) {
                tip = "登录后查看保证金信息";
                UMengManager.getInstance().addLoginSuccessNumber("保证金");
            } else if (bean.getAppName().contains("我的项目")) {
                tip = "登录后查看我的项目信息";
                UMengManager.getInstance().addLoginSuccessNumber("我的项目");
            } else if (bean.getAppName().contains("我的开标")) {
                // Besides the login counts, "我的开标" sends a click-type event whose WindowType is
                // "登录弹框", the same event key that showUserTypeDialog uses.
                UMengManager.getInstance().addLoginSuccessNumber("我的开标");
                UMengManager.getInstance().addLoginSuccessNumber("我的开标");
                final HashMap<String, String> eventTypeAndValue = new HashMap<>();
                eventTypeAndValue.put("WindowType", "登录弹框");
                UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_permission_window", eventTypeAndValue);
                tip = "登录后查看我的开标信息";
            }
        } else {
            tip = "登录后可管理全部应用";
        }

        //提示对话框
        loginDialog = new LoginCenterDialog(this, tip, new LoginCenterDialog.LoginListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                if (confirm) {

                    if (flag) {
                        pendingApp = bean;
                    }
                    PageManager.getInstance().openUrl(ApplicationManagerActivity.this, DomainManager.getH5LoginUrl());
                    overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                } else {
                    loginDialog.cancel();
                }
                loginDialog.cancel();
            }
        });
        loginDialog.show();
    }

    //如果用户的类型不匹配
    private void showUserTypeDialog() {
        // Default tip and window type. They stay in place when the real name or company name is
        // empty, and they change only when roleType is 1.
        String tip = "该功能目前仅面向已认证的法人用户及其办事员开放";

        HashMap<String, String> hashMap = new HashMap<>();
        String windowType = "用户类型弹框";
        //如果没认证过就弹一个弹框！
        if (CharSequenceUtils.isEmpty(getUserRealName())
                || CharSequenceUtils.isEmpty(getUserCompanyName())) {
            windowType = "用户类型弹框";
            tip = "该功能目前仅面向已认证的法人用户及其办事员开放";
        } else if (getUserRoleType() != null && getUserRoleType() == 1) {
            windowType = "业务角色弹框";
            tip = "该功能目前仅面向投标人开放";
        }
        hashMap.put("WindowType", windowType);
        // Every showing sends the permission-window event, with WindowType telling which of the
        // two tips was shown.
        UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_permission_window", hashMap);
        // The dialog closes on any result unless the tap counts as a double click.
        hintDialog = new HintCenterDialog(this, tip, new HintCenterDialog.HintListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                //防止双击操作按钮
                if (BaseFragment.isDoubleClick()) {
                    return;
                }
                hintDialog.cancel();
            }
        });
        hintDialog.show();
    }

    /**
     * Parses the session's user info on each call. A parse failure gives "", and fastjson's
     * getString gives null when the key is missing.
     */
    public String getUserRealName() {//获取用户真实名字
        try {
            JSONObject userObj = JSON.parseObject(UserSession.getUserInfo());
            if (userObj != null) {
                return userObj.getString("realName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the key is missing or the parse fails. The permission checks treat null as
     * allowed and only 1 as refused.
     */
    public Integer getUserRoleType() {//获取用户办事员角色（业务角色）
        try {
            JSONObject userObj = JSON.parseObject(UserSession.getUserInfo());
            if (userObj != null) {
                return userObj.getInteger("roleType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads subType from the same session JSON, and returns null on a missing key or a failed
     * parse.
     */
    public Integer getUserRole() {//获取用户角色类型
        try {
            JSONObject userObj = JSON.parseObject(UserSession.getUserInfo());
            if (userObj != null) {
                return userObj.getInteger("subType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as getUserRealName; both names must be non-empty for the restricted apps.
     */
    public String getUserCompanyName() {//获取用户公司名字
        try {
            JSONObject userObj = JSON.parseObject(UserSession.getUserInfo());
            if (userObj != null) {
                return userObj.getString("companyName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes later entries whose appName repeats an earlier one, in place, keeping the first one.
     * j runs from the end so that a removal never shifts an index still to be checked. For
     * example, [a,b,a,c,b] becomes [a,b,c]. A null or empty list is returned as it is, and an
     * exception such as a null name leaves a partly deduplicated list.
     */
    public static List removeDuplicate(List<AppDataBean> list) {
        if (list != null && list.size() > 0) {
            try {
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int j = list.size() - 1; j > i; j--) {
                        if (list.get(j).getAppName().equals(list.get(i).getAppName())) {
                            list.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}

package com.gardevik.appproduct.frament;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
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
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfig;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.ScreenUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.widget.corner.ObservableScrollView;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.recyclerview.page.PageSnapHelper;
import cn.talrolor.lib.widget.recyclerview.page.PagerGridLayoutManager;
import cn.talrolor.lib.widget.recyclerview.page.PagerUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.talrolor.lib.widget.viewpage.INAToRightViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.liangmutian.randomtextviewlibrary.RandomTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardevik.appproduct.activity.MsgActivity;
import com.gardevik.appproduct.adapter.BidAdpter;
import com.gardevik.appproduct.adapter.NewsAdpter;
import com.gardevik.appproduct.adapter.SearchAdpter;
import com.gardevik.appproduct.adapter.TodayBidAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.viewpage.NewListFragment;
import com.gardevik.appproduct.frament.viewpage.TitledFragmentAdapter;
import com.gardevik.appproduct.frament.viewpage.WinListFragment;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.GpsBean;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.appproduct.model.bean.MvpNetBodyBean;
import com.gardevik.appproduct.model.bean.OpenBidBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.hyzmvp.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 首页fragment
 */
@SuppressLint("ValidFragment")
public class MvpHomeFrament extends BaseFragment implements View.OnClickListener {

    private RandomTextView msgNumberText;
    private TextView unreadText;
    private LoadingView loadingView;
    /******
     * 顶部
     */
    private LinearLayout topLayout;

    /******
     * 定位和搜索栏部分
     */
    private ImageView msgIcon;
    private ImageView qrcodeIcon;
    private ImageView gpsIcon;
    private TextView gpsText;


    /******
     * 搜索样式一
     */
    private LinearLayout searchLayout;
    private TextView hotSearchText;


    /******
     * 搜索样式二
     */
    private LinearLayout searchTopLayout;
    private SwipeRecyclerView functionRecycler;
    private RecyclerView searchRecyclerView;
    private TextView topTitleText;
    private LinearLayout businessShowLayout;
    ///标讯菜单adpter
    private NewsAdpter newsAdapter;


    /******
     * 今日开标部分
     */
    private LinearLayout todayBidShowLayout;
    private TextView todayBidNumText;
    private RelativeLayout todayBidLayout;
    private RecyclerView todayBidRecycler;
    private LinearLayout todayBidIndicator;
    private TextView bidMoreText;
    private TodayBidAdpter todayBidAdapter;
    private int todayBidPageCount;

    private BidAdpter bidAdapter;
    private ObservableScrollView scrollView;
    private LinearLayout scrollHeightLayout;

    private LinearLayout stampLayout;
    private LinearLayout caLayout;
    private BlodTextview appNameText;

    /******
     * 切换部分
     */
    private SlidingTabLayout tabLayout;
    private SlidingTabLayout topTabLayout;
    public static INAToRightViewPager2 viewPager;
    private int topLayoutHeight;
    private int tabLayoutHeight;
    private String userToken;
    private String pendingUrl;
    private LoginCenterDialog loginDialog;
    int currentPosition;
    TitledFragmentAdapter pagerAdapter;

    private boolean topBarPinned = false;
    boolean autoToggle = true;
    private int[] badgeOffsets = new int[6];
    //菜单item列表
    List<MineBean> menuItems = new ArrayList<>();
    private List<ImageView> imageViewCache = new ArrayList<>();
    private List<ImageView> indicatorDots = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mvp_home;
    }

    /***
     * 滑动后展示的上部布局
     */
    LinearLayout scrolledHeaderLayout;
    LinearLayout normalHeaderLayout;

    @SuppressLint("ValidFragment")
    public MvpHomeFrament(LinearLayout scrolledHeaderLayout, LinearLayout normalHeaderLayout) {
        try {
            this.scrolledHeaderLayout = scrolledHeaderLayout;
            this.normalHeaderLayout = normalHeaderLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initView(View view) {

        topBarPinned = false;
        EventBus.getDefault().register(this);
        loadingView = (LoadingView) view.findViewById(R.id.lib_webview_component_fragment_loading);
        loadingView.setVisibility(View.VISIBLE);

        scrollView = (ObservableScrollView) view.findViewById(cn.talrolor.lib.util.R.id.scroll);
        //今日开标
        todayBidShowLayout = (LinearLayout) view.findViewById(R.id.home_today_bid_is_show_rl);
        //标讯、政策
        businessShowLayout = (LinearLayout) view.findViewById(R.id.home_business_is_show_rl);
        unreadText = (TextView) view.findViewById(R.id.home_unread_tv);
        gpsIcon = (ImageView) view.findViewById(R.id.gps_icon);
        msgIcon = (ImageView) view.findViewById(R.id.home_msg);
        msgIcon.setOnClickListener(this);
        gpsIcon.setOnClickListener(this);
        gpsText = (TextView) view.findViewById(R.id.app_home_gps_tv);
        gpsText.setOnClickListener(this);
        qrcodeIcon = (ImageView) view.findViewById(R.id.home_qrcode);
        qrcodeIcon.setOnClickListener(this);

        stampLayout = (LinearLayout) view.findViewById(R.id.app_home_business_stamp_ll);
        caLayout = (LinearLayout) view.findViewById(R.id.app_home_business_ca_ll);
        //控制滑动下拉的参数
        scrollHeightLayout = (LinearLayout) view.findViewById(R.id.scroll_height_ll);


        //今日开标布局
        todayBidIndicator = (LinearLayout) view.findViewById(R.id.mTodayBid_indicatorView);
        todayBidRecycler = (RecyclerView) view.findViewById(R.id.today_bid_rv);

        //今日开标信息
        todayBidNumText = (TextView) view.findViewById(R.id.home_today_bid_num_tv);
        //今日已经开标渲染的布局
        todayBidLayout = (RelativeLayout) view.findViewById(R.id.today_bid_ll);
        //标讯列表快速检察更多
        bidMoreText = (TextView) view.findViewById(R.id.app_bid_more_tv);
        bidMoreText.setOnClickListener(this);


        Drawable right = getResources().getDrawable(R.drawable.app_bid_right_icon);
        right.setBounds(0, 2, right.getMinimumWidth(), right.getMinimumHeight());
        bidMoreText.setCompoundDrawables(null, null, right, null);

        new PageSnapHelper().attachToRecyclerView(todayBidRecycler);
        todayBidRecycler.setNestedScrollingEnabled(false);

        caLayout.setOnClickListener(this);
        stampLayout.setOnClickListener(this);

        appNameText = (BlodTextview) view.findViewById(R.id.app_home_app_name);
        appNameText.setOnClickListener(this);
        msgNumberText = (RandomTextView) view.findViewById(R.id.app_home_msg_number_tv);
        msgNumberText.setOnClickListener(this);

        searchLayout = (LinearLayout) view.findViewById(R.id.app_home_search_ll);
        searchLayout.setOnClickListener(this);
        hotSearchText = (TextView) view.findViewById(R.id.app_hot_search_tv);
        hotSearchText.setOnClickListener(this);
        functionRecycler = (SwipeRecyclerView) view.findViewById(R.id.app_home_function_rv);

        topTitleText = (TextView) view.findViewById(R.id.app_home_top_tv);
        searchRecyclerView = (RecyclerView) view.findViewById(R.id.app_mvp_home_search_rv);

        searchTopLayout = (LinearLayout) view.findViewById(R.id.app_home_search_top_ll);
        searchTopLayout.setOnClickListener(this);
        //设置顶部二个布局的高度
        topLayout = (LinearLayout) view.findViewById(R.id.app_home_top_ll);

        /**
         * 控制Tablayout
         */
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.app_home_tab);
        topTabLayout = (SlidingTabLayout) view.findViewById(R.id.app_home_top_tab);
        viewPager = (INAToRightViewPager2) view.findViewById(R.id.app_home_vp);

        bindScrollListeners();

        //处理二维码扫描
        if (EnvConfig.isDebugStatus()) {
            qrcodeIcon.setVisibility(View.VISIBLE);
        } else {
            qrcodeIcon.setVisibility(View.GONE);
        }

        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 1500L);
    }

    /**
     * 是否自动切换topbar,false:手动切换
     *
     * @param auto boolean
     */
    public void setAutoToggle(boolean auto) {
        autoToggle = auto;
    }

    /**
     * 根据滑动的数据切换头部菜单
     *
     * @param head boolean
     */
    public void refreshHeader(boolean head) {
        if (topBarPinned) {
            normalHeaderLayout.setVisibility(View.GONE);
            scrolledHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            normalHeaderLayout.setVisibility(View.VISIBLE);
            scrolledHeaderLayout.setVisibility(View.GONE);
        }
        //刷新头部今日新增
        loadTodayNewCount();
    }

    /**
     * 显示归属地
     */
    public void showGpsCity(int code, String locationCity) {
        if (gpsText != null) {
            String cityText = PrefsUtil.getString(getActivity(), "city", "");
            Log.d("定位已储存的城市", "已存城市：" + cityText);
            if (CharSequenceUtils.isEmpty(cityText)) {
                gpsText.setText(locationCity);
                PrefsUtil.putString(AppContext.getContext(), "gps_city", locationCity);
                if (code == 0) {
                    EventBus.getDefault().post(new GpsBean());
                }
            } else {
                gpsText.setText(cityText);
            }
        }
    }

    /***
     * 更新未读消息数量
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent event) {
        LOG.info(LogModule.HOME, "首页消息接口数据[%s]", ":" + event.toString());
        if (unreadText != null) {
            try {
                if (CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
                    unreadText.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(getActivity());
                    return;
                }
                int unReadCount = event.getUnReadCount();
                if (unReadCount > 0) {
                    unreadText.setVisibility(View.VISIBLE);
                    unreadText.setText("" + unReadCount);
                    ShortcutBadger.applyCount(getActivity(), event.getUnReadCount());
                } else {
                    unreadText.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadData() {
        userToken = UserSession.getAuthToken();
        setupViewPager();
        loadTodayNewCount();
        initMenu();
        initSearchList();
        loadTodayOpenBids();
    }

    @Override
    public void onResume() {
        super.onResume();
        userToken = UserSession.getAuthToken();
        userToken = UserSession.getAuthToken();
        if (!CharSequenceUtils.isEmpty(pendingUrl) && !CharSequenceUtils.isEmpty(userToken)) {
            if (pendingUrl.equals(DomainManager.getH5Url("msg"))) {
                pendingUrl = "";
                startActivity(new Intent(getActivity(), MsgActivity.class));
                return;
            } else if (pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_STAMP_DEAL))) {

                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(AppConstant.PATH_STAMP_DEAL));
                pendingUrl = "";
                return;

            } else if (pendingUrl.equals(DomainManager.getH5Url(AppConstant.PATH_CA_DEAL))) {
                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(AppConstant.PATH_CA_DEAL));
                pendingUrl = "";
                return;
            } else {
                PageManager.getInstance().openPage(getActivity(), pendingUrl);
                pendingUrl = "";
            }
        } else {
            pendingUrl = "";
        }
        loadTodayNewCount();
        showGpsCity(2, "全国");
        loadTodayOpenBids();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //每日开标菜单
            case R.id.app_bid_more_tv:
                PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(AppConstant.PATH_HALL));
                break;

            //扫一扫
            case R.id.home_qrcode:
                UMengManager.getInstance().addClickSuccessNumber("btn_scan");
                PermissionHelper.requestCameraPermission(getActivity(), new PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        super.onResult(success);
                        LOG.info(LogModule.QRCODE_SCAN, "success: [%s]", success);
                        if (success) {
                            Intent intent = new Intent(MvpHomeFrament.this.getActivity(), QRCodeScanActivity.class);
                            intent.putExtra("finishClosingPage", true);
                            MvpHomeFrament.this.getActivity().startActivity(intent);
                        }
                    }
                });
                break;

            case R.id.home_msg:
                startActivity(new Intent(getActivity(), MsgActivity.class));
                break;

            //办理CA证书
            case R.id.app_home_business_ca_ll:
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("SourcePage", "首页");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_CA", hashMap);
                openAfterLogin("登录后办理移动证书", AppConstant.PATH_CA_DEAL, "ca");
                break;
            //电子印章制作
            case R.id.app_home_business_stamp_ll:
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("SourcePage", "首页");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_seal_making", hashMap2);
                openAfterLogin("登录后申请电子印章", AppConstant.PATH_STAMP, "stamp");
                break;
            case R.id.app_home_gps_tv:
                openH5Page(AppConstant.PATH_AREA);
                break;

            //搜索左侧搜索框
            case R.id.app_home_search_ll:
                openH5Page(AppConstant.PATH_SEARCH);
                break;

            //搜索右侧搜索框
            case R.id.app_home_search_top_ll:
                openH5Page(AppConstant.PATH_SEARCH);
                break;
        }
    }

    /**
     * 获取今日新增
     */
    private void loadTodayNewCount() {
        try {
            MvpNetBodyBean bean = new MvpNetBodyBean();
            List<String> ann = new ArrayList<>();
            ann.add("1");
            bean.setAnnouncementType(ann);
            List<String> provinceCodes = new ArrayList<>();
            List<String> cityCodes = new ArrayList<>();
            String cityJson = PrefsUtil.getString(getActivity(), "cityJson", "");
            if (CharSequenceUtils.isEmpty(cityJson)) {
                //默认是全国
                provinceCodes.add("000000");

            } else {
                GpsBean gpsBean = JsonUtils.parseObject(cityJson, GpsBean.class);
                //首页省份
                if ((gpsBean.getCityName() != null) && gpsBean.getCityName().equals("全国")) {
                    provinceCodes.add("000000");
                } else {
                    List<GpsBean.SelectCityBean> siveSelectCityBean = gpsBean.getSelectCity();
                    if ((siveSelectCityBean != null) && (siveSelectCityBean.size() > 0)) {
                        for (int i = 0; i < siveSelectCityBean.size(); i++) {
                            cityCodes.add(siveSelectCityBean.get(i).getCityCode());
                        }
                    } else {
                        provinceCodes.add("000000");
                    }
                }
            }
            //默认是当日数据
            bean.setTimeScope("1");
            bean.setProvinceCode(provinceCodes);
            bean.setCityCode(cityCodes);
            String json = JsonUtils.toJson(bean);
            Log.d("首页新增数量获取路径", "::" + json);
            RequestBody body = RequestBody.create(BodyFormat.JSON, json);
            new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEGETSTANDARDCOUNT))
                    .method(HttpMethod.HttpPost).body(body).showLoading(true).tag("getTenderList").setCache(true)
                    .callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);
                            if (!response.isSuccess() || response == null) {
                                resetNewCount();
                                return;
                            }
                            try {
                                Log.d("首页新增数量返回数据", response.body);
                                JSONObject obj = JSON.parseObject(response.body);
                                if (obj != null) {
                                    if (obj.getBooleanValue("success")) {
                                        Integer data = obj.getInteger("data");
                                        badgeOffsets[0] = 9;
                                        badgeOffsets[1] = 11;
                                        badgeOffsets[2] = 12;
                                        badgeOffsets[3] = 13;
                                        badgeOffsets[4] = 14;
                                        badgeOffsets[5] = 15;
                                        msgNumberText.setPianyilian(badgeOffsets);
                                        msgNumberText.setText("" + data);
                                        msgNumberText.start();
                                    } else {
                                        resetNewCount();
                                    }

                                } else {
                                    resetNewCount();
                                }
                            } catch (Exception e) {
                                resetNewCount();
                                ToastUtils.showToastText(MvpHomeFrament.this.getActivity(), "获取今日新增接口报错", false);
                            }
                        }
                    }).build().execute();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastText(getActivity(), "获取今日新增接口报错", false);
        }
    }

    /*****
     * 清除用户新增数量
     */
    private void resetNewCount() {
        badgeOffsets[0] = 8;
        msgNumberText.setPianyilian(badgeOffsets);
        msgNumberText.setText("0");
        msgNumberText.start();
    }

    private void openH5Page(String url) {
        LOG.info(LogModule.HOME, "首页跳转路径[%s]", url);
        PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(url));
    }

    private void setupViewPager() {
        //设置标
        List<String> titles = new ArrayList<>();
        titles.add("最新招标");
        titles.add("最新中标");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new NewListFragment());
        fragments.add(new WinListFragment());
        pagerAdapter = new TitledFragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentPage(0);
        viewPager.setCurrentPage(1);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        topTabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                Log.d("滑动切换", position + ":");
                switchPage(pagerAdapter, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentPosition = position;
                Log.d("中部切换", position + ":");
                switchPage(pagerAdapter, position);
            }

            @Override
            public void onTabReselect(int position) {


            }
        });

        topTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentPosition = position;
                Log.d("顶部切换", position + ":");
                switchPage(pagerAdapter, position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void switchPage(TitledFragmentAdapter adapter, int position) {
        viewPager.setCurrentPage(position);
        if (position == 0) {
            ((NewListFragment) adapter.getItem(0)).refreshData(true);
        } else {
            ((WinListFragment) adapter.getItem(1)).refreshData(true);
        }


        //处理二级头部切换到其它页面
        if (topBarPinned) {
            scrollToOffset(scrollHeightLayout.getHeight() - searchTopLayout.getHeight() + 20);
        }

    }

    private void initMenu() {
        menuItems.add(new MineBean("建设工程", R.drawable.app_home_js_icon, AppConstant.PATH_BX));
        menuItems.add(new MineBean("物资采购", R.drawable.app_home_cg_icon, AppConstant.PATH_BX));
        menuItems.add(new MineBean("土地招拍挂", R.drawable.app_home_td_icon, AppConstant.PATH_BX));
        menuItems.add(new MineBean("其它", R.drawable.app_home_more_icon, AppConstant.PATH_BX));

        initFunctionGrid();
    }

    private void initSearchList() {
        //设置菜单
        List<String> beans = new ArrayList<>();
        beans.add("市政");
        beans.add("房建");
        beans.add("电力");
        beans.add("水利");
        beans.add("学校");
        beans.add("建材");
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchRecyclerView.setLayoutManager(manager);
        SearchAdpter adapter = new SearchAdpter(getActivity(), beans);
        searchRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchAdpter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SearchAdpter.BidHolder viewHloder, List<String> dataList) {
                openH5Page(AppConstant.PATH_HOT_SEARCH + dataList.get(position));
            }
        });

    }

    private void initFunctionGrid() {
        functionRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        newsAdapter = new NewsAdpter(getActivity(), menuItems, functionRecycler);
        functionRecycler.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new NewsAdpter.NewsItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NewsAdpter.NounHolder viewHloder, List<MineBean> dataList) {
                if (isDoubleClick()) {
                    return;
                }
                openH5Page(dataList.get(position).getType() + dataList.get(position).getTitle());
            }
        });
    }

    /**
     * 绑定滚动监听
     */
    private void bindScrollListeners() {
        //返回顶部
        if (scrolledHeaderLayout != null) {
            scrolledHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayoutHeight = topLayout.getHeight();
            }
        });
        //获取tab高度
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabLayoutHeight = tabLayout.getHeight();
            }
        });
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                //处理topbar
                if (y > searchLayout.getY()) {
                    searchTopLayout.setVisibility(View.VISIBLE);
                } else {
                    searchTopLayout.setVisibility(View.GONE);
                }

                //处理第二个位置
                if (y > scrollHeightLayout.getHeight() - searchTopLayout.getHeight()) {
                    topTabLayout.setVisibility(View.VISIBLE);
                    topTitleText.setVisibility(View.VISIBLE);
                    if (autoToggle) {
                        normalHeaderLayout.setVisibility(View.GONE);
                        scrolledHeaderLayout.setVisibility(View.VISIBLE);
                    }
                    topBarPinned = true;
                } else {
                    topTitleText.setVisibility(View.GONE);
                    topTabLayout.setVisibility(View.GONE);
                    if (autoToggle) {
                        normalHeaderLayout.setVisibility(View.VISIBLE);
                        scrolledHeaderLayout.setVisibility(View.GONE);
                    }
                    topBarPinned = false;
                }

            }
        });
    }

    /**
     * 将页面滚到顶部
     */
    public void scrollToTop() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(33);
            }
        });
    }


    public void scrollToOffset(int offset) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, offset);
            }
        });
    }

    /**
     * 获取首页今日开标
     */
    private void loadTodayOpenBids() {
        if (CharSequenceUtils.isEmpty(userToken) || (userToken == null)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    todayBidShowLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEOPENBID))
                .method(HttpMethod.HttpGet)
                .body(RequestBody.create(BodyFormat.JSON, "")).tag("getNewsCarousels").setCache(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            todayBidShowLayout.setVisibility(View.VISIBLE);
                            Log.d("今日开标提醒返回数据", response.body);
                            if (!response.isSuccess() || response == null) {
                                todayBidLayout.setVisibility(View.GONE);
                                todayBidNumText.setText("  今日开标 ");
                                bidMoreText.setText("您没有今日要开标的项目");
                                return;
                            }
                            OpenBidBean openBidBean = JsonUtils.parseObject(response.body, OpenBidBean.class);
                            if ((openBidBean != null) && (openBidBean.getData() != null) && openBidBean.getData().size() != 0) {
                                List<OpenBidBean.DataBean.ListBean> list = new ArrayList<>();
                                for (int i = 0; i < openBidBean.getData().size(); i++) {
                                    list.add(openBidBean.getData().get(i).getList().get(0));
                                }
                                Collections.sort(list, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        OpenBidBean.DataBean.ListBean b1 = (OpenBidBean.DataBean.ListBean) o1;
                                        OpenBidBean.DataBean.ListBean b2 = (OpenBidBean.DataBean.ListBean) o2;
                                        return b1.getOpenbidTime().compareTo(b2.getOpenbidTime());
                                    }
                                });
                                Log.d("获取时间", JsonUtils.toJson(list));
                                todayBidLayout.setVisibility(View.VISIBLE);
                                todayBidNumText.setText("  今日开标 " + openBidBean.getData().size());
                                bidMoreText.setText("更多");
                                //向RecyclerView填充数据
                                showTodayBids(list);
                                return;
                            } else {
                                todayBidLayout.setVisibility(View.GONE);
                                todayBidNumText.setText("  今日开标 ");
                                bidMoreText.setText("您没有今日要开标的项目");
                            }

                        } catch (Exception e) {
                            Log.d("报错", "今日开标");
                        }
                        todayBidLayout.setVisibility(View.GONE);
                        todayBidNumText.setText("  今日开标 ");
                        bidMoreText.setText("您没有今日要开标的项目");
                    }
                }).build().execute();
    }

    /**
     * 添加今日开标
     */
    private void showTodayBids(List<OpenBidBean.DataBean.ListBean> list) {
        if (list.size() > 10) {
            list = list.subList(0, 10);
        }
        todayBidAdapter = new TodayBidAdpter(getActivity(), list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        todayBidRecycler.setLayoutManager(manager);

        todayBidPageCount = list.size() / 3;
        if ((list.size() % 3) != 0) {
            todayBidPageCount = todayBidPageCount + 1;
        }
        if (list.size() > 3) {
            RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) todayBidRecycler.getLayoutParams();
            startParams.height = ScreenUtils.dpToPx(240.0F);
            todayBidRecycler.setLayoutParams(startParams);
            PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(3, 1, 1);
            todayBidRecycler.setLayoutManager(pagerGridLayoutManager);

            pagerGridLayoutManager.setPageChangeListener(new PagerGridLayoutManager.PageChangeListener() {
                @Override
                public void onPageStart(int scrollStatus) {
                    Log.d("滑动页面", scrollStatus + "::");
                }

                @Override
                public void onPageSelected(int selected) {
                    Log.d("开标滑动页面", selected + "::" + todayBidPageCount);
                    Resources res = MvpHomeFrament.this.getActivity().getResources();
                    for (int i = 0; i < todayBidPageCount; i++) {
                        indicatorDots.get(i).setImageDrawable((i == selected) ? res.getDrawable(R.drawable.app_bid_banner_point_check) : res.getDrawable(R.drawable.app_bid_banner_point_no_check));
                        indicatorDots.get(i).setSelected((i == selected));
                    }
                }
            });
            PagerUtils.setFlingSpeed(50.0F);
            //设置滑动效果
            PagerUtils.setScrollDuration(1000);
            //设置是否可滑动（可滑动&不可滑动）
            pagerGridLayoutManager.setScrollEnabled(false);

            indicatorDots.clear();
            todayBidIndicator.removeAllViews();
            Resources res = getActivity().getResources();
            for (int i = 0; i < todayBidPageCount; i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageDrawable((i == 0) ? res.getDrawable(R.drawable.app_bid_banner_point_check) : res.getDrawable(R.drawable.app_bid_banner_point_no_check));

                int pd = ScreenUtils.dip2px(getActivity(), 2.0F);
                imageView.setPadding(pd, pd, pd, pd);
                indicatorDots.add(imageView);
                todayBidIndicator.addView(imageView);
            }
        }

        todayBidRecycler.setAdapter(todayBidAdapter);
        if (todayBidPageCount <= 1) {
            todayBidIndicator.setVisibility(View.GONE);
        } else {
            todayBidIndicator.setVisibility(View.VISIBLE);
        }
    }

    public static List removeDuplicateApps(List<AppDataBean> applist) {
        if ((applist != null) && (applist.size() > 0)) {
            try {
                for (int i = 0; i < applist.size() - 1; i++) {
                    for (int j = applist.size() - 1; j > i; j--) {
                        if (applist.get(j).getAppName().equals(applist.get(i).getAppName())) {
                            applist.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    private void openAfterLogin(String loginTypeName, String openH5Url, String page) {
        if (CharSequenceUtils.isEmpty(UserSession.getAuthToken())) {
            if (page.equals("ca")) {
                UMengManager.getInstance().addLoginSuccessNumber("移动证书办理");
            } else if (page.equals("msg")) {
                UMengManager.getInstance().addLoginSuccessNumber("消息");
            } else {
                UMengManager.getInstance().addLoginSuccessNumber("电子印章制作");
            }
            this.loginDialog = new LoginCenterDialog(getActivity(), loginTypeName, new LoginCenterDialog.LoginListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirmed) {
                    if (isRapidClick()) {
                        return;
                    }
                    if (confirmed) {
                        pendingUrl = DomainManager.getH5Url(openH5Url);
                        HomeActivity.currentTabType = TabType.HOME;
                        PageManager.getInstance().openPage(MvpHomeFrament.this.getActivity(), DomainManager.getH5LoginUrl());
                        MvpHomeFrament.this.getActivity().overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                    } else {
                        loginDialog.cancel();
                    }
                    loginDialog.cancel();
                }
            });
            this.loginDialog.show();
        } else if (page.equals("stamp")) {
            PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(openH5Url));
        } else if (page.equals("msg")) {
            startActivity(new Intent(getActivity(), MsgActivity.class));
        } else {
            PageManager.getInstance().openPage(getActivity(), DomainManager.getH5Url(AppConstant.PATH_CA));
        }
    }

    private void showAppLoginDialog(AppDataBean bean) {
        String loginMessage = "登录后可进入到相应的功能页";
        if (bean.getAppName().contains("标讯订阅")) {
            UMengManager.getInstance().addLoginSuccessNumber("标讯订阅");
            loginMessage = "登录后查看我的订阅信息";
        } else if (bean.getAppName().contains("保证金")) {
            UMengManager.getInstance().addLoginSuccessNumber("保证金");
            loginMessage = "登录后查看保证金信息";
        } else if (bean.getAppName().contains("我的项目")) {
            UMengManager.getInstance().addLoginSuccessNumber("我的项目");
            loginMessage = "登录后查看我的项目信息";
        } else if (bean.getAppName().contains("我的开标")) {
            UMengManager.getInstance().addLoginSuccessNumber("我的开标");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("WindowType", "登录弹框");
            UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_permission_window", hashMap);
            loginMessage = "登录后查看我的开标信息";
        }
        this.loginDialog = new LoginCenterDialog(getActivity(), loginMessage, new LoginCenterDialog.LoginListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirmed) {
                if (isDoubleClick()) {
                    return;
                }
                if (confirmed) {
                    pendingUrl = DomainManager.getH5Url(bean.getUiRouteUrl());
                    PageManager.getInstance().openPage(MvpHomeFrament.this.getActivity(), DomainManager.getH5LoginUrl());
                    MvpHomeFrament.this.getActivity().overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                } else {
                    loginDialog.cancel();
                }
                loginDialog.cancel();
            }
        });
        this.loginDialog.show();
    }

}

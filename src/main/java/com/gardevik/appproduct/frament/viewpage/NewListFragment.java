/*
 * Shows a paged list of records of announcement type "1" at slot 0 of the shared home pager.
 * initView wires the refresh layout, load-more and EventBus. loadData restarts from page 1, and
 * load-more asks for pageNum + 1. loadPage builds a POST body from the saved area preferences on a
 * worker thread. Its callback drops replies from an older loadData or for a page already taken,
 * then bindData appends to the single dataList and hands the view to the pager again. loadSeq and
 * pageNum are the state shared between the UI calls and the callbacks.
 */
package com.gardevik.appproduct.frament.viewpage;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.storage.PrefsCache;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.adapter.HomeBidAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.frament.MvpHomeFrament;
import com.gardevik.appproduct.model.bean.GpsBean;
import com.gardevik.appproduct.model.bean.MvpHomeListBean;
import com.gardevik.appproduct.model.bean.MvpNetBodyBean;
import com.gardevik.appproduct.model.view.MClassicsFooter;
import com.gardevik.appproduct.model.view.MyClassicsHeader;
import com.gardevik.appproduct.model.view.MySmartRefreshLayout;
import com.gardevik.hyzmvp.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class NewListFragment extends BaseFragment {

    /**
     * The view last passed to initView; bindData gives it to the pager again after every accepted
     * page.
     */
    View contentView;
    private SwipeRecyclerView recyclerView;
    private HomeBidAdpter adapter;
    private RelativeLayout fragmentLayout;
    private MySmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    /**
     * Last page accepted into dataList, not the last page requested: load-more asks for pageNum +
     * 1, and the callback sets it only when the page is taken.
     */
    private int pageNum = 1;
    private boolean refreshing = false;
    /**
     * Bumped by each loadData and captured by each loadPage, so a reply whose captured value no
     * longer matches is ignored. It is volatile so that a write on one thread is seen by a
     * callback on another.
     */
    private volatile int loadSeq = 0;
    /**
     * Created once per view. Each successful reply sets its no-more-data flag from whether the
     * page was empty, and this happens before the page check runs.
     */
    MClassicsFooter footer;

    /**
     * The same list instance is handed to the adapter of each view. loadData clears it, and each
     * successful page is appended.
     */
    List<MvpHomeListBean.DataBeanX.DataBean> dataList = new ArrayList<>();


    /**
     * EventBus handler for an area change. The payload is only logged: the request body is rebuilt
     * from the preferences at load time, so this event only triggers the reload.
     */
    @Subscribe
    public void onReceiveGpsEvent(GpsBean gpsBean) {
        LOG.info(LogModule.HOME, "定位招标修改地区刷新 [%s]", ":" + JsonUtils.toJson(gpsBean));
        try {
            // Refreshes only while getUserVisibleHint() is true; any exception from the refresh is printed and
            // dropped.
            if (getUserVisibleHint()) {
                refreshData(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts until the fragment is destroyed, not just until its view goes, so
        // events can arrive while the fragment has no current view.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void initView(View view) {
        // The guard is needed because initView can run once per created view while registration
        // lasts until onDestroy, and EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Cleared so that bindData builds a new adapter and layout manager for this view's
        // RecyclerView instead of notifying an adapter bound to an older view.
        adapter = null;
        contentView = view;
        // Passes the new view to the shared pager at slot 0; bindData repeats this after each
        // accepted page.
        MvpHomeFrament.viewPager.addPageView(view, 0);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.app_news_rv);
        refreshLayout = (MySmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        fragmentLayout = (RelativeLayout) view.findViewById(R.id.frament_rl);
        emptyLayout = (LinearLayout) view.findViewById(R.id.list_null_ll);
        refreshLayout.autoRefresh(100);


        refreshLayout.setDragRate(1.0f);//显示下拉高度/手指真实下拉高度=阻尼效果
        refreshLayout.setReboundDuration(300);//回弹动画时长（毫秒）
        refreshLayout.setHeaderHeight(50.0f);//Header标准高度（显示下拉高度>=标准高度 触发刷新）
        refreshLayout.setHeaderMaxDragRate(1.0f);//最大显示下拉高度/Header标准高度
        refreshLayout.setHeaderTriggerRate(0.1f);//触发刷新距离 与 Header 标准高度
        refreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容

        refreshLayout.setEnableHeaderTranslationContent(true);//是否下拉Header的时候向下平移列表或者内容
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);//是否在列表不满一页时候开启上拉加载功能


        footer = new MClassicsFooter(getActivity());
        refreshLayout.setRefreshHeader(new MyClassicsHeader(getActivity()));//设置 Header 为我自定义的Header
        refreshLayout.setRefreshFooter(footer);//设置 Footer
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setNoMoreData(true);//设置没有更多数据


        // A pull-down restarts from page 1. finishRefresh(300) closes the header after 300 ms
        // without waiting for the request, which completes on its own.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.d("列表刷新", "加载");
                loadData();
                refreshLayout.finishRefresh(300);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.d("列表加载", "加载");
                // pageNum advances when the next page loads; loadData resets it to 1.
                loadPage(pageNum + 1);
                refreshLayout.finishLoadMore(300);
            }
        });

        // A second loadData runs 1100 ms after setup. Its loadSeq bump makes the callback ignore
        // any reply to a load started earlier.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1100);
    }


    /**
     * When refresh is true, the header animation is also played after 100 ms; loadData runs
     * directly in both cases.
     */
    public void refreshData(boolean refresh) {
        if (refresh) {
            refreshLayout.autoRefresh(100);
        }
        loadData();
    }


    /**
     * 获取远程数据
     */
    @Override
    public void loadData() {

        refreshing = true;
        // The seq bump comes before the list is cleared and page 1 is sent. Replies still in
        // flight for the old list are therefore discarded instead of appended to the new one.
        loadSeq++;
        pageNum = 1;
        dataList.clear();
        if (adapter != null) {
            // Notified right after clearing, so the RecyclerView does not keep showing rows of a
            // list that is now empty.
            adapter.notifyDataSetChanged();
        }
        loadPage(pageNum);

    }


    /**
     * page 页码
     */
    private void loadPage(int page) {
        // Captured on the calling thread before the worker runs, so it names the loadData that
        // asked for this page.
        final int seq = loadSeq;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is sent once getActivity() is null or finishing.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;

                    // Example body for page 2 with an all-area choice: pageNum 2, pageSize 20,
                    // sortBy DESC, announcementType ["1"], provinceCode ["000000"], cityCode []
                    // and timeScope "5".
                    final MvpNetBodyBean body = new MvpNetBodyBean();
                    body.setPageNum(page);
                    body.setPageSize(20);
                    body.setSortBy("DESC");
                    ArrayList<String> typeList = new ArrayList<>();
                    typeList.add("1");//公告类型
                    body.setAnnouncementType(typeList);
                    ArrayList<String> provinceList = new ArrayList<>();
                    ArrayList<String> cityList = new ArrayList<>();
                    // A saved cityJson takes precedence. Without one, the located gps_city name is
                    // matched against the cached cityList.
                    String bean_ch = PrefsUtil.getString(getActivity(), "cityJson", "");
                    if (CharSequenceUtils.isEmpty(bean_ch)) {
                        //先判断定位情况
                        final String cityName = PrefsUtil.getString(getActivity(), "gps_city", "");
                        // No located city, or the value 全国, sends provinceCode "000000" with an
                        // empty cityCode.
                        if (CharSequenceUtils.isEmpty(cityName) || cityName.equals("全国")) {
                            provinceList.add("000000");
                        } else {
                            String cityList_ch = PrefsCache.getString(AppContext.getContext(), "cityList", "");
                            if (CharSequenceUtils.isEmpty(cityList_ch)) {
                                provinceList.add("000000");
                            } else {
                                final JSONObject json = JSON.parseObject(cityList_ch);
                                if (null != json) {
                                    final JSONArray data = json.getJSONArray("data");
                                    // Walks every province in data and every city in its cities. A
                                    // city matches when the located name contains its shortName;
                                    // for example, 杭州市 contains 杭州, so that cityCode is added. If
                                    // nothing matches, both lists stay empty.
                                    for (int position = 0; position < data.size(); position++) {
                                        Log.d("当前省下的市信息", data.getString(position));
                                        JSONArray cities = data.getJSONObject(position).getJSONArray("cities");
                                        for (int i = 0; i < cities.size(); i++) {
                                            String shortName = cities.getJSONObject(i).getString("shortName");
                                            String cityCode = cities.getJSONObject(i).getString("cityCode");
                                            if (cityName.contains(shortName)) {
                                                cityList.add(cityCode);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // If cityJson does not parse to a GpsBean, both lists stay empty.
                        // Otherwise, 全国 or an empty selection gives provinceCode "000000", and
                        // each selected city adds its cityCode.
                        GpsBean gpsBean = JsonUtils.parseObject(bean_ch, GpsBean.class);
                        if (null != gpsBean) {
                            if (null != gpsBean.getCityName() && gpsBean.getCityName().equals("全国")) {
                                provinceList.add("000000");
                            } else {
                                List<GpsBean.SelectCityBean> selectCity = gpsBean.getSelectCity();
                                if (selectCity != null && selectCity.size() > 0) {
                                    for (int i = 0; i < selectCity.size(); i++) {
                                        cityList.add(selectCity.get(i).getCityCode());
                                    }
                                } else {
                                    provinceList.add("000000");
                                }
                            }
                        }
                    }
                    body.setCityCode(cityList);
                    body.setProvinceCode(provinceList);
                    body.setTimeScope("5");
                    String json = JsonUtils.toJson(body);
                    Log.d("首页招标获取路径", "::" + json);


                    // The callback checks in order: a stale seq, HTTP success, body success and
                    // then the page number.
                    new HttpRequest.HttpRequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEGETSTANDARDTABLE))
                            .method(HttpMethod.HttpPost)
                            .body(RequestBody.create(BodyFormat.JSON, json))
                            .commonHeaders(true)
                            .tag("getTenderList")
                            .printLog(true).callback(new HttpCallback() {
                        @Override
                        public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                            super.onResponse(request, response);
                            // Example: a pull-down while page 1 of an earlier load is in flight
                            // raises loadSeq from 1 to 2. That reply captured 1 and is dropped.
                            if (seq != loadSeq) return;
                            if (response.isSuccess()) {
                                if (response != null) {
                                    try {
                                        Log.d("首页招标返回数据", response.rawBody);
                                        MvpHomeListBean listBean = JsonUtils.parseObject(response.getBody(), MvpHomeListBean.class);
                                        if (listBean != null) {
                                            if (listBean.isSuccess()) {
                                                if (listBean.getData().getData() == null || listBean.getData().getData().size() == 0) {
                                                    footer.setNoMoreData(true);
                                                } else {
                                                    footer.setNoMoreData(false);
                                                }
                                                // A page already asked for by an earlier load-more is not added twice.
                                                if (page > 1 && page != pageNum + 1) return;
                                                // Example for the check above: with pageNum 1, two
                                                // quick load-mores both ask for page 2. The first
                                                // reply sets pageNum to 2; the second fails 2 == 1 +
                                                // 1 against the new pageNum and is dropped.
                                                pageNum = page;
                                                bindData(listBean);//绑定数据
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Reached when the body does not parse, reports failure, or
                                    // parsing or binding threw. Page 1 then shows the empty layout
                                    // and a later page hides it; an HTTP failure changes no view.
                                    if (page == 1) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }).build().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Appends the page, then sets the layout manager and adapter once and notifies the adapter on
     * later calls over the shared dataList.
     */
    private void bindData(MvpHomeListBean data) {
        // The adapter holds this same list, so appending here and notifying is all a later page
        // needs.
        dataList.addAll(data.getData().getData());
        emptyLayout.setVisibility(View.GONE);
        // Null on the first accepted page after each initView, because initView clears it.
        if (adapter == null) {
            // Layout manager whose canScrollVertically always returns true.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new HomeBidAdpter(getActivity(), dataList, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Every accepted page moves the shared pager to slot 0 and gives it this fragment's view
        // again.
        if (MvpHomeFrament.viewPager != null) {
            MvpHomeFrament.viewPager.setCurrentPage(0);
            MvpHomeFrament.viewPager.addPageView(contentView, 0);
        }
    }


    @Override
    protected int getLayoutId() {
        // Both list fragments inflate this same layout and look up the same view ids in it.
        return R.layout.app_home_vp_frament;
    }

}

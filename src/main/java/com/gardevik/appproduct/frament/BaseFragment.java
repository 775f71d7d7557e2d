/*
 * Base class for the app's fragments. It inflates the layout once and caches the root view. On
 * that first creation it calls initView, loadData and initListeners in that order. Later
 * onCreateView calls detach the cached view from its old parent and return it again. A click
 * throttle is shared through one static timestamp. Several getters read fields from the user-info
 * JSON in UserSession and fall back to false, "" or null when the JSON is missing or fails to
 * parse.
 */
package com.gardevik.appproduct.frament;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.utils.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * describle:Fragment的基类
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the context, so attaching to a host that is not a
     * FragmentActivity throws ClassCastException.
     */
    protected FragmentActivity activity;
    /**
     * Mirrors the last value passed to setUserVisibleHint, and stays false until that method is
     * called.
     */
    protected boolean                                              userVisible = false;
    private static final int CLICK_INTERVAL_MS = 1200;//表示标准的防连点时间间隔，单位，毫秒
    /**
     * Static, so every fragment instance and the static isDoubleClick share one timestamp. An
     * accepted click in one fragment blocks clicks in another for the next 1200 ms.
     */
    private static long lastClickTime = 0;//最近1次的点击时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Kept across onCreateView calls and cleared only in onDestroy, so the same view is reused
     * after onDestroyView.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // initView runs before loadData, so subclasses can use their views inside loadData.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            loadData();
            initListeners();
            // Returning true consumes every touch that reaches the root. Touches therefore do not
            // fall through to views underneath this fragment.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //过滤点击事件，避免触摸穿透
                    return true;
                }
            });

        } else {
            // The reused view may still sit in its previous container. Adding a view that already
            // has a parent throws IllegalStateException, so it is removed first.
            ViewGroup parent = (ViewGroup) rootView.getParent();//防止重复挂载
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    protected void initListeners() {
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void loadData();

    /**
     * Delegates to isDoubleClick, so a call that returns false also records the click time.
     */
    public boolean isRapidClick() {//判断是否快速点击，返回true表示是，返回false，表示否
        if (isDoubleClick()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached root, which stays non-null from first inflation until onDestroy.
     */
    public View getView() {
        return rootView;
    }

    /**
     * 记录当前是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onClick(View v) {
        // The base handler only advances the shared click time and does nothing else. Subclasses
        // that override onClick do their own throttling, as SCHomeFrament does with isRapidClick.
        if (isDoubleClick()) {
            return;
        }
    }


    /**
     *是否拥有证书
     */
    public boolean hasCertificate(){
        try{
            JSONObject jsonObj = JSON.parseObject(UserSession.getUserInfo());
            if (jsonObj!=null){
                // getBooleanValue yields false when the key is missing. A parse exception also
                // ends in false.
                boolean realName = jsonObj.getBooleanValue("userCertStatus");
                return realName;
            }else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /** 实名认证*/
    public String getRealName(){
        try{
            JSONObject jsonObj = JSON.parseObject(UserSession.getUserInfo());
            if (jsonObj!=null){
                String realName = jsonObj.getString("realName");
                return realName;
            }else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /** 角色类型*/
    public Integer getRoleType(){
        try{
            JSONObject jsonObj = JSON.parseObject(UserSession.getUserInfo());
            if (jsonObj!=null){
                // getInteger yields null when the key is absent, so callers must handle null even
                // when the JSON is valid.
                Integer roleType = jsonObj.getInteger("roleType");
                return roleType;
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /** 获取认证的类型 */
    public Integer getSubType(){
        try{
            JSONObject jsonObj = JSON.parseObject(UserSession.getUserInfo());
            if (jsonObj!=null){
                // Same contract as getRoleType: null for a missing key, an absent session or bad
                // JSON.
                return jsonObj.getInteger("subType");
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /*  companyName 企业名称 */
    public String getCompanyName(){
        try{
            JSONObject jsonObj = JSON.parseObject(UserSession.getUserInfo());
            if (jsonObj!=null){
                String companyName = jsonObj.getString("companyName");
                return companyName;
            }else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否是快速点击，快速点击时不更新最近点击时间
     */
    public static boolean isDoubleClick(){
        long currentClickTime = System.currentTimeMillis();
        long timeInterval = currentClickTime - lastClickTime;
        // Example: lastClickTime is 10000. A click at 10800 gives 800, which counts as rapid and
        // leaves the time unchanged. A click at 11300 gives 1300, which is accepted and stores
        // 11300. Because rapid clicks keep the old time, clicks every 500 ms from 10000 are
        // dropped at 10500 and 11000 and accepted at 11500. An interval of 0 or less counts as not
        // rapid. The first click is compared against 0, so it always passes.
        if((0 < timeInterval)&&(timeInterval < CLICK_INTERVAL_MS)){
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next onCreateView inflate and initialise a fresh view.
        rootView = null;
    }
}

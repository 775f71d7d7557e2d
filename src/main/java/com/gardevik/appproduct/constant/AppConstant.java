/*
 * Holds the relative paths, as static strings, for the app's H5 pages and its API endpoints.
 * Callers join them to a host through DomainManager: MvpNewsFrament passes PATH_NEWS to getH5Url,
 * and SCHomeFrament passes USERCOMMON to getApiUrl. Several values already carry a query string.
 * So a caller that adds parameters must use "&", not a second "?".
 */
package com.gardevik.appproduct.constant;

import android.support.annotation.Keep;

@Keep
public class AppConstant {

    /**
     * Every field except DEFAULT_PORTAL_PATH is non-final, so any code can reassign a path at
     * runtime and change it for all later readers.
     */
    public static String PATH_HALL = "/bidding";
    public static String PATH_HOME_NOTICE = "/comprehensive?code=1&active=1";
    /**
     * The value ends in "keywords=" so that the caller can append the tag text directly. PATH_BX
     * works the same way with "businessInfo=".
     */
    public static String PATH_HOT_SEARCH = "/subscribe?origin=home&keywords=";//热门标签点击
    public static String PATH_BX = "/subscribe?origin=home&businessInfo=";//板块标签点击
    public static String PATH_SUBSCRIPTION = "/subscribe?origin=home";
    public static String PATH_PASS = "/approval";
    public static String PATH_GUIDE = "/guide";
    public static String PATH_NEWS = "/subscribe?origin=sub";
    public static String PATH_COMPREHENSIVE = "/comprehensive";
    public static String PATH_TEAM = "/memberManage";
    public static String PATH_COMPANY = "/companyVerify/myCompany";
    /**
     * Like PATH_NO_AUTH, MINEINVITEUSE and DEFAULT_PORTAL_PATH, this path passes wv_immersive=true
     * as a query parameter.
     */
    public static String PATH_CA_RECORD = "/certificateUse?wv_immersive=true";
    public static String PATH_CA = "/certificate/list";
    public static String PATH_CA_DEAL = "/certificateDeal/select?type=caDealSelect";
    public static String PATH_STAMP_DEAL = "/sealDeal/select?type=select";
    public static String PATH_STAMP = "/seal";
    public static String PATH_DEAL = "/trading";
    public static String PATH_AREA = "/area?isSingle=yes";
    public static String PATH_SEARCH = "/search";
    public static String PATH_PROJECT = "/project";
    public static String PATH_BID = "/bid";
    public static String PATH_BOND = "/bond";
    public static String PATH_ORDER = "/order";
    public static String PATH_SETTING = "/setting";
    public static String PATH_NO_AUTH = "/authentication?wv_immersive=true";
    /**
     * The path starts with "/#/", which makes it a hash route, and its wv_style value is already
     * percent-encoded. Edits must keep that encoding, or the query string will not parse the same
     * way.
     */
    public static final String DEFAULT_PORTAL_PATH = "/#/distribute?wv_style=%7B%22navbar%22%3A%20%7B%22visiable%22%3A%20false%7D%7D&wv_immersive=true";

    /**
     * Backend API paths start here. SCHomeFrament appends "?userId=" plus the session user id to
     * USERCOMMON before passing it to getApiUrl.
     */
    public static String USERCOMMON = "/cuser/getMyUserById";//用户信息
    public static String HOMEBANNER = "/complex/getNewsCarousels";//资讯通告首页 - 轮播
    public static String HOMEMARQUEE = "/complex/getNoticeCarousels";//资讯通告首页 - 跑马灯
    public static String HOMEGETCITYLIST = "/homepage/getCityList";//首页的城市列表
    public static String HOMEGETSTANDARDCOUNT = "/homepage/getStandardCount";//标的总计数量
    public static String HOMEGETSTANDARDTABLE = "/homepage/getStandardTable";//标讯信息列表
    public static String HOMEBID = "/openbid/getNowOpenBids";//现在开标列表首页展示
    public static String HOMEDEAL = "/tender/getTenderList";//最新交易首页列表请求
    public static String LIVEBIDSTATUS = "/mbocache/getBidNowStatus";//正在直播的招标公告
    public static String LIVEBIDUPFILESTATUS = "/bidopening/getFileStatus";
    public static String SAVEREGID = "/mi-push/saveMiRegId";//推送regid

    public static String PORTVERIFY = "/single/singlePortVerify";

    //mine 部分
    public static String MINEINFO = "/mine/info";//信息
    /**
     * SCHomeFrament's help entry opens this path as an H5 page.
     */
    public static String MINEHELP = "/help";//帮助
    public static String MINEABOUT = "/about";//关于我们
    public static String MINECALLUS = "/contactUs";//联系我们
    public static String MINEPUSH = "/message/setting";//推送设置
    public static String MINEACCOUNT = "/account";//账号安全
    public static String MINEINVITEUSE = "/inviteUse?wv_immersive=true";//邀请使用

    public static String NOUNAPPLIST = "/usermoreapp/getAppList";
    public static String NOUNSAVE = "/usermoreapp/saveOrUpApp";

    //收藏
    public static String COLLECTED = "/collect";

    public static String MESSAGE_SUMMARY_PATH = "/notification/getNotificationSummary";
    public static String HOMEOPENBID = "/bidopening/getHomeMyBid";//首页参与动态

    //详情
    public static String DETAIL = "/detail";

    /**
     * This path extends PATH_HALL with a further segment, so changing PATH_HALL alone does not
     * change it.
     */
    public static String PATH_BID_HALL = "/bidding/hall";//招标大厅

    public static String PATH_UPDATE_NOTIFY_TOKEN = "/user/updatePushToken";//更新消息推送token

}

package cn.talrolor.lib.util.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 服务域名管理：API、H5、图片、配置、Cookie 域名，由 EnvNode 在启动时设定，调试页面可通过 appDebug.setDomain 切换。
 * A domain is written without scheme ("www.app.example/autarky-api/app"), and DEFAULT_SCHEMA is put in
 * front; a domain that already carries a scheme ("http://127.0.0.1:8080/api") is used as written.
 * Paths are joined to the domain with exactly one "/" between them, so the H5 base
 * "host/autarky-uiview/#" and "/message/list" give "https://host/autarky-uiview/#/message/list".
 */
public final class DomainManager {

    /** 协议，EnvNode 按环境设定 */
    public static String DEFAULT_SCHEMA = "https://";
    /** 环境主机（含端口） */
    public static String ApiDomain = "";
    /** 环境默认 API 域名（不含协议） */
    public static String defaultApiDomain = "";
    /** 环境默认 H5 域名（不含协议） */
    public static String defaultH5Domain = "";

    /** H5 登录页的路由 */
    private static final String H5_LOGIN_PATH = "/login";

    private static volatile String apiDomain = "";
    private static volatile String h5Domain = "";
    private static volatile String imageDomain = "";
    private static volatile String configDomain = "";
    private static volatile String cookieDomain = "";

    private DomainManager() {
    }

    public static void setApiDomain(String domain) {
        apiDomain = domain;
    }

    public static void setH5Domain(String domain) {
        h5Domain = domain;
    }

    public static void setImageDomain(String domain) {
        imageDomain = domain;
    }

    public static void setConfigDomain(String domain) {
        configDomain = domain;
    }

    public static void setCookieDomain(String domain) {
        cookieDomain = domain;
    }

    /**
     * API 地址：API 域名 + path
     */
    public static String getApiUrl(String path) {
        return join(withSchema(apiDomain), path);
    }

    /**
     * H5 页面地址：H5 域名 + path
     */
    public static String getH5Url(String path) {
        return join(withSchema(h5Domain), path);
    }

    /**
     * 配置文件地址：配置域名 + path
     */
    public static String getConfigUrl(String path) {
        return join(withSchema(configDomain), path);
    }

    /**
     * H5 登录页地址
     */
    public static String getH5LoginUrl() {
        return getH5Url(H5_LOGIN_PATH);
    }

    /**
     * H5 域名的主机名（不含协议、端口和路径），与 Uri.getHost() 比较
     */
    public static String getH5Domain() {
        return Uri.parse(withSchema(h5Domain)).getHost();
    }

    /**
     * Cookie 域名：设定过时用设定值，否则为 H5 主机名
     */
    public static String getCookieDomain() {
        String domain = cookieDomain;
        if (domain != null && domain.length() > 0) {
            return domain;
        }
        return getH5Domain();
    }

    /**
     * 追加在 WebView 默认 UserAgent 之后的标识：包名/版本名
     */
    public static String getUserAgent() {
        Application application = AppContext.get();
        if (application == null) {
            return "";
        }
        String versionName = "";
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception e) {
            versionName = "";
        }
        return application.getPackageName() + "/" + versionName;
    }

    private static String withSchema(String domain) {
        if (domain == null) {
            domain = "";
        }
        return domain.contains("://") ? domain : DEFAULT_SCHEMA + domain;
    }

    private static String join(String base, String path) {
        if (path == null || path.length() == 0) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        if (!baseSlash && !pathSlash) {
            return base + "/" + path;
        }
        return base + path;
    }
}

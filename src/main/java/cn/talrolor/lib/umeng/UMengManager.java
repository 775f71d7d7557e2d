package cn.talrolor.lib.umeng;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import cn.talrolor.lib.util.app.AppContext;

/**
 * Counts the app's clicks as UMeng events.
 */
public class UMengManager {
    private static final UMengManager INSTANCE = new UMengManager();

    public static UMengManager getInstance() {
        return INSTANCE;
    }

    /** A click on the control named by the event id. */
    public void addClickSuccessNumber(String eventId) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId);
    }

    /** A click with attributes. */
    public void addClickTypeSuccessNumber(String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId, attributes);
    }

    /** A click on an entry that needs a login, labelled with the entry's name. */
    public void addLoginSuccessNumber(String name) {
        MobclickAgent.onEvent(AppContext.getContext(), "login_success", name);
    }

    /** A click on an entry that opens news or notices, labelled with the entry's name. */
    public void addNewsSuccessNumber(String name) {
        MobclickAgent.onEvent(AppContext.getContext(), "news_success", name);
    }
}

/*
 * Gives a web page two JavaScript-callable methods: one loads every contact and one searches
 * contacts by name, and both push the results back into the page. Each call logs, then runs its
 * work through the inherited execute. That work takes the host activity and hands ContactsHelper a
 * new callback that holds this interface only weakly. When results arrive, the callback checks
 * that the interface still exists and its web view is attached, then sends the list through a
 * ContactsScriptExecutor looked up on the interface. Otherwise the results are dropped.
 */
package cn.meldario.lib.contacts.jsinterface;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.lib.contacts.ContactsHelper;
import cn.meldario.lib.contacts.callback.ContactsCallback;
import cn.meldario.lib.contacts.script.ContactsScriptExecutor;
import cn.meldario.lib.contacts.model.ContactsData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 联系人信息相关JS交互
 */
@Keep
public class ContactJSInterface extends SimpleJSInterface {

    /**
     * Strong reference to the latest load-all callback, so the callback can't be collected while
     * this interface is alive, even though the callback only points back weakly.
     */
    private ContactsCallback contactsCallback;

    /**
     * Same for the latest search callback; each new search replaces the previous one.
     */
    private ContactsCallback searchCallback;

    /**
     * 联系人全量信息拉去
     */
    @JavascriptInterface
    public void queryAll() {
        LOG.info(LogModule.CONTACTS, "queryAll");

        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();

                // Overwrites the previous load-all callback, so only the newest request's callback
                // is kept reachable through this field.
                contactsCallback = new WeakContactsCallback(ContactJSInterface.this);
                ContactsHelper.loadAllContacts(activity, true, true, contactsCallback);
            }
        });
    }

    /**
     * 根据姓名搜索联系人信息
     */
    @JavascriptInterface
    public void search(final String name) {
        LOG.info(LogModule.CONTACTS, "name: [%s]", name);

        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();

                searchCallback = new WeakContactsCallback(ContactJSInterface.this);
                ContactsHelper.searchContacts(activity, name, searchCallback);
            }
        });
    }

    /**
     * Points back to the interface through a WeakReference so that a pending contacts query
     * doesn't keep the interface reachable.
     */
    private static class WeakContactsCallback implements ContactsCallback {

        private WeakReference<ContactJSInterface> cjsiRef;

        public WeakContactsCallback(ContactJSInterface cjsi) {
            this.cjsiRef = new WeakReference<>(cjsi);
        }

        @Override
        public void onAllContacts(List<ContactsData> contactsDatas) {
            // A collected interface counts as detached, so results are logged as a warning and
            // discarded.
            if (isWebViewDetached()) {
                LOG.warning(LogModule.CONTACTS, "Get businessId, webView detached");

                return;
            }

            ContactsScriptExecutor jsMethod = getJsMethod();

            // findJSMethod may yield null, or the interface may have gone since the check above,
            // so the send is guarded.
            if (jsMethod != null) {
                jsMethod.sendAllContacts(contactsDatas);
            }
        }

        @Override
        public void onSearchContacts(List<ContactsData> contactsDatas) {
            if (isWebViewDetached()) {
                LOG.warning(LogModule.CONTACTS, "Get businessId, webView detached");

                return;
            }

            ContactsScriptExecutor jsMethod = getJsMethod();

            if (jsMethod != null) {
                jsMethod.sendSearchResults(contactsDatas);
            }
        }

        /**
         * Returns true when the interface has been collected, which makes both result methods bail
         * out early.
         */
        private boolean isWebViewDetached() {
            ContactJSInterface cjsi = cjsiRef.get();

            if (cjsi != null) {
                return cjsi.isWebViewDetached();
            }

            return true;
        }

        /**
         * Returns null when the interface is gone; callers skip sending in that case.
         */
        private ContactsScriptExecutor getJsMethod() {
            ContactJSInterface cjsi = cjsiRef.get();

            if (cjsi != null) {
                return cjsi.findJSMethod(ContactsScriptExecutor.class);
            }

            return null;
        }
    }
}

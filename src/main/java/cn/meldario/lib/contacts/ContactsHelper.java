/*
 * Gives callers a way to read device contacts. Each call first asks PermissionHelper for the
 * contacts permission and then runs a background task that queries ContactsProvider and passes the
 * list to a ContactsCallback. When permission is refused, the callback gets an empty list at once.
 * Each task holds the application context and only a weak reference to the callback.
 * loadAllContacts can also sort the result by pinyin.
 */
package cn.meldario.lib.contacts;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.task.BackgroundTask;
import cn.meldario.lib.contacts.callback.ContactsCallback;
import cn.meldario.lib.contacts.provider.ContactsProvider;
import cn.meldario.lib.contacts.model.ContactsData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录对外接口
 */
public class ContactsHelper {

    /**
     * 加载所有联系人列表信息
     *
     * @param activity       Activity
     * @param sortByPinyin   true: 按照拼音排序
     * @param contactsCallback 用于回调数据
     */
    public static void loadAllContacts(final FragmentActivity activity, final boolean sortByPinyin,
                                       final boolean verbose, final ContactsCallback contactsCallback) {
        PermissionHelper.requestContactsPermission(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean permission) {
                super.onResult(permission);
                if (permission) {
                    // The application context is passed rather than the activity, so the running
                    // task does not keep the activity alive.
                    final LoadTask task = new LoadTask(activity.getApplicationContext(),
                            sortByPinyin, verbose, contactsCallback);
                    task.execute();
                } else {
                    // A refusal is reported through the same method as a real result, so an empty
                    // list can mean either no permission or no contacts.
                    contactsCallback.onAllContacts(new ArrayList<>());
                }
            }
        });
    }

    public static void searchContacts(final FragmentActivity activity, final String searchKey, final ContactsCallback contactsCallback) {
        PermissionHelper.requestContactsPermission(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean permission) {
                super.onResult(permission);
                if (permission) {
                    // The keyword goes unchanged into ContactsProvider's name search, which
                    // matches it anywhere in the display name.
                    final SearchTask searchTask = new SearchTask(activity.getApplicationContext(), searchKey, contactsCallback);
                    searchTask.execute();
                } else {
                    contactsCallback.onSearchContacts(new ArrayList<>());
                }
            }
        });
    }

    private static class SearchTask extends BackgroundTask<Void, Void, List<ContactsData>> {

        /**
         * Weak, so the task never keeps the caller's callback alive; if it is collected before the
         * query ends, the result is dropped without any log.
         */
        private final WeakReference<ContactsCallback> callbackRef;
        private final Context context;
        private final String keyword;

        public SearchTask(Context context, final String keyword, final ContactsCallback contactsCallback) {
            this.context = context;
            this.keyword = keyword;
            this.callbackRef = new WeakReference<>(contactsCallback);
        }

        @Override
        protected List<ContactsData> doInBackground(Void... voids) {
            return ContactsProvider.queryContactsByName(context, keyword);
        }

        @Override
        protected void onPostExecute(List<ContactsData> contactsDataList) {
            super.onPostExecute(contactsDataList);
            final ContactsCallback contactsCallback = callbackRef.get();
            if (contactsCallback != null) {
                contactsCallback.onSearchContacts(contactsDataList);
            }
        }
    }

    /**
     * 加载联系人信息
     */
    private static class LoadTask extends BackgroundTask<Void, Void, List<ContactsData>> {

        private final Context context;
        private final WeakReference<ContactsCallback> callbackRef;
        private boolean sortByPinyin;
        private boolean verbose;

        public LoadTask(Context context, final boolean sortByPinyin, final boolean verbose, final ContactsCallback callback) {
            this.context = context;
            this.sortByPinyin = sortByPinyin;
            this.verbose = verbose;
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected List<ContactsData> doInBackground(Void... param) {
            final List<ContactsData> contactsDataList = ContactsProvider.queryAllContacts(context);
            if (sortByPinyin) {
                // Sorts in place on the background thread, so the callback only ever receives the
                // list already in order.
                Collections.sort(contactsDataList, new ContactComparator());
            }
            return contactsDataList;
        }

        @Override
        protected void onPostExecute(List<ContactsData> contacts) {
            super.onPostExecute(contacts);
            final ContactsCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onAllContacts(contacts);
            } else {
                // Reached when the caller's callback was collected while the query ran; the loaded
                // list is then discarded.
                LOG.warning(LogModule.CONTACTS, "callback is null");
            }
        }

        /**
         * A raw Comparator: every element is cast to ContactsData, so the list must hold nothing
         * else.
         */
        private static class ContactComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                return compareContacts((ContactsData) o1, (ContactsData) o2);
            }

            /**
             * 比较2个对象的拼音
             */
            int compareContacts(ContactsData c1, ContactsData c2) {
                // Contacts with equal initials are ordered by pinyin. An initial of @ sorts before
                // every other initial and # after every other. Example: c1 "#" and c2 "A" skip the
                // first branch and the test at 455, then return 1 at 456, so # goes last. c1 "A"
                // and c2 "#" return -1 at 461. Other pairs of initials fall back to pinyin. Both
                // getInitial and getPinyin must be non-null here.
                if (c1.getInitial().equals(c2.getInitial())) {
                    return c1.getPinyin().compareTo(c2.getPinyin());
                }
                if (!c1.getInitial().equals("@") && !c2.getInitial().equals("#")) {
                    if (c1.getInitial().equals("#") || c2.getInitial().equals("@")) {
                        return 1;
                    }
                    return c1.getPinyin().compareTo(c2.getPinyin());
                }
                return -1;
            }
        }
    }

}

/*
 * Tests the contacts bridge against a Robolectric content provider that is registered under the
 * contacts authority and serves name/number rows from a static list. setUp fills that list,
 * registers the provider, builds an activity and a FakePage carrying the contacts script executor,
 * then attaches the bridge. Each test sets the READ_CONTACTS permission state first, calls the
 * bridge, and reads the JSON array passed to the page's callback script through answer. In the
 * denied case, the answer comes only after the AndPermission request screen is fed a refusal.
 */
package cn.meldario.lib.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.meldario.lib.FakePage;
import cn.meldario.lib.contacts.jsinterface.ContactJSInterface;
import cn.meldario.lib.contacts.script.ContactsScriptExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts bridge answers the page from the phone's contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /** The phone's contacts: name and number rows, as the Phone table gives them. */
    public static class PhoneContactsProvider extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share the same rows;
         * setUp clears it first so rows from an earlier test do not pile up.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the Phone table's display name and number in that order, so row[0] is
            // always the name and row[1] the number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : ROWS) {
                // Only the first selection argument is used, and the selection string itself is
                // ignored: percent signs are stripped and the rest must occur in the name. For
                // example, "%四%" becomes "四" and keeps only the 李四 row; rows with a null name are
                // dropped whenever an argument is given.
                if (args != null && args.length > 0) {
                    String key = args[0].replace("%", "");
                    if (row[0] == null || !row[0].contains(key)) {
                        continue;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private FakePage page;
    private ContactJSInterface bridge;

    @Before
    public void setUp() {
        PhoneContactsProvider.ROWS.clear();
        // The number is stored with spaces, and the queryAll test expects it back as 13800000001.
        PhoneContactsProvider.ROWS.add(new String[]{"张三", "138 0000 0001"});
        PhoneContactsProvider.ROWS.add(new String[]{"李四", "13800000002"});
        // An empty name here and an empty number on the next row; the queryAll test expects
        // neither row in the answer.
        PhoneContactsProvider.ROWS.add(new String[]{"", "13800000003"});
        PhoneContactsProvider.ROWS.add(new String[]{"王五", ""});
        // A name starting with a digit, which the expected order puts after every name that starts
        // with a letter.
        PhoneContactsProvider.ROWS.add(new String[]{"1号客服", "10086"});
        PhoneContactsProvider.ROWS.add(new String[]{"Alice", "13800000004"});
        PhoneContactsProvider.ROWS.add(new String[]{"阿明", "13800000005"});
        // Registering under ContactsContract.AUTHORITY makes the contacts URIs resolve to
        // PhoneContactsProvider in this Robolectric run.
        Robolectric.buildContentProvider(PhoneContactsProvider.class).create(ContactsContract.AUTHORITY);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new FakePage(activity);
        page.addJSMethod(new ContactsScriptExecutor());
        bridge = page.attach(new ContactJSInterface());
    }

    /**
     * Polls up to 3000 times with 20 ms sleeps until the page has run a script for the callback.
     * It then takes the text between the first "('" and the last "')" and unescapes \" and \'
     * before parsing it as an array.
     */
    private JSONArray answer(String callback) {
        for (int i = 0; i < 3000 && page.lastScript(callback) == null; i++) {
            // Results reach the page through the main looper, so it has to be idled for them to
            // run while the test thread waits.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        String script = page.lastScript(callback);
        assertNotNull("no " + callback, script);
        String json = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        return JSON.parseArray(json.replace("\\\"", "\"").replace("\\'", "'"));
    }

    @Test
    public void queryAllIsSortedByPinyinAndSkipsEmptyRows() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        bridge.queryAll();
        JSONArray contacts = answer("lib.contacts.onQueryAllCallback");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            names.add(contacts.getJSONObject(i).getString("name"));
        }
        // ALICE < AMING(阿明) < LISI < ZHANGSAN; a name not starting with a letter goes last
        assertEquals("[Alice, 阿明, 李四, 张三, 1号客服]", names.toString());
        // Index 3 is 张三 in the sorted list.
        assertEquals("13800000001", contacts.getJSONObject(3).getString("phone"));
    }

    @Test
    public void searchAnswersTheMatches() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only 李四 contains 四 among the rows, so exactly one match is expected.
        bridge.search("四");
        JSONArray found = answer("lib.contacts.onSearchCallback");
        assertEquals(1, found.size());
        assertEquals("李四", found.getJSONObject(0).getString("name"));

    }

    @Test
    public void deniedPermissionAnswersEmpty() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        bridge.queryAll();
        // AndPermission asks through its own request screen: the user says no there
        Intent request = null;
        // Polls up to 6000 times with 10 ms sleeps for the permission request activity started on
        // the application.
        for (int i = 0; i < 6000 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(request);
        // Builds the request screen from the captured intent and feeds it a denial for
        // READ_CONTACTS with request code 1, as if the user had refused.
        Robolectric.buildActivity(BridgeActivity.class, request).create().get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, answer("lib.contacts.onQueryAllCallback").size());
    }
}

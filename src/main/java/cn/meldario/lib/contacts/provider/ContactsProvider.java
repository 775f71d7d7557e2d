/*
 * Reads phone rows from the Android contacts provider and turns each into a ContactsData made of a
 * name and a number with spaces removed. There are three queries: all rows, a substring match on
 * name, and a substring match on number. Each one orders by sort_key, closes its cursor in
 * finally, and logs the time taken and the row count. An exception does not propagate; the method
 * returns whatever rows it read up to that point. Only queryAllContacts drops rows that lack a
 * name or number, and rows named after this device.
 */
package cn.meldario.lib.contacts.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.contacts.R;
import cn.meldario.lib.contacts.model.ContactsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录操作类
 */
public class ContactsProvider {

    /**
     * Only the display name and number are read. Each row is one phone number, so a contact with
     * two numbers gives two entries.
     */
    private static final String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

    /**
     * 查询所有手机联系人
     */
    public static List<ContactsData> queryAllContacts(final Context context) {
        final List<ContactsData> phoneList = new ArrayList<>();
        Cursor phoneCursor = null;
        long startTime = System.currentTimeMillis();
        // Entries whose name equals the device name are left out. When no device name is
        // available, the app_name string is used for that comparison instead.
        final String deviceName = DevicesUtils.getDeviceName(context);
        String selfPhoneName;
        if (StringUtils.isEmpty(deviceName)) {
            selfPhoneName = context.getString(R.string.app_name);
        } else {
            selfPhoneName = deviceName;
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key");

            if (phoneCursor != null) {
                // Column indexes are looked up once, outside the loop, and reused for every row.
                final int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneIndex);
                    String phoneName = phoneCursor.getString(nameIndex);

                    if (StringUtils.isNotEmpty(phoneNumber) && StringUtils.isNotEmpty(phoneName)) {
                        // Only plain spaces are removed; other separators in the number are kept
                        // as they are.
                        phoneNumber = phoneNumber.replace(" ", "");
                        // Repeated after stripping, so a number made only of spaces, which is now
                        // empty, is dropped here.
                        if (StringUtils.isNotEmpty(phoneName)
                                && StringUtils.isNotEmpty(phoneNumber)
                                && !phoneName.equals(selfPhoneName)) {
                            final ContactsData contactsData = new ContactsData(phoneName, phoneNumber);
                            phoneList.add(contactsData);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // The error is printed and swallowed; rows collected before it are still returned.
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }

            long end = System.currentTimeMillis();
            // Runs in finally, so the time and count are logged even when the query fails.
            LOG.info(LogModule.CONTACTS, "获取所有联系人耗时: [%s], 共计: [%s]", end - startTime, phoneList.size());
        }
        return phoneList;
    }

    /**
     * Returns rows whose display name contains name, in sort_key order.
     */
    public static List<ContactsData> queryContactsByName(Context context, final String name) {
        final List<ContactsData> phoneList = new ArrayList<>();
        Cursor phoneCursor = null;
        long startTime = System.currentTimeMillis();
        try {
            final ContentResolver resolver = context.getContentResolver();
            // The name is wrapped in % and bound as a selection argument rather than joined into
            // the SQL text, so "Li" becomes "%Li%". Any % or _ inside name still works as a LIKE
            // wildcard.
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? ", new String[]{"%" + name + "%"}, "sort_key");

            if (phoneCursor != null) {
                final int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneIndex);
                    String phoneName = phoneCursor.getString(nameIndex);

                    // Unlike queryAllContacts, nothing is filtered here: rows with an empty name,
                    // and the device's own entry, are returned too.
                    final ContactsData contactsData = new ContactsData(phoneName, phoneNumber.replace(" ", ""));
                    phoneList.add(contactsData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }

            long end = System.currentTimeMillis();
            LOG.info(LogModule.CONTACTS, "通过姓名获取联系人耗时: [%s], 共计: [%s]", end - startTime, phoneList.size());
        }
        return phoneList;
    }

    /**
     * Returns rows whose stored number contains phoneNumber, in sort_key order.
     */
    public static List<ContactsData> queryContactsByPhone(Context context, final String phoneNumber) {
        final List<ContactsData> phoneList = new ArrayList<>();
        Cursor phoneCursor = null;
        long startTime = System.currentTimeMillis();
        try {
            final ContentResolver resolver = context.getContentResolver();
            // Matched against the number as stored, before spaces are removed, so the pattern is
            // compared with the spaced form.
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? ", new String[]{"%" + phoneNumber + "%"}, "sort_key");

            if (phoneCursor != null) {
                final int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int phoneIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (phoneCursor.moveToNext()) {
                    String phoneNumberInfo = phoneCursor.getString(phoneIndex);
                    String name = phoneCursor.getString(nameIndex);

                    // Spaces are removed only in the returned data, after matching has already
                    // been done.
                    final ContactsData contactsData = new ContactsData(name, phoneNumberInfo.replace(" ", ""));
                    phoneList.add(contactsData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }

            long end = System.currentTimeMillis();
            LOG.info(LogModule.CONTACTS, "通过手机号获取联系人耗时: [%s], 共计: [%s]", end - startTime, phoneList.size());
        }
        return phoneList;
    }


}

/*
 * Receives contact lists from ContactsHelper, one method for each kind of request.
 */
package cn.meldario.lib.contacts.callback;

import cn.meldario.lib.contacts.model.ContactsData;

import java.util.List;

public interface ContactsCallback {

    void onAllContacts(List<ContactsData> allContacts);

    /**
     * Also called with an empty list when permission is refused.
     */
    void onSearchContacts(List<ContactsData> contactsData);

}

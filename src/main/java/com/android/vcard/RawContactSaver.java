/*
 * Collects parse events into vCard entries and, when each entry ends, either merges it into a
 * matching raw contact already in the contacts provider or passes it to the registered sinks.
 * Entries live on a stack so that nested entries attach to their parent. A match is a non-deleted
 * raw contact in the same account with the same display name that either has no phone rows or
 * shares a normalized number; its missing data is then inserted directly. Names handed to sinks
 * but possibly still unwritten are tracked, so a repeated name flushes the sinks before the
 * lookup.
 */
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RawContactSaver implements EntryHandler {
    private static String TAG = "vCard";
    private final Account account;
    /**
     * Holds the vcardType passed to the constructor; it is given to every new VCardEntry.
     */
    private final int accountId;
    /**
     * Stack of open entries; the last element is currentEntry, and earlier ones are its enclosing
     * entries.
     */
    private final List<VCardEntry> entries = new ArrayList();
    private Context context;
    private VCardEntry currentEntry;
    /**
     * Display names given to sinks since the last flush or committed batch; a repeat forces a
     * flush so the earlier entry can be found by the provider query.
     */
    private List<String> handledNames = new ArrayList<String>();
    private final List<EntrySink> listeners = new ArrayList();

    @Deprecated
    public RawContactSaver(Context context, int vcardType, Account account, String charset) {
        this.accountId = vcardType;
        this.account = account;
        this.context = context;
    }

    // Strips a leading "+86" and removes spaces and dashes.
    private String normalizePhone(String number) {
        // Null or empty input is returned as is. Example: "+86 10-1234" becomes "101234", while
        // "010 1234" keeps its leading 0 and becomes "0101234".
        if (!TextUtils.isEmpty(number)) {
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number.replaceAll(" ", "").replaceAll("-", "");
        }
        return number;
    }

    // Pops the finished entry without handing it on; the enclosing entry is current again.
    private void popEntry() {
        // Requires at least one open entry. The popped entry is not attached to its parent with
        // addChild, unlike the normal path in endEntry; with n == 1 the stack empties and
        // currentEntry becomes null.
        int n = this.entries.size();
        this.entries.remove(n - 1);
        this.currentEntry = n > 1 ? this.entries.get(n - 2) : null;
    }

    // Adds the current entry's data that the raw contact does not have yet.
    private void buildInsertOperations(String rawContactId, List<VCardEntry.Phone> phones, List<String> matchNumber) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList();
        int i;
        String phoneNumber;
        int type;
        ContentProviderOperation.Builder builder;
        // Phones are compared by normalized number against matchNumber, which the caller fills
        // with the raw contact's normalized numbers; a null matchNumber inserts every phone.
        if (phones != null) {
            i = 0;
            while (i < phones.size()) {
                phoneNumber = phones.get(i).getNumber();
                if (matchNumber == null || !matchNumber.contains(normalizePhone(phoneNumber))) {
                    type = phones.get(i).getType();
                    builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValue("raw_contact_id", rawContactId);
                    builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                    builder.withValue("data1", phoneNumber);
                    builder.withValue("data2", Integer.valueOf(type));
                    // Type 0 is the custom type in ContactsContract, so only then is the label
                    // stored in data3.
                    if (type == 0) {
                        builder.withValue("data3", phones.get(i).getLabel());
                    }
                    operationList.add(builder.build());
                }
                i++;
            }
        }
        List<VCardEntry.Email> emails = this.currentEntry.getEmailList();
        List<VCardEntry.Postal> postals = this.currentEntry.getPostalList();
        List<VCardEntry.Im> ims = this.currentEntry.getImList();
        List<VCardEntry.Group> groups = this.currentEntry.getGroupList();
        // Reads every data row of the raw contact once to learn which emails, postal addresses, IM
        // handles and group titles it already has.
        Cursor cursor = this.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "raw_contact_id=? ", new String[]{rawContactId}, null);
        List<String> emailList = new ArrayList();
        List<String> postalList = new ArrayList();
        List<String> orgList = new ArrayList();
        List<String> imList = new ArrayList();
        List<String> groupList = new ArrayList();
        // Emails, postals, IMs and groups are only considered when the raw contact has at least
        // one data row; the phone operations built above do not depend on this.
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("mimetype");
            do {
                String mimeType = cursor.getString(index);
                String owner;
                String groupId;
                Cursor groupCursor;
                if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
                    owner = cursor.getString(cursor.getColumnIndex("data1"));
                    emailList.add(owner);
                } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
                    owner = cursor.getString(cursor.getColumnIndex("data1"));
                    postalList.add(owner);
                } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
                    owner = cursor.getString(cursor.getColumnIndex("data1"));
                    orgList.add(owner);
                } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
                    owner = cursor.getString(cursor.getColumnIndex("data1"));
                    imList.add(owner);
                } else if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
                    // Membership rows store a group id, which is turned into the title of a
                    // non-deleted group so it can be compared with the vCard's group titles.
                    groupId = cursor.getString(cursor.getColumnIndex("data1"));
                    groupCursor = this.context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{"title"}, "_id=? And deleted=?", new String[]{groupId, "0"}, null);
                    if (groupCursor != null && groupCursor.moveToFirst()) {
                        groupList.add(groupCursor.getString(0));
                    }
                    if (groupCursor != null) {
                        groupCursor.close();
                    }
                }
            } while (cursor.moveToNext());
            if (emails != null) {
                for (i = 0; i < emails.size(); i++) {
                    String email = emails.get(i).getAddress();
                    // Compared as exact strings, with none of the normalization that phone numbers
                    // get.
                    if (emailList == null || !emailList.contains(email)) {
                        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        type = emails.get(i).getType();
                        builder.withValue("raw_contact_id", rawContactId);
                        builder.withValue("mimetype", "vnd.android.cursor.item/email_v2");
                        builder.withValue("data1", email);
                        builder.withValue("data2", Integer.valueOf(type));
                        if (type == 0) {
                            builder.withValue("data3", emails.get(i).getLabel());
                        }
                        operationList.add(builder.build());
                    }
                }
            }
            if (postals != null) {
                for (i = 0; i < postals.size(); i++) {
                    // The address is compared and stored as the single string getFormattedAddress
                    // returns, not field by field.
                    String postalAddress = postals.get(i).getFormattedAddress(i);
                    if (postalList == null || !postalList.contains(postalAddress)) {
                        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        int postalType = postals.get(i).getType();
                        builder.withValue("raw_contact_id", rawContactId);
                        builder.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                        builder.withValue("data1", postalAddress);
                        builder.withValue("data2", Integer.valueOf(postalType));
                        if (postalType == 0) {
                            builder.withValue("data3", postals.get(i).getLabel());
                        }
                        operationList.add(builder.build());
                    }
                }
            }
            if (ims != null) {
                for (i = 0; i < ims.size(); i++) {
                    String imAccount = ims.get(i).getAddress();
                    if (imList == null || !imList.contains(imAccount)) {
                        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // getProtocol() goes to data5 and getType() to data2; protocol -1 is the
                        // custom protocol, whose name is then stored in data6.
                        type = ims.get(i).getProtocol();
                        int protocol = ims.get(i).getType();
                        builder.withValue("raw_contact_id", rawContactId);
                        builder.withValue("mimetype", "vnd.android.cursor.item/im");
                        builder.withValue("data2", Integer.valueOf(protocol));
                        builder.withValue("data5", Integer.valueOf(type));
                        builder.withValue("data1", imAccount);
                        if (type == -1) {
                            builder.withValue("data6", ims.get(i).getCustomProtocol());
                        }
                        operationList.add(builder.build());
                    }
                }
            }
            if (groups != null) {
                for (i = 0; i < groups.size(); i++) {
                    String groupName = groups.get(i).getTitle();
                    // Groups are matched by title, and the id of an existing non-deleted group
                    // with that title is reused.
                    if (!groupList.contains(groupName)) {
                        Cursor groupCursor = null;
                        try {
                            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            groupCursor = this.context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id"}, "title=? And deleted=?", new String[]{groupName, "0"}, null);
                            String groupId;
                            if (groupCursor != null && groupCursor.moveToFirst()) {
                                groupId = groupCursor.getString(0);
                            } else {
                                // The group does not exist yet: create it in the raw contact's account.
                                Cursor accountCursor = this.context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"account_name", "account_type"}, "_id=?", new String[]{rawContactId}, null);
                                String accountName = null;
                                String accountType = null;
                                if (accountCursor != null && accountCursor.moveToFirst()) {
                                    accountName = accountCursor.getString(0);
                                    accountType = accountCursor.getString(1);
                                }
                                if (accountCursor != null) {
                                    accountCursor.close();
                                }
                                // Account name and type stay null when the raw contact row is not
                                // found.
                                ContentValues values = new ContentValues();
                                values.put("account_name", accountName);
                                values.put("account_type", accountType);
                                values.put("title", groupName);
                                // The new group's id is parsed from the URI that the insert
                                // returns.
                                groupId = String.valueOf(ContentUris.parseId(this.context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values)));
                            }
                            builder.withValue("raw_contact_id", rawContactId);
                            builder.withValue("mimetype", "vnd.android.cursor.item/group_membership");
                            builder.withValue("data1", groupId);
                            operationList.add(builder.build());
                        } catch (Exception e) {
                            Log.e(TAG, "buildInsertOperation " + e);
                        } finally {
                            if (groupCursor != null) {
                                groupCursor.close();
                            }
                        }
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // All inserts go in one batch; failures are printed and not rethrown, and endEntry
        // proceeds the same way either way.
        try {
            if (operationList != null) {
                if (operationList.size() > 0) {
                    this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                }
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
        } catch (OperationApplicationException e3) {
            e3.printStackTrace();
        }
    }

    public void start() {
        // Start and end are forwarded to every sink in registration order.
        for (EntrySink builder : this.listeners) {
            builder.start();
        }
    }

    public void addListener(EntrySink builder) {
        this.listeners.add(builder);
    }

    /**
     * Requires startEntry first; currentEntry is null before any entry and after the outermost one
     * ends.
     */
    public void addProperty(VCardProperty property) {
        this.currentEntry.addProperty(property);
    }

    public void end() {
        for (EntrySink listener : this.listeners) {
            listener.end();
        }
    }

    /**
     * Clears the open entries only; listeners and handledNames are kept.
     */
    public void reset() {
        this.currentEntry = null;
        this.entries.clear();
    }

    /**
     * A nested startEntry pushes a new entry over the enclosing one.
     */
    public void startEntry() {
        this.currentEntry = new VCardEntry(this.context, this.accountId, this.account);
        this.entries.add(this.currentEntry);
    }

    public void endEntry() {
        this.currentEntry.finishEntry();
        String name = this.currentEntry.getNameData().displayName;
        int n;
        boolean handledSameName;
        VCardEntry oldEntry;
        // A name seen since the last write may still sit in a sink's batch. Flushing makes it
        // visible to the query below, so this entry can merge into it instead of being added
        // again.
        if (this.handledNames.contains(name)) {
            for (EntrySink listener : this.listeners) {
                listener.flush();
            }
            this.handledNames.clear();
        }
        List<VCardEntry.Phone> phoneList = this.currentEntry.getPhoneList();
        // Normalized once so that each existing number can be checked with contains.
        List<String> normPhones = new ArrayList();
        if (phoneList != null) {
            for (n = 0; n < phoneList.size(); n++) {
                normPhones.add(normalizePhone(phoneList.get(n).getNumber()));
            }
        }
        // Without an account, the empty strings match raw contacts whose account name and type are
        // null, through the IFNULL in the query.
        String account = "";
        String type = "";
        if (this.account != null) {
            account = this.account.name;
            type = this.account.type;
        }
        // A raw contact with the same name and no phone or a shared phone number gets the new data merged in.
        Cursor rawCursor = this.context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id", "contact_id"}, "display_name=? And deleted=? And IFNULL(account_name,'')=? And IFNULL(account_type,'')=?", new String[]{name, "0", account, type}, null);
        if (rawCursor != null && rawCursor.moveToFirst()) {
            boolean hasSamePhone;
            Log.d(TAG, "name " + name + ", rawCursor Count " + rawCursor.getCount());
            do {
                String rawId = rawCursor.getString(0);
                Cursor rawPhoneCursor = this.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, "raw_contact_id=? And mimetype=?", new String[]{rawId, "vnd.android.cursor.item/phone_v2"}, null);
                // The first same-name raw contact without phone rows takes all of the entry's
                // data, phones included.
                if (rawPhoneCursor == null || !rawPhoneCursor.moveToFirst()) {
                    Log.d(TAG, "phone cursor is null");
                    buildInsertOperations(rawId, phoneList, null);
                    rawCursor.close();
                    for (EntrySink listener : this.listeners) {
                        // Sinks get null, which EntryBatchCommitter rejects without adding any
                        // operations.
                        listener.addEntry(null);
                    }
                    if (rawPhoneCursor != null) {
                        rawPhoneCursor.close();
                    }
                    popEntry();
                    return;
                }
                Log.d(TAG, "phoneCursor count " + rawPhoneCursor.getCount());
                List<String> existingNumbers = new ArrayList();
                hasSamePhone = false;
                // Existing numbers are only read when the entry has phones; otherwise any
                // same-name raw contact with phones counts as a match.
                if (phoneList != null) {
                    do {
                        existingNumbers.add(normalizePhone(rawPhoneCursor.getString(0)));
                        // Example: an entry number "+86 10-1234" and a stored "10 1234" both
                        // normalize to "101234", so the raw contact matches.
                        if (normPhones.contains(normalizePhone(rawPhoneCursor.getString(0)))) {
                            hasSamePhone = true;
                        }
                    } while (rawPhoneCursor.moveToNext());
                } else {
                    hasSamePhone = true;
                }
                Log.d(TAG, "has same phone ? " + hasSamePhone);
                if (hasSamePhone) {
                    // existingNumbers keeps phones the raw contact already has from being inserted
                    // twice.
                    buildInsertOperations(rawId, phoneList, existingNumbers);
                    rawPhoneCursor.close();
                    rawCursor.close();
                    for (EntrySink listener : this.listeners) {
                        listener.addEntry(null);
                    }
                    popEntry();
                    return;
                }
                // No shared number, so the next same-name raw contact is tried.
                rawPhoneCursor.close();
            } while (rawCursor.moveToNext());
        }
        if (rawCursor != null) {
            rawCursor.close();
        }
        // No match: the entry goes to the sinks as a new contact, and its name is remembered.
        this.handledNames.add(name);
        handledSameName = false;
        for (EntrySink listener : this.listeners) {
            if (listener.addEntry(this.currentEntry)) {
                handledSameName = true;
            }
        }
        // A true result means a sink wrote its batch, so no remembered name is still pending.
        if (handledSameName) {
            this.handledNames.clear();
        }
        // Normal pop: the finished entry becomes a child of the enclosing entry, which becomes
        // current again.
        n = this.entries.size();
        if (n > 1) {
            oldEntry = this.entries.get(n - 2);
            oldEntry.addChild(this.currentEntry);
            this.currentEntry = oldEntry;
        } else {
            this.currentEntry = null;
        }
        this.entries.remove(n - 1);
    }
}

package com.lenovo.anyshare;

/** A contact as content: its vCard file and the phone number the row shows. */
public class ContactItem extends MediaItem {
    private final String phoneNumber;

    public ContactItem(String name, String path, long size, String phoneNumber) {
        super(ContentType.CONTACT, name, path, size);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

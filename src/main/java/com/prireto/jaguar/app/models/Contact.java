package com.prireto.jaguar.app.models;

import android.content.Context;
import android.net.Uri;

import com.b.a.d;
import com.b.a.e;
import com.b.a.f;
import com.prireto.jaguar.util.DataCache;

public class Contact extends e {

    public String key;
    public String type;
    public String value;

    /**
     * Each type maps to the key under which its contact is stored.
     */
    public enum ContactType {
        DEALER("dealerData"),
        STOLEN_CENTRE("SVT"),
        ASSISTANCE("roadSideAssistanceData");

        private String lookupKey;

        ContactType(String key) {
            lookupKey = key;
        }

        String getLookupKey() {
            return lookupKey;
        }
    }

    /**
     * Builds a dial URI. A null value yields "tel:null".
     */
    public Uri getPhoneNumber() {
        return Uri.parse("tel:" + value);
    }

    /**
     * Asynchronous lookup of the first contact whose key matches the type. The result arrives
     * through the callback.
     */
    public static void get(
            Context context,
            ContactType contactType,
            DataCache.ItemCallback<Contact> callback) {
        DataCache.findFirstAsync(
                d.a(context, Contact.class),
                "key = ?",
                new String[]{contactType.getLookupKey()},
                callback);
    }

    public static class ContactList extends f<Contact> {

        public Contact[] contactInfos;
    }
}

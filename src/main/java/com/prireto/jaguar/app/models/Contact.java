/*
 * Stored contact entries keyed by a lookup string. ContactType gives each kind of contact its key.
 * get finds the first stored row with that key asynchronously and hands it to the callback.
 * ContactList is the container whose contactInfos array holds the entries.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.net.Uri;

import com.prireto.jaguar.util.DataCache;

public class Contact extends Model {

    public String key;
    public String type;
    public String value;

    public enum ContactType {
        DEALER("dealerData"),
        STOLEN_CENTRE("SVT"),
        ASSISTANCE("roadSideAssistanceData");

        private String lookupKey;

        ContactType(String key) {
            lookupKey = key;
        }

        /**
         * This key is compared against the stored key column in get.
         */
        String getLookupKey() {
            return lookupKey;
        }
    }

    public Uri getPhoneNumber() {
        // The stored value is put after "tel:" as it is, with no formatting or checks.
        return Uri.parse("tel:" + value);
    }

    public static void get(
            Context context,
            ContactType contactType,
            DataCache.ItemCallback<Contact> callback) {
        DataCache.findFirstAsync(
                DatabaseHelper.create(context, Contact.class),
                "key = ?",
                new String[]{contactType.getLookupKey()},
                callback);
    }

    public static class ContactList extends EntityList<Contact> {

        public Contact[] contactInfos;
    }
}

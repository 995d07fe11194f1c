/* Stand-in for Google Play services' Wearable Data Layer (not served here): a stored data item, addressed by a wear:// uri whose path is the item's path. */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(String node, String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority(node).path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}

/*
 * Callbacks that report an operation's outcome with its JSON parameters and a flag, plus an
 * enabled check.
 */
package com.cyvovel.tf2.presenter.remote.callback;

import org.json.JSONArray;

public interface RemoteCallback {
    void onSuccess(String operation, JSONArray param, boolean selected);

    void onFailure(String operation, JSONArray param, boolean selected);

    boolean isEnabled();
}

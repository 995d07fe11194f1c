/*
 * Stored model holding a list of market strings, which Jackson maps to and from the JSON field
 * "markets". fetchList reads the first stored MarketsList through DatabaseHelper.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.DatabaseException;
import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MarketsList extends Model {
    @JsonProperty("markets")
    public List<String> markets;

    @JsonProperty("markets")
    public List<String> getMarkets() {
        return markets;
    }

    @JsonProperty("markets")
    public void setMarkets(List<String> markets) {
        this.markets = markets;
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "MarketsList{" +
                "markets=" + markets +
                '}';
    }

    /**
     * Returns null when the read throws a DatabaseException; the exception is only printed, not
     * passed on. Otherwise it returns whatever first() gives, cast to MarketsList.
     */
    @JsonIgnore
    @Nullable
    public static MarketsList fetchList(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.create(context, MarketsList.class);
        MarketsList list = null;
        try {
            list = (MarketsList)databaseHelper.first();
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        return list;

    }
}

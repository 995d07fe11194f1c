/*
 * Holds one terms-and-conditions entry read with Gson: its id, validity window and allowed
 * markets, plus a check of whether the current moment falls inside that window.
 */
package com.prireto.jaguar.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TermsAndConditionsJson {

    @Expose
    @SerializedName("termsAndConditionsID")
    private String termsAndConditionsId;

    @Expose
    @SerializedName("startDate")
    private String startDate;

    @Expose
    @SerializedName("endDate")
    private String endDate;

    /**
     * Starts as an empty list, but setAllowedMarkets can replace it with any list, including null.
     */
    @Expose
    @SerializedName("allowedMarkets")
    private List<String> allowedMarkets = new ArrayList<>();

    public String getTermsAndConditionsID() {
        return termsAndConditionsId;
    }

    public void setTermsAndConditionsID(String termsAndConditionsId) {
        this.termsAndConditionsId = termsAndConditionsId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<String> getAllowedMarkets() {
        return allowedMarkets;
    }

    public void setAllowedMarkets(List<String> allowedMarkets) {
        this.allowedMarkets = allowedMarkets;
    }

    /**
     * Active when now is neither before startDate nor after endDate, so both ends are inclusive
     * and a moment equal to endDate still counts. Joda DateTime parses the date strings on every
     * call and throws IllegalArgumentException for text it cannot read.
     */
    public boolean isActiveTermsAndCondition() {
        DateTime nowDateTime = new DateTime();
        DateTime startDateTime = new DateTime(startDate);
        DateTime endDateTime = new DateTime(endDate);

        return !nowDateTime.isBefore(startDateTime) && !nowDateTime.isAfter(endDateTime);
    }
}

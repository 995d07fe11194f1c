/*
 * Base for the subscription packages stored for a vehicle. It loads them by VIN, sorts them by
 * expiry date and links a package code to title and description string resources through an
 * ordered table of regular expressions. getFetchedSubscriptions prefers SubscribedPackage rows and
 * reads SubscriptionPackage rows only when there are none. Every expiry check goes through
 * getExpirationDateAsLocalDate, which turns a null or unreadable date into today. Such a package
 * therefore counts as expiring and as expired within the grace period, but not as expired.
 * Subclasses supply the raw date string, the service-code check and the match.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.ISubscriptionPackage;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

import timber.log.Timber;

public abstract class AbstractSubscriptionPackage extends Model implements ISubscriptionPackage {

    /**
     * Number of days after the expiry date during which isExpiredLessThen180DaysAgo still returns
     * true.
     */
    static final int EXPIRED_GRACE_DAYS = 180;
    /**
     * Number of days ahead of today in which an upcoming expiry date makes
     * isSubscriptionPackageExpiring return true.
     */
    static final int EXPIRING_WINDOW_DAYS = 30;

    /**
     * Pattern.matches needs the whole string to match. Codes can hit more than one entry:
     * "USA011BJ..." matches the second entry and also the later general ".*(D45E|011BJ).*" entry.
     * Country-prefixed entries for a code therefore come before the general entry for that code,
     * and any search that takes the first hit depends on this order.
     */
    public MatchedResource[] matches = new MatchedResource[]{
            new MatchedResource("CAN(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_USACAN_description),
            new MatchedResource("USA(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_USACAN_description),
            new MatchedResource(".*(D45A).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
            new MatchedResource(".*(011BB|011BA).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
            new MatchedResource("USA(011AE|D44A*).*", R.string.subscription_secure_title, R.string.subscription_secure_description_usa),
            new MatchedResource(".*(011AB|011AC|011AE|D44A).*", R.string.subscription_secure_title, R.string.subscription_secure_description),
            new MatchedResource(".*(D45C).*", R.string.subscription_remote_and_secure_title, R.string.subscription_remote_and_secure_description),
            new MatchedResource(".*(011AA|011AD).*", R.string.subscription_remote_and_secure_title, R.string.subscription_remote_and_secure_description),
            new MatchedResource("USA(011BE|D45D).*", R.string.subscription_protect_title, R.string.subscription_protect_description_usa),
            new MatchedResource(".*(D45D|011BE).*", R.string.subscription_protect_title, R.string.subscription_protect_description),
            new MatchedResource(".*(011BF|D47A|011DA).*", R.string.subscription_remote_premium_title, R.string.subscription_remote_premium_description),
            new MatchedResource(".*((TF2.*WIFI)|TEST).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
            new MatchedResource(".*(A44D|025RC|A44J).*", R.string.subscription_pro_services_title, R.string.subscription_pro_services_description),
            new MatchedResource(".*(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_description),
            new MatchedResource(".*(011CK).*", R.string.subscription_secure_tracker_pro_title, R.string.subscription_secure_tracker_pro_description),
    };

    public MatchedResource match;


    /**
     * Returns a new LinkedList under the base type. The list is empty when neither table has rows
     * for the VIN.
     */
    public static List<AbstractSubscriptionPackage> getFetchedSubscriptions(Context context, String vin) {
        List<AbstractSubscriptionPackage> list = new LinkedList<>();

        for (SubscribedPackage pkg : DatabaseHelper.create(context, SubscribedPackage.class).find("vin = ?", new String[]{vin})) {
            list.add(pkg);
        }

        // fall back to the stored subscription packages when no subscribed package exists
        if (list.isEmpty()) {
            for (SubscriptionPackage pkg : DatabaseHelper.create(context, SubscriptionPackage.class).find("vin = ?", new String[]{vin})) {
                list.add(pkg);
            }
        }

        return list;
    }

    protected abstract MatchedResource getMatch();

    public abstract String getExpirationDate();

    public abstract boolean subscriptionContainsAnyOfServices(String... services);


    /**
     * True when the expiry date is today or within the next 30 days, counting both ends. Past
     * dates give false. Example: today is 1 March, so soon is 31 March. An expiry on 31 March
     * gives true through the same-day test; an expiry on 1 April gives false.
     */
    public final boolean isSubscriptionPackageExpiring() {
        final LocalDate curDate = new LocalDate();
        final LocalDate expiringDate = getExpirationDateAsLocalDate();

        // Today is handled first, before the isBefore test can send it down the past-date branch.
        if (DateUtils2.isWithinSameDay(curDate.toDate(), expiringDate.toDate())) {
            return true;
        } else if (expiringDate.isBefore(curDate)) {
            return false;
        } else {
            final LocalDate soon = curDate.plusDays(EXPIRING_WINDOW_DAYS);
            return DateUtils2.isWithinSameDay(soon.toDate(), expiringDate.toDate()) || soon.isAfter(expiringDate);
        }
    }


    /**
     * The check is strict, so an expiry dated today is not yet expired. A null or unreadable date
     * becomes today, so such a package never counts as expired.
     */
    public final boolean isExpired() {
        final LocalDate curDate = new LocalDate();
        final LocalDate expiringDate = getExpirationDateAsLocalDate();

        return expiringDate.isBefore(curDate);
    }


    /**
     * True from the expiry day through 180 days after it; future dates give false. Example: an
     * expiry on 1 March gives overdue = 28 August, so the result is true through 28 August and
     * false from 29 August.
     */
    public final boolean isExpiredLessThen180DaysAgo() {
        final LocalDate curDate = new LocalDate();
        final LocalDate expiringDate = getExpirationDateAsLocalDate();

        if (DateUtils2.isWithinSameDay(curDate.toDate(), expiringDate.toDate())) {
            return true;
        } else if (expiringDate.isAfter(curDate)) {
            return false;
        } else {
            final LocalDate overdue = expiringDate.plusDays(EXPIRED_GRACE_DAYS);
            return DateUtils2.isWithinSameDay(curDate.toDate(), overdue.toDate()) || curDate.isBefore(overdue);
        }
    }

    @Override
    public boolean isRemoteSubscription() {
        // True when the package holds any one of these service codes; how the codes are checked is
        // up to each subclass.
        return subscriptionContainsAnyOfServices(
                "ALOFF",
                "HBLF",
                "JL",
                "RDL",
                "RDU",
                "REOFF",
                "RHOFF",
                "REON",
                "RHON",
                "VHS",
                "RISM",
                "CP",
                "ECC");
    }

    /**
     * Both a null date and a parse failure fall back to today, and only the failure is logged.
     * Callers cannot tell this fallback from a package that really expires today.
     */
    public LocalDate getExpirationDateAsLocalDate() {
        final String expiringDate = getExpirationDate();
        if (expiringDate == null) {
            return new LocalDate(); // return today's date
        } else {
            try {
                return new LocalDate(DateUtils2.parseIsoDate(expiringDate));
            } catch (final Exception e) {
                Timber.e("Unable to parse expiry date for " + expiringDate);
                return new LocalDate(); // return today's date
            }
        }
    }

    /**
     * Pairs a regular expression with a title resource id and a description resource id. The
     * constructor is private, so entries are created only inside the outer class, as in the
     * matches table.
     */
    public static class MatchedResource {

        private int descriptionResource;
        private int titleResource;
        private String pattern;

        private MatchedResource(String pattern, int titleResource, int descriptionResource) {
            this.pattern = pattern;
            this.descriptionResource = descriptionResource;
            this.titleResource = titleResource;
        }

        public boolean isMatching(String matchString) {
            // The pattern is compiled again on each call and must match the entire string, not
            // just a part of it.
            return Pattern.matches(pattern, matchString);
        }

        public int getDescriptionResource() {
            return descriptionResource;
        }

        public int getTitleResource() {
            return titleResource;
        }
    }
}

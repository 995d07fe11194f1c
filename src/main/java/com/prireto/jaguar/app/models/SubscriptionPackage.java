/*
 * Represents a subscription package keyed by name and turns it into display text for the shared
 * subscription package contract. Its name is matched against the inherited matches to find a
 * MatchedResource. The readable name and description come only from that resource, so without a
 * match both are null. Expiry text is built from an ISO expirationDate, and the services the
 * package covers are read from the nested Subscriptions wrapper.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.util.DateUtils2;

import timber.log.Timber;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * POJO for a subscription package.
 *
 */
public class SubscriptionPackage extends AbstractSubscriptionPackage {
    public String status;
    public String expirationDate;
    public String name;
    public String vin;
    public Subscriptions subscriptions;

    @Override
    public boolean isActivated() {
        // Activated only when status is exactly ACTIVATED; any other text, or null, is not.
        return "ACTIVATED".equals(status);
    }

    @Override
    public String getReadableExpiryDate() {
        String readableDate;
        try {
            // Uses the plain ISO parser rather than the millisecond one. A parse error or a
            // NullPointerException in this block falls back to the not_available text.
            Date expiryDate = DateUtils2.parseIsoDate(expirationDate);

            if (Locale.getDefault().getDisplayCountry().equalsIgnoreCase("CHN") || "China".equalsIgnoreCase("China")) {

                // The Chinese-formatted date is returned straight from here, without going through
                // readableDate.
                String format = DateUtils2.formatChineseDate(JLRApplication.getInstance2(), expiryDate);

                return format;

            } else {
                readableDate = JLRApplication.getInstance2().getString(R.string.expiry_date_format, expiryDate);
            }
        } catch (ParseException e) {
            Timber.d("Could not parse expiry date for subscription %s: %s", name, expirationDate);
            readableDate = JLRApplication.getInstance2().getString(R.string.not_available);
        } catch (NullPointerException e) {
            readableDate = JLRApplication.getInstance2().getString(R.string.not_available);
        }
        return readableDate;
    }

    @Override
    public String getExpirationDate() {
        return expirationDate;
    }

    @Override
    public String getReadableName() {
        // Null without a match; otherwise always the matched title resource, ignoring the name
        // field.
        String subscriptionName = null;
        if (!isValid()) {
            subscriptionName = null;
        } else {
            subscriptionName = "";
            subscriptionName += JLRApplication.getInstance2().getString(getMatch().getTitleResource());
        }
        return subscriptionName;
    }

    @Override
    public String getReadableDescription() {
        // Null without a match; otherwise the matched description resource.
        return !isValid() ? null : JLRApplication.getInstance2().getString(getMatch().getDescriptionResource());
    }

    @Override
    public boolean shouldNotBeAbleToDismissNotePanel() {
        // Case-sensitive substring test on name for USA or FRA.
        return name.contains("USA")
                || name.contains("FRA");
    }

    @Override
    public boolean isValid() {
        return getMatch() != null;
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... serviceMatches) {
        // Walks subscriptions.subscription comparing each serviceName ignoring case, and stops
        // both loops at the first hit.
        boolean containsService = false;

        for (String serviceMatch : serviceMatches) {
            for (Subscription subscription : subscriptions.subscription) {
                if (subscription.serviceName.equalsIgnoreCase(serviceMatch)) {
                    containsService = true;
                    break;
                }
            }

            if (containsService) {
                break;
            }
        }

        return containsService;
    }

    @Override
    public MatchedResource getMatch() {
        // Caches the first matches entry whose isMatching accepts name; a miss leaves match null,
        // so later calls repeat the search.
        if (match == null) {
            for (MatchedResource matchedResource : matches) {
                if (matchedResource.isMatching(name)) {
                    match = matchedResource;
                    break;
                }
            }

            if (match == null) {
                return null;
            } else {
                return match;
            }
        }
        return match;
    }

    public static class List extends EntityList<SubscriptionPackage> {
        public SubscriptionPackage[] subscriptionPackages;

        public void setVehicle(Vehicle vehicle) {
            // Stamps each parsed package with the vehicle's VIN; a null array is skipped.
            if (subscriptionPackages != null) {
                for (SubscriptionPackage subscriptionPackage1 : subscriptionPackages) {
                    subscriptionPackage1.vin = vehicle.vin;
                }
            }
        }
    }

    /**
     * Follows the response nesting, where the array sits under the subscription key.
     */
    public static class Subscriptions {
        public Subscription[] subscription;
    }

    public static class Subscription {
        public String serviceName;
        public String serviceType;
    }
}

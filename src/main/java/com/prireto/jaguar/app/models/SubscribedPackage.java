/*
 * Represents a subscribed package on a vehicle and turns it into display text for the shared
 * subscription package contract. Its id is matched against the inherited matches to find a
 * MatchedResource, which supplies localized title and description resources when the package lacks
 * its own name or description. isValid reports only whether such a match exists. The nested List
 * type holds the parsed packages and stamps each one with the vehicle's VIN.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.util.DateUtils2;

import timber.log.Timber;

import java.text.ParseException;
import java.util.Date;

/**
 * POJO for a subscription package.
 * <p/>
 * This subscription is similar[but NOT identical] to the subscription package POJO
 */
public class SubscribedPackage extends AbstractSubscriptionPackage {

    public String id;
    public String name;
    public String vin;
    public String active;
    public String startDate;
    public String endDate;
    public String description;
    public String shortDescription;
    public String activationDescription;
    public String packageImageReference;
    public Services[] services;

    @Override
    public boolean isActivated() {
        // Activated only for the exact text "true"; any other value, or null, counts as not
        // activated.
        return "true".equals(active);
    }

    @Override
    public String getReadableExpiryDate() {
        String readableDate;
        try {
            // Uses the millisecond ISO parser. A parse failure is logged and replaced by the
            // not_available text, and a NullPointerException raised in this block gets the same
            // fallback.
            Date expiryDate = DateUtils2.parseIsoMillisDate(endDate);
            readableDate = JLRApplication.getInstance2().getString(R.string.expiry_date_format, expiryDate);
        } catch (ParseException e) {
            Timber.d("Could not parse expiry date for subscription %s: %s", id, endDate);
            readableDate = JLRApplication.getInstance2().getString(R.string.not_available);
        } catch (NullPointerException e) {
            readableDate = JLRApplication.getInstance2().getString(R.string.not_available);
        }
        return readableDate;
    }

    @Override
    public String getExpirationDate() {
        return endDate;
    }

    @Override
    public String getReadableName() {
        String subscriptionName = null;
        // Without a match the raw id is shown. With one, the package's own name is used unless it
        // is null, empty or just repeats the id, in which case the matched title resource is used.
        if (!isValid()) {
            subscriptionName = id;
        } else {
            subscriptionName = "";
            if (name == null || name.isEmpty() || name.equals(id)) {
                subscriptionName += JLRApplication.getInstance2()
                        .getString(getMatch().getTitleResource());
            } else {
                subscriptionName += name;
            }
        }
        return subscriptionName;
    }

    @Override
    public String getReadableDescription() {
        // Null without a match; otherwise the package description, or the matched description
        // resource when that description is null or empty.
        String descriptionMatch = null;
        if (!isValid()) {
            descriptionMatch = null;
        } else if (description == null || description.isEmpty()) {
            descriptionMatch = JLRApplication.getInstance2()
                    .getString(getMatch().getDescriptionResource());
        } else {
            descriptionMatch = description;
        }
        return descriptionMatch;
    }

    @Override
    public boolean shouldNotBeAbleToDismissNotePanel() {
        // Case-sensitive substring test on id, so any id containing USA or FRA anywhere gives
        // true.
        return id.contains("USA")
                || id.contains("FRA");
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... serviceNames) {
        // Compares each wanted name with each service id ignoring case and leaves both loops at
        // the first hit; an empty argument list gives false.
        boolean containsService = false;

        for (String serviceName : serviceNames) {
            for (Services subscription : services) {
                if (subscription.id.equalsIgnoreCase(serviceName)) {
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
    public boolean isValid() {
        return getMatch() != null;
    }

    @Override
    public MatchedResource getMatch() {
        // Caches the first inherited matches entry whose isMatching accepts the id. When none
        // matches, the field stays null, so every later call searches again.
        if (match == null) {
            for (MatchedResource matchedResource : matches) {
                if (matchedResource.isMatching(id)) {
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

    public static class List extends EntityList<SubscribedPackage> {
        public SubscribedPackage[] subscribedPackage;

        public void setVehicle(Vehicle vehicle) {
            // Copies the vehicle's VIN onto each parsed package; a null array is left alone.
            if (subscribedPackage != null) {
                for (SubscribedPackage subscriptionPackage1 : subscribedPackage) {
                    subscriptionPackage1.vin = vehicle.vin;
                }
            }
        }
    }

    public static class Services {
        public String id;
    }
}

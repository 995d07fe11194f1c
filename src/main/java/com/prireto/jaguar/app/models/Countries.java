/*
 * Builds the country list used for display. It reads the countries.json asset into Countries
 * objects, then replaces each name with the name for the default locale, matched by two-letter ISO
 * code against Locale.getISOCountries. Entries whose code is not in that list keep their name from
 * the JSON. toString shows "+code name" when calling codes are turned on.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.ModelParseException;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prireto.jaguar.util.ResourceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Countries {

    public String name;
    public String cca2;
    public String calling_code;
    private boolean callingCodesShown;

    public static Countries[] getCountries(Context context, boolean showCallingCode) {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        // Properties in the JSON that have no field here are ignored.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        // The localized list is built once, before the loop.
        final List<Countries> countriesList = getListOfCountries(Locale.getDefault(), showCallingCode);
        try {
            Countries[] countries = mapper.readValue(
                    ResourceLoader.loadAsset(context, "countries.json"), Countries[].class);
            for (Countries country : countries) {
                country.showCallingCodes(showCallingCode);
                for (Countries c : countriesList) {
                    // Scans every ISO entry for each JSON entry. The ISO code on the left is never
                    // null, so a JSON entry without cca2 just finds no match.
                    if (c.getShortCode().equals(country.getShortCode())) {
                        country.name = c.name;
                    }
                }
            }
            return countries;
        } catch (Exception ex) {
            // Any failure, including reading the asset, comes out as an unchecked
            // ModelParseException.
            throw new ModelParseException("Error while parsing JSON", ex);
        }
    }

    /**
     * Get list of countries with names translated into given language.
     * @param locale Locale.
     * @param showCallingCode Not used.
     * @return List of countries.
     */
    public static List<Countries> getListOfCountries(final Locale locale, boolean showCallingCode) {
        final String[] iCountries = Locale.getISOCountries();

        final List<Countries> countries = new ArrayList<>(iCountries.length);
        for (String country : iCountries) {
            final Locale cLocale = new Locale("", country);
            final Countries countryObj = new Countries();
            // The name is the display name in the given locale, and cca2 is the two-letter code
            // from the Locale.
            countryObj.name = cLocale.getDisplayCountry(locale);
            countryObj.cca2 = cLocale.getCountry();
            countries.add(countryObj);
        }
        return countries;
    }

    @Override
    public String toString() {
        // Example: calling_code "41" and name "Switzerland" give "+41 Switzerland" when calling
        // codes are shown, otherwise "Switzerland".
        return callingCodesShown
                ? String.format("+%s %s", calling_code, name)
                : name;
    }

    public String getCallingCode() {
        return "+" + calling_code;
    }

    public String getShortCode() {
        return cca2;
    }

    public String getName() {
        return name;
    }

    public void showCallingCodes(boolean showCallingCodes) {
        callingCodesShown = showCallingCodes;
    }
}

/*
 * Stores and reads a vehicle's tariff settings per VIN in the local database, parses them from
 * JSON, and converts between them and one start/stop time pair. save replaces earlier rows for the
 * VIN. get returns a stored model only when its first tariff has zones A and B. create builds
 * zones from a start and stop time using one of four layouts, and getTime reverses that layout so
 * the same times come back.
 */
package com.prireto.jaguar.app.models.tariff;

import com.storage.db.ModelParseException;
import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prireto.jaguar.util.DataCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TariffSettings extends Model {

    /**
     * Vehicle identifier used as the key in every query; save sets it from its argument, not from
     * the JSON.
     */
    public String vin;

    //multiple tariffs may be stored but only the first one is used
    public Tariff[] tariffs;

    public String getVin() {
        return vin;
    }

    /**
     * Returns TariffSettings obtained from DB by provided VIN.
     *
     * @return TariffSettings for specified vin or null if model is not available in DB or its structure is incorrect.
     */
    @Nullable
    public static TariffSettings get(@NonNull Context context, @NonNull String vin) {
        DatabaseHelper helper = DatabaseHelper.create(context, TariffSettings.class);
        helper.open();

        TariffSettings settings = null;

        try {
            // Any exception from the lookup is swallowed, so a failed query and a missing row both
            // end as null.
            settings = (TariffSettings) DataCache.findFirst(helper, "vin = ?", new String[]{vin});
        } catch (Exception e) {
            // settings stay null
        }

        // A row that exists but lacks zone A or zone B is also returned as null.
        return validate(settings);
    }

    private static TariffSettings validate(TariffSettings tariffSettings) {
        // Stays false unless every level is present: the settings, a non-empty tariffs array, the
        // first tariff's definition and zone list, and both zones A and B; later tariffs are never
        // checked.
        boolean validSettings = false;

        if (tariffSettings != null) {
            Tariff[] tariffs = tariffSettings.tariffs;
            if (tariffs != null && tariffs.length != 0) {

                TariffDefinition tariffDefinition = tariffs[0].getTariffDefinition();
                if (tariffDefinition != null) {
                    List<TariffZone> tariffZone = tariffDefinition.getTariffZone();
                    if (tariffZone != null) {
                        //zones A and B must both be present, in any order
                        TariffZone tZoneA = null;
                        TariffZone tZoneB = null;
                        // If a name repeats, the last matching zone wins; any other name, zone C
                        // included, is skipped.
                        for (TariffZone tariff : tariffZone) {
                            switch (tariff.zoneName) {
                                case "TARIFF_ZONE_A":
                                    tZoneA = tariff;
                                    break;
                                case "TARIFF_ZONE_B":
                                    tZoneB = tariff;
                                    break;
                            }
                        }
                        if (tZoneA != null && tZoneB != null) {
                            validSettings = true;
                        }
                    }
                }
            }
        }
        return validSettings ? tariffSettings : null;
    }


    /**
     * Stores provided JSON to DB.
     *
     * @param json    TariffSettings in JSON format
     * @param vin     Vehicle VIN
     * @throws ModelParseException Error while parsing input JSON
     */
    public static void save(@NonNull Context context, String json, String vin) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        // Unknown JSON properties are ignored instead of failing the parse, so extra fields in the
        // input do not break parsing.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        try {
            // The JSON must have a top-level tariffSettings object exposed through TariffWrapper;
            // if it is missing, the result is null and is rejected below.
            TariffWrapper wrapper = mapper.readValue(json, TariffWrapper.class);
            TariffSettings tariffSettings = wrapper.getTariffSettings();
            if (tariffSettings == null) {
                throw new ModelParseException("Error while parsing JSON. TariffSettings is null");
            }
            // The VIN comes from the argument and overwrites any vin in the JSON.
            tariffSettings.vin = vin;
            tariffSettings.setContext(context);

            DatabaseHelper helper = DatabaseHelper.create(context, TariffSettings.class);
            // Earlier rows for this VIN are removed first, so the new settings replace them
            // instead of being added beside them.
            DataCache.deleteMatchingArgs(helper, "vin = ?", new String[]{vin});
            tariffSettings.save();
        } catch (Exception e) {
            // Every failure, including parse errors and the null check above, leaves as
            // ModelParseException with its cause attached.
            throw new ModelParseException("Error while parsing JSON", e);
        }
    }

    /**
     * Deletes model from db using specified VIN.
     */
    public static void delete(@NonNull Context context, String vin) {
        // A null VIN is a no-op and runs no query.
        if (vin != null) {
            DatabaseHelper helper = DatabaseHelper.create(context, TariffSettings.class);
            DataCache.deleteMatchingArgs(helper, "vin = ?", new String[]{vin});
        }
    }

    /**
     * Returns pair with band times (first - start time, second - end time)
     */
    @NonNull
    public Pair<EventTime, EventTime> getTime() {

        Pair<EventTime, EventTime> pair;

        // Each missing level (no tariffs, no definition, no zone list, or no zone A or B) falls
        // back to 00:00–23:45.
        if (tariffs == null || tariffs.length == 0) {
            pair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
        } else {
            TariffDefinition tariffDefinition = tariffs[0].getTariffDefinition();
            if (tariffDefinition == null) {
                pair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
            } else {
                List<TariffZone> tariffZone = tariffDefinition.getTariffZone();
                if (tariffZone == null) {
                    pair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
                } else {
                    //zones may come in any order
                    TariffZone tZoneA = null;
                    TariffZone tZoneB = null;
                    TariffZone tZoneC = null;
                    // Zones are matched by name, so list order does not matter; zone C is optional
                    // and only selects which layout rules getTime applies.
                    for (TariffZone tariff : tariffZone) {
                        switch (tariff.zoneName) {
                            case "TARIFF_ZONE_A":
                                tZoneA = tariff;
                                break;
                            case "TARIFF_ZONE_B":
                                tZoneB = tariff;
                                break;
                            case "TARIFF_ZONE_C":
                                tZoneC = tariff;
                                break;
                        }
                    }
                    if (tZoneA != null && tZoneB != null) {
                        pair = getTime(tZoneA, tZoneB, tZoneC);
                    } else {
                        pair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
                    }
                }
            }
        }
        return pair;
    }

    public Pair<EventTime, EventTime> getTime(TariffZone tZoneA, TariffZone tZoneB) {
        // Two-zone layouts from create: an off-peak A (band starts at midnight) ends at the stop
        // time and B at the start time, so the pair is swapped; for example A 07:00 and B 00:00
        // give (00:00, 07:00). Otherwise A holds the start and B the stop.
        if (BandType.OFFPEAK.equals(tZoneA.bandType)) {
            return new Pair<>(tZoneB.endTime, tZoneA.endTime);
        } else {
            return new Pair<>(tZoneA.endTime, tZoneB.endTime);
        }
    }

    public Pair<EventTime, EventTime> getTime(TariffZone tZoneA, TariffZone tZoneB, TariffZone tZoneC) {
        // Without zone C, the two-zone rules apply.
        if (tZoneC == null) {
            return getTime(tZoneA, tZoneB);
        }
        // Three-zone layouts: a peak A means a band within one day, so A 08:00 and B 17:00 give
        // (08:00, 17:00); an off-peak A means the band crosses midnight, so A 06:00 and B 22:00
        // give (22:00, 06:00).
        if (BandType.PEAK.equals(tZoneA.bandType)) {
            return new Pair<>(tZoneA.endTime, tZoneB.endTime);
        } else {
            return new Pair<>(tZoneB.endTime, tZoneA.endTime);
        }
    }

    public List<Tariff> getTariffs() {
        return tariffs == null ? Collections.<Tariff>emptyList() : Arrays.asList(tariffs);
    }

    /**
     * Creates TariffSettings for specified event times
     *
     * @param start start event time
     * @param stop  stop event time
     * @return TariffSettings
     */
    public static TariffSettings create(EventTime start, EventTime stop) {
        int startTime = start.timestamp();
        int stopTime = stop.timestamp();

        BaseTariff baseTariff;

        // Midnight start is tested first, so 00:00 to 00:00 counts as starting at midnight; a
        // nonzero start equal to the stop, such as 05:00 to 05:00, fails startTime < stopTime and
        // is treated as crossing midnight.
        if (startTime == 0) {
            //start at midnight
            baseTariff = new StartsAtMidnight(start, stop);
        } else if (stopTime == 0) {
            //finish at midnight
            baseTariff = new EndsAtMidnight(start, stop);
        } else if (startTime < stopTime) {
            //if period is within day interval
            baseTariff = new InMiddleOfDay(start, stop);
        } else {
            //if period crosses midnight
            baseTariff = new ThroughMidnight(start, stop);
        }
        return baseTariff.getSettings();
    }


    /**
     * Band crossing midnight, e.g. 22:00–06:00: off-peak A ends at the stop, peak B ends at the
     * start, and off-peak C ends at 00:00.
     */
    private static class ThroughMidnight extends BaseTariff {

        ThroughMidnight(EventTime start, EventTime stop) {
            super(start, stop);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime stop) {
            Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", BandType.OFFPEAK, stop));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", BandType.PEAK, start));
            builder.addTariffZone(createZone("TARIFF_ZONE_C", BandType.OFFPEAK, EventTime.defaultStart()));
            return builder.build();
        }
    }

    /**
     * Band within one day, e.g. 08:00–17:00: peak A ends at the start, off-peak B ends at the
     * stop, and peak C ends at 00:00.
     */
    private static class InMiddleOfDay extends BaseTariff {

        InMiddleOfDay(EventTime start, EventTime stop) {
            super(start, stop);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime stop) {
            Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", BandType.PEAK, start));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", BandType.OFFPEAK, stop));
            builder.addTariffZone(createZone("TARIFF_ZONE_C", BandType.PEAK, EventTime.defaultStart()));
            return builder.build();
        }
    }

    /**
     * Band ending at 00:00: only peak A ending at the start and off-peak B ending at 00:00, so
     * getTime applies the two-zone rules.
     */
    private static class EndsAtMidnight extends BaseTariff {

        EndsAtMidnight(EventTime start, EventTime stop) {
            super(start, stop);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime stop) {
            Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", BandType.PEAK, start));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", BandType.OFFPEAK, stop));
            return builder.build();
        }
    }

    /**
     * Band starting at 00:00: off-peak A ends at the stop and peak B ends at 00:00; the off-peak A
     * tells getTime to swap them back.
     */
    private static class StartsAtMidnight extends BaseTariff {

        StartsAtMidnight(EventTime start, EventTime stop) {
            super(start, stop);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime stop) {
            Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", BandType.OFFPEAK, stop));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", BandType.PEAK, start));
            return builder.build();
        }
    }


    /**
     * Builds one TariffSettings holding a single tariff during construction; subclasses only
     * decide the zones.
     */
    abstract static class BaseTariff {

        private final TariffSettings settings;

        BaseTariff(EventTime start, EventTime stop) {
            settings = new TariffSettings();
            settings.tariffs = new Tariff[1];
            // buildTariff runs from this constructor before any subclass constructor body, so
            // implementations must rely only on their arguments and not on subclass fields.
            settings.tariffs[0] = buildTariff(start, stop);
        }

        abstract Tariff buildTariff(EventTime start, EventTime stop);

        protected TariffZone createZone(String zoneName, String bandType, EventTime endTime) {
            return TariffZone.Builder.create().setZoneName(zoneName).setBandType(bandType).setEndTime(endTime).build();
        }

        public TariffSettings getSettings() {
            return settings;
        }
    }

}

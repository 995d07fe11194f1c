/*
 * Describes one tariff zone as a name, a price band and the time at which the zone ends. The
 * package-level factories fix zone A as peak and zone B as off-peak. The Builder lets
 * TariffSettings choose any name and band.
 */
package com.prireto.jaguar.app.models.tariff;

public class TariffZone {
    public String zoneName;
    public String bandType;
    public EventTime endTime;

    /**
     * Called by Tariff.Builder.setStartTime; the given time becomes the end of peak zone A.
     */
    static TariffZone createStartZone(int hour, int minute) {
        TariffZone tariffZone = new TariffZone();
        tariffZone.zoneName = "TARIFF_ZONE_A";
        tariffZone.bandType = BandType.PEAK;
        tariffZone.endTime = EventTime.createWithTime(hour, minute);
        return tariffZone;
    }

    /**
     * Called by setStopTime; the given time ends off-peak zone B.
     */
    static TariffZone createStopZone(int hour, int minute) {
        TariffZone tariffZone = new TariffZone();
        tariffZone.zoneName = "TARIFF_ZONE_B";
        tariffZone.bandType = BandType.OFFPEAK;
        tariffZone.endTime = EventTime.createWithTime(hour, minute);
        return tariffZone;
    }


    public String getZoneName() {
        return zoneName;
    }

    public String getBandType() {
        return bandType;
    }

    public EventTime getEndTime() {
        return endTime;
    }

    public static class Builder {
        /**
         * One instance per builder, returned by build without copying, so later setter calls still
         * change it.
         */
        private TariffZone tariffZone = new TariffZone();

        public Builder() {

        }

        public Builder setBandType(String bandType){
            tariffZone.bandType = bandType;
            return this;
        }

        public Builder setZoneName(String zoneName){
            tariffZone.zoneName = zoneName;
            return this;
        }

        public Builder setEndTime(EventTime eventTime){
            tariffZone.endTime = eventTime;
            return this;
        }

        public TariffZone build(){
            return tariffZone;
        }

        public static Builder create(){
            return new Builder();
        }
    }

}

/*
 * Models one tariff as an index plus a definition holding its zones. The nested Builder creates a
 * tariff with index 0 and a fresh enabled definition, then appends zones in call order.
 * setStartTime adds peak zone A and setStopTime adds off-peak zone B, each ending at the given
 * time.
 */
package com.prireto.jaguar.app.models.tariff;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Tariff {
    /**
     * Index given to every tariff built by {@link Builder}.
     */
    private static final int defaultIndex = 0;
    public int tariffIndex;
    public TariffDefinition tariffDefinition;

    public int getTariffIndex() {
        return tariffIndex;
    }

    public TariffDefinition getTariffDefinition() {
        return tariffDefinition;
    }

     public static class Builder {
        /**
         * build returns this same instance rather than a copy, so zones added after build still
         * change the tariff it returned.
         */
        private Tariff tariff = new Tariff();

        private Builder(){
            tariff.tariffIndex = defaultIndex;
            tariff.tariffDefinition = new TariffDefinition();
        }

        public static Builder create(){
            return new Builder();
        }

        public Tariff build(){
            return tariff;
        }

        public Builder addTariffZone(@NonNull TariffZone tariffZone){
            // Appends to the definition's list, which the TariffDefinition constructor creates
            // empty.
            List<TariffZone> tariffZones = tariff.tariffDefinition.tariffZone;
            if(tariffZones==null){
                tariffZones = new ArrayList<>(3);
            }
            tariffZones.add(tariffZone);
            return this;
        }

        public Builder setStartTime(int hour, int minute){
            addTariffZone(TariffZone.createStartZone(hour, minute));
            return this;
        }

        public Builder setStopTime(int hour, int minute){
            addTariffZone(TariffZone.createStopZone(hour, minute));
            return this;
        }

        public Builder setStartTime(EventTime eventTime){
            // Delegates to the int overload so that both forms create the same zone.
            return setStartTime(eventTime.getHour(), eventTime.getMinute());
        }

        public Builder setStopTime(EventTime eventTime){
            return setStopTime(eventTime.getHour(), eventTime.getMinute());
        }
    }
}

/*
 * Holds a tariff's enabled flag, repeat schedule and zone list; the package-private constructor
 * starts it enabled, with the default schedule and an empty mutable list that Tariff.Builder
 * appends to.
 */
package com.prireto.jaguar.app.models.tariff;

import java.util.ArrayList;
import java.util.List;

public class TariffDefinition {
    public boolean enabled;
    public RepeatSchedule repeatSchedule;
    public List<TariffZone> tariffZone;

    TariffDefinition() {
        this.enabled = true;
        this.repeatSchedule = RepeatSchedule.createDefault();
        this.tariffZone = new ArrayList<>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RepeatSchedule getRepeatSchedule() {
        return repeatSchedule;
    }

    public List<TariffZone> getTariffZone() {
        return tariffZone;
    }
}

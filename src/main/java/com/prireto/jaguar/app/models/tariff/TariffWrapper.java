/*
 * Top-level JSON holder that Jackson fills, so that save can read the nested tariffSettings
 * object.
 */
package com.prireto.jaguar.app.models.tariff;

public class TariffWrapper{
    
    public TariffSettings tariffSettings;

    public TariffWrapper(){}

    public TariffSettings getTariffSettings() {
        return tariffSettings;
    }
    
}

/*
 * Engine kinds: isElectric is true for both electric and hybrid engines, and isBev is true only
 * for the fully electric one.
 */
package com.prireto.jaguar.app.models;

public enum EngineType {
    INTERNAL_COMBUSTION_ENGINE, ELECTRIC_ENGINE, HYBRID_ELECTRIC_ENGINE;

    public boolean isElectric() {
        return this != INTERNAL_COMBUSTION_ENGINE;
    }

    public boolean isBev() {
        return this == ELECTRIC_ENGINE;
    }
}

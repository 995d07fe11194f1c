/*
 * Immutable snapshot of three flags (engine running, climate running, engine heating), set once in
 * the constructor and printed by toString.
 */
package com.prireto.jaguar.app.models;

public final class RemoteClimateStatus {
	public final boolean engineRunning;
	public final boolean climateRunning;
	public final boolean engineHeating;

	public RemoteClimateStatus(final boolean engineRunning, final boolean climateRunning, final boolean engineHeating) {
		this.engineRunning = engineRunning;
		this.climateRunning = climateRunning;
		this.engineHeating = engineHeating;
	}

    @Override
    public String toString() {
        // Output reads like RemoteClimateStatus{engineRunning=true, climateRunning=false,
        // engineHeating=false}.
        return "RemoteClimateStatus{" +
                "engineRunning=" + engineRunning +
                ", climateRunning=" + climateRunning +
                ", engineHeating=" + engineHeating +
                '}';
    }
}

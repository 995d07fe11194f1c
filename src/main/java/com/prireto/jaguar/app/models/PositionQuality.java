/*
 * Holds an estimated accuracy value and a quality indicator string for a position.
 */
package com.prireto.jaguar.app.models;

public class PositionQuality {
	public long estimatedAccuracy;
	public String qualityIndicator;
}

package com.prireto.jaguar.app.views.contracts;

/**
 * The screen that shows where the vehicle is on a map.
 */
public interface VehicleLocationView extends BaseView {
}

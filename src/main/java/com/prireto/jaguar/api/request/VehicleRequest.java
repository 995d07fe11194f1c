package com.prireto.jaguar.api.request;

/**
 * A GET for data of one vehicle.
 */
public abstract class VehicleRequest extends BaseRequest {
}

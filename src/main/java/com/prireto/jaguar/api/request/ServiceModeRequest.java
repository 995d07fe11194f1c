package com.prireto.jaguar.api.request;

/**
 * A protection strategy request with the service mode key fixed.
 */
public class ServiceModeRequest extends ProtectionStrategyTransaction {

    public ServiceModeRequest() {
        // Service mode is switched on or off by ACTIVE, like the other strategies.
        super("protectionStrategy_serviceMode");
    }
}

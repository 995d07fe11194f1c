package com.prireto.jaguar.network.retrofit;

/**
 * Body of a provisioning command: its token and the command to provision.
 */
class ProvisionRequest extends ServiceTokenRequest {

    private final String serviceCommand;

    /**
     * Both values are fixed at construction, and there are no setters.
     */
    ProvisionRequest(String token, String serviceCommand) {
        super(token);
        this.serviceCommand = serviceCommand;
    }
}

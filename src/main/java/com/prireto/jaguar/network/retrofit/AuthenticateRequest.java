/*
 * Pairs a service name with a PIN in a plain mutable-free holder. Unlike the value classes beside
 * it, it accepts null for either field. Its equals and hashCode guard each field for null.
 */
package com.prireto.jaguar.network.retrofit;

/**
 * Internal request body for authentication.
 */
class AuthenticateRequest {

    private final String serviceName;

    private final String pin;

    AuthenticateRequest(String serviceName, String pin) {
        this.serviceName = serviceName;
        this.pin = pin;
    }

    String getServiceName() {
        return serviceName;
    }

    String getPin() {
        return pin;
    }

    @Override
    public String toString() {
        return "AuthenticateRequest{" +
                "serviceName='" + serviceName + '\'' +
                ", pin='" + pin + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means an instance of a subclass is
        // never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;

        AuthenticateRequest that = (AuthenticateRequest) o;

        // Two null service names count as equal. A null on only one side makes the objects
        // unequal.
        if (serviceName != null ? !serviceName.equals(that.serviceName) : that.serviceName != null)
            return false;
        return pin != null ? pin.equals(that.pin) : that.pin == null;

    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme with 0 for null fields. With both fields null the result
        // is 31 * 0 + 0 = 0.
        int result = serviceName != null ? serviceName.hashCode() : 0;
        result = 31 * result + (pin != null ? pin.hashCode() : 0);
        return result;
    }
}

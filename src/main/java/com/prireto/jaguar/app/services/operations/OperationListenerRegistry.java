package com.prireto.jaguar.app.services.operations;

/**
 * Operation listeners.
 */
public interface OperationListenerRegistry {

    /**
     * Adds an operation listener.
     *
     * @param listener operation listener to receive operation events
     */
    void addListener(com.prireto.jaguar.api.contracts.OperationListener listener);

    /**
     * Removes an operation listener.
     *
     * @param listener operation listener
     */
    void removeListener(com.prireto.jaguar.api.contracts.OperationListener listener);
}

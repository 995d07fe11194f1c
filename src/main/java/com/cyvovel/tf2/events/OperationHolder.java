/*
 * Wraps one Operation given at construction; with no setter, it stays fixed.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.Operation;

public class OperationHolder {

    private Operation operation;

    public OperationHolder(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return operation;
    }
}

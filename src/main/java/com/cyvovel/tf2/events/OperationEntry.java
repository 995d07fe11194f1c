/*
 * Pairs an Operation.Type with an Operation, both fixed at construction; the type is stored
 * separately and is never read from the operation.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.Operation;

public class OperationEntry {

    private final Operation.Type type;
    private final Operation operation;
    private boolean flag;

    public OperationEntry(Operation.Type type, Operation operation) {
        this.type = type;
        this.operation = operation;
    }

    public Operation.Type getType() {
        return type;
    }

    public Operation getOperation() {
        return operation;
    }
}

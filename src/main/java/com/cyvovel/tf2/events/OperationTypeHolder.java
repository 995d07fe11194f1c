/*
 * Holds one Operation.Type set in the constructor and exposed read-only through getType.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.Operation;

public class OperationTypeHolder {
    private Operation.Type type;

    public OperationTypeHolder(Operation.Type type) {
        this.type = type;
    }

    public Operation.Type getType() {
        return type;
    }
}

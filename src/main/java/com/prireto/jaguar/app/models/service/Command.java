/*
 * Builds Command objects that bundle an operation type, parameter key and value with optional
 * execute and rollback callbacks. The factories either take these parts directly or read them from
 * a ServiceOperation; every path ends in the first factory, which wraps the parts in an anonymous
 * Command.
 */
package com.prireto.jaguar.app.models.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.cyvovel.tf2.events.ServiceOperation;

/**
 * Command that can be executed and rolled back.
 */
public interface Command extends ExecuteAction, RollbackAction {

    Operation.Type getOperationType();

    @Nullable
    ServiceParameterKey getKey();

    @Nullable
    String getValue();

    class Builder {

        /**
         * Either action may be null, and the matching method then does nothing; the getters return
         * the captured arguments unchanged, null included.
         */
        public static Command from(@Nullable final Operation.Type type, @Nullable final ServiceParameterKey key, @Nullable final String val,
                                   @Nullable final RollbackAction rollbackAction, @Nullable final ExecuteAction executeAction) {

            return new Command() {
                @Override
                public void rollback() {
                    if (rollbackAction != null) {
                        rollbackAction.rollback();
                    }
                }

                @Override
                public void execute() {
                    if (executeAction != null) {
                        executeAction.execute();
                    }
                }

                @Override
                public Operation.Type getOperationType() {
                    return type;
                }

                @Override
                public ServiceParameterKey getKey() {
                    return key;
                }

                @Override
                public String getValue() {
                    return val;
                }
            };
        }

        /**
         * No actions are attached, so execute and rollback on the result do nothing.
         */
        public static Command from(@NonNull final ServiceOperation operation) {
            return from(operation, null, null);
        }

        public static Command from(@NonNull final ServiceOperation operation, @Nullable final RollbackAction rollbackAction,
                                   @Nullable final ExecuteAction executeAction) {

            // The key is read once and reused to fetch the value, so the key and value refer to
            // the same parameter.
            ServiceParameterKey key = operation.getParameterKey();

            return from(operation.getType(),
                    key,
                    operation.getParameterValue(key),
                    rollbackAction,
                    executeAction);
        }
    }
}

package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Authentication;
import com.prireto.jaguar.app.models.Operation;

import roboguice.RoboGuice;

/**
 * Locks the doors with the PIN alone: the PIN is authenticated first, and the token it gives is
 * sent with the lock.
 */
public class RemoteLockTransaction extends DoorLockRequest {

    @Override
    public boolean execute() {
        // This short-circuits: a refused PIN stops the lock, and the result then holds the
        // authentication's answer.
        return authenticate(this) && super.execute();
    }

    /** Authenticates the PIN of the command's operation and puts the token on it; false when refused. */
    static boolean authenticate(Transaction command) {
        Operation authentication = new Operation(Operation.Type.AUTHENTICATE);
        authentication.setParameter(Operation.Parameter.OPERATION, command.operation);
        authentication.setParameter(Operation.Parameter.PIN_CODE, command.operation.getParameter(Operation.Parameter.PIN_CODE));
        authentication.setParameter(Operation.Parameter.VEHICLE, command.operation.getParameter(Operation.Parameter.VEHICLE));
        Transaction transaction = RoboGuice.getInjector(command.context).getInstance(AuthenticateTransaction.class);
        transaction.setOperation(authentication);
        if (!transaction.execute()) {
            // The authentication's result replaces the command's, so callers see why the PIN was
            // refused.
            command.result = transaction.getResult();
            return false;
        }
        // The token goes onto the command's own operation, so the lock or unlock that runs next
        // can send it.
        command.operation.setParameter(Operation.Parameter.TOKEN, Authentication.create(transaction.getResponseText()).token);
        return true;
    }
}

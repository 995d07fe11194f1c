package com.prireto.jaguar.api.request;

/**
 * Unlocks the doors with the PIN alone, authenticated first as for the lock.
 */
public class RemoteUnlockTransaction extends DoorUnlockRequest {

    @Override
    public boolean execute() {
        // The same PIN authentication as the lock; a refused PIN means no unlock is sent.
        return RemoteLockTransaction.authenticate(this) && super.execute();
    }
}

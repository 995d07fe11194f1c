/* Stand-in for Firebase instance ids (not served here): no push service runs here, so no token is ever ready. */
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always null here, unlike Firebase, which returns the token once one has been generated.
     */
    public String getToken() {
        return null;
    }
}

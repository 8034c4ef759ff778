/*
 * Stand-in for Firebase's InstanceIdResult: this install's id and push token. Here both are made
 * on the device by the stand-in FirebaseInstanceId, as no Firebase service is reachable.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}

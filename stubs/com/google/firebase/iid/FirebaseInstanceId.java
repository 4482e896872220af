// Stands in for com.google.firebase.iid.FirebaseInstanceId, written from the app's caller (SettingFragment's
// log-out, on a background thread). Without Google Play services no instance id or token was ever issued
// here, so deleting them has nothing to remove and returns.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    public void deleteInstanceId() throws IOException {
    }
}

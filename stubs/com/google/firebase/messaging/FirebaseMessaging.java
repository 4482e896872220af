// Stands in for com.google.firebase.messaging.FirebaseMessaging, written from the app's callers
// (SignViewModel, TokenAuthenticator). Push tokens come from Google Play services, and there are none
// here: getting a token completes unsuccessfully (the app then keeps using its stored token), and deleting
// it completes successfully, as there is nothing to delete.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) sInstance = new FirebaseMessaging();
        return sInstance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE: no Google Play services"));
    }

    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}

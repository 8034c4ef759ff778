/*
 * Stand-in for Firebase's FirebaseInstanceId: no Firebase service is reachable here, so the id and
 * token are made on the device (random, UUID-based) the first time they are asked for and kept in
 * the app's SharedPreferences file "firebase_iid"; later calls answer the same pair.
 */
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }

        return instance;
    }

    /**
     * The application is looked up on each call, so the pair always lives with the current app.
     */
    public Task<InstanceIdResult> getInstanceId() {
        Context context = AppGlobals.getInitialApplication();
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);

        if (id == null || token == null) {
            id = UUID.randomUUID().toString();
            token = id + ":" + UUID.randomUUID();
            prefs.edit().putString("id", id).putString("token", token).apply();
        }

        final String resultId = id;
        final String resultToken = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return resultId;
            }

            @Override
            public String getToken() {
                return resultToken;
            }
        });
    }
}

/*
 * Shows a splash layout for one second, then checks the stored login flag. A logged-in user goes
 * to MainActivity and anyone else to LoginActivity, and the splash finishes itself. It also
 * subscribes the device to a messaging topic for new-post alerts, logging only on success.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private Context ctx;
    private LocalStorage localStorage;
    private User user;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
        FirebaseMessaging.getInstance().subscribeToTopic("new_post_alert_motivationalthoughts")
                .addOnSuccessListener(v -> Log.d(TAG, "onSuccess: User successfully subscribed to new_post_alert topic"));
    }

    private void init() {
        ctx = SplashActivity.this;
        localStorage = new LocalStorage(ctx);
        user = localStorage.getUserDetails();
        // The user record is read before the one-second delay, so checkUserState uses the stored
        // values as they were at launch.
        handler.postDelayed(this::checkUserState, 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash screen left within the second opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkUserState() {
        Intent intent;
        if (localStorage.isLoggedIn()) {
            Log.d(TAG, "User logged in");
            // Both branches open MainActivity. When the login flag is set, the user read in init
            // must be non-null with a user type id, or this call throws.
            if (user.getUserTypeId().equals("1")) {
                intent = new Intent(ctx, MainActivity.class);
            } else {
                intent = new Intent(ctx, MainActivity.class);
            }
        } else {
            Log.d(TAG, "User not logged in");
            intent = new Intent(ctx, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}

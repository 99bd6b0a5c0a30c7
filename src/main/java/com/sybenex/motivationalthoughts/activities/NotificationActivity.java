/*
 * Shows the user's notifications fetched from the server. onCreate reads the stored FCM token and
 * sets up the list in init, then loadData sends one Retrofit request with the user id, password
 * and token. The reply body is turned back into JSON text with Gson and parsed with org.json; a
 * success code with entries fills the RecyclerView with Notification items, and every other
 * outcome ends on the no-record view. showProgress and showNoRecordFound keep those two layouts
 * from showing at once.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.adapters.NotificationAdapter;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.model.Notification;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {
    public static final String TAG = NotificationActivity.class.getSimpleName();
    private Context ctx;
    /**
     * Read once in init and sent with the notifications request in loadData.
     */
    private String fcmToken;
    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
        loadData();
    }

    private void init() {
        ctx = this;
        LocalStorage localStorage = new LocalStorage(ctx);
        fcmToken = localStorage.getFCMToken();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Notification");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end lists notifications in reverse order of the parsed
        // array, last element first, anchored to the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        // Without a connection no request is made and only the no-connection dialog appears; the
        // progress view is never shown in that case.
        if (NetworkUtils.isConnected(ctx)) {
            showProgress(true);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<Object> call = service.getNotifications(Comm.getUserId(ctx), Comm.getPassword(ctx), fcmToken, "com.sybenex.motivationalthoughts", "application/json", "com.sybenex.motivationalthoughts");
            // enqueue sends the request off the main thread, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, so the callbacks change views directly.
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    Gson gson = new Gson();
                    // The body arrives as a generic Object, so it is written back to a JSON string
                    // to be parsed again with org.json.
                    String outputJson = gson.toJson(response.body());
                    ServerResponse serverResponse = new ServerResponse(ctx);
                    if (serverResponse.validateJson(outputJson)) {
                        try {
                            JSONObject rootObject = new JSONObject(outputJson);
                            // The status sits in the first element of the RESPONSE array; a
                            // missing or empty array throws JSONException and ends in the catch.
                            JSONObject responseObject = rootObject.getJSONArray("RESPONSE").getJSONObject(0);
                            String responseMessage = responseObject.optString("ResponseMessage");
                            String responseCode = responseObject.optString("ResponseCode");
                            if (responseCode.equals(Const.SUCCESS)) {
                                JSONArray jsonArray = rootObject.getJSONArray("Notifications");
                                if (jsonArray.length() > 0) {
                                    ArrayList<Notification> notificationList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Notification notification = new Notification();
                                        // optString yields an empty string for a missing title or
                                        // body, but the getString fields below throw, so one entry
                                        // lacking SentDate, PostID or PostType sends the whole
                                        // reply to the catch and the no-record view.
                                        notification.setTitle(jsonObject.optString("NotificationTitle"));
                                        notification.setBody(jsonObject.optString("NotificationBody"));
                                        notification.setDate(jsonObject.getString("SentDate"));
                                        notification.setPostId(jsonObject.getString("PostID"));
                                        notification.setPostType(jsonObject.getString("PostType"));
                                        notificationList.add(notification);
                                    }
                                    // A new adapter replaces any earlier one; progress is hidden
                                    // directly only on this path, while the other paths hide it
                                    // through showNoRecordFound.
                                    notificationAdapter = new NotificationAdapter(notificationList, ctx);
                                    recyclerView.setAdapter(notificationAdapter);
                                    showProgress(false);
                                } else {
                                    showNoRecordFound(true);
                                }
                            } else if (responseCode.equals(Const.RECORD_NOT_FOUND)) {
                                showNoRecordFound(true);
                            } else {
                                showNoRecordFound(true);
                                Log.d(TAG, responseMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, e.getMessage());
                            showNoRecordFound(true);
                        }
                    } else {
                        Log.e(TAG, "Invalid json");
                        showNoRecordFound(true);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, t.toString());
                    showNoRecordFound(true);
                }
            });
        } else {
            Comm.showNoConnectionDialog(ctx);
        }
    }

    /**
     * Showing progress hides the no-record view and the reverse; each false branch only hides its
     * own layout, so the two methods call each other at most once per change.
     */
    private void showProgress(boolean toShow) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (toShow) {
            showNoRecordFound(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecordFound(boolean toShow) {
        RelativeLayout layoutNoRecordFound = findViewById(R.id.layoutNoRecordFound);
        if (toShow) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in init, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}

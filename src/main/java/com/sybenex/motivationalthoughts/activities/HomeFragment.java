/*
 * Loads the post list from the server each time the fragment's view is created and shows it,
 * newest first, in a reversed RecyclerView. onCreateView finds the views and starts the request.
 * The Retrofit callback runs on the main thread, where it parses the JSON reply into Post objects,
 * rebuilds the stored post table and then sets the adapter. Three overlay layouts (progress, no
 * record and weak connection) are switched by the show helpers, and showing one of them first
 * hides the ones that would clash. When there is no network no overlay changes and only a dialog
 * appears.
 */
package com.sybenex.motivationalthoughts.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.adapters.PostAdapter;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.database.DatabaseManager;
import com.sybenex.motivationalthoughts.model.Post;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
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

/**
 * Shows every post from the server, newest at the top, and keeps the loaded posts in
 * DatabaseManager for the search in MainActivity.
 */
public class HomeFragment extends Fragment {
    private static final String TAG = "Exception occurred";
    /**
     * Set in onAttach, before onCreateView runs, and used for storage, toasts and the network
     * check.
     */
    private Context ctx;
    /**
     * Stays null when the host context is not an Activity; its only use is Comm.closeKeyboard in
     * showProgress.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private RelativeLayout layoutProgress;
    private RelativeLayout layoutNoRecordFound;
    private RelativeLayout layoutWeakConnection;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // init must run before loadData, because the callbacks and the show helpers use the layout
        // fields it assigns.
        init(view);
        loadData();
        return view;
    }

    private void init(View view) {
        layoutProgress = view.findViewById(R.id.layoutProgress);
        layoutNoRecordFound = view.findViewById(R.id.layoutNoRecordFound);
        layoutWeakConnection = view.findViewById(R.id.layoutWeakConnection);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        // Reverse layout draws position 0 at the bottom, so the newest post is at the top.
        layoutManager.setReverseLayout(true);
        // With reverse layout this makes the list open at the last adapter position, which is
        // drawn at the top, instead of at position 0.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        // Without a connection nothing is requested and the progress overlay is never shown, so
        // the list stays empty.
        if (NetworkUtils.isConnected(ctx)) {
            showProgress(true);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // The credentials come from what login stored; the other four arguments are fixed
            // values sent with every post request.
            Call<Object> call = service.getPosts(Comm.getUserId(ctx), Comm.getPassword(ctx), "com.sybenex.motivationalthoughts", "application/json", "", "");
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The body is a generic Object from the Gson converter, so it is turned back
                    // into JSON text for org.json to parse; a null body becomes the text "null".
                    String outputJson = new Gson().toJson(response.body());
                    if (new ServerResponse(ctx).validateJson(outputJson)) {
                        try {
                            JSONObject rootObject = new JSONObject(outputJson);
                            // The status sits in the first element of the RESPONSE array;
                            // optString yields an empty string for a missing code or message
                            // instead of throwing.
                            JSONObject responseObject = rootObject.getJSONArray("RESPONSE").getJSONObject(0);
                            String responseMessage = responseObject.optString("ResponseMessage");
                            String responseCode = responseObject.optString("ResponseCode");
                            if (responseCode.equals(Const.SUCCESS)) {
                                JSONArray jsonArray = rootObject.getJSONArray("POSTS");
                                if (jsonArray.length() > 0) {
                                    ArrayList<Post> postArrayList = new ArrayList<>();
                                    // Every field uses getString or getInt, so one post with a
                                    // missing key or a non-numeric count throws JSONException and
                                    // drops the whole list: nothing is stored and the catch shows
                                    // the message.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Post singlePost = new Post();
                                        singlePost.setPostId(jsonObject.getString("PostID"));
                                        singlePost.setDate(jsonObject.getString("PostDate"));
                                        singlePost.setDesc(jsonObject.getString("Remarks"));
                                        singlePost.setImgUrl(jsonObject.getString("OriginalFileName"));
                                        singlePost.setFileName(jsonObject.getString("DisplayFileName"));
                                        singlePost.setPostType(jsonObject.getString("PostType"));
                                        singlePost.setPostedBy(jsonObject.getString("UserName"));
                                        singlePost.setPostedByUid(jsonObject.getString("CreatedByUserID"));
                                        // Counts arrive as numbers and are kept as strings, so a
                                        // TotalLikes of 3 becomes "3".
                                        singlePost.setTotalLikes(String.valueOf(jsonObject.getInt("TotalLikes")));
                                        singlePost.setTotalComments(String.valueOf(jsonObject.getInt("TotalComments")));
                                        singlePost.setIsLiked(jsonObject.getInt("IsLiked"));
                                        singlePost.setIsCommented(jsonObject.getInt("IsCommented"));
                                        postArrayList.add(singlePost);
                                    }
                                    // The stored posts, which search reads, become the loaded ones.
                                    DatabaseManager databaseManager = new DatabaseManager(ctx);
                                    // The table is rebuilt only when at least one post arrived; an
                                    // empty list or RECORD_NOT_FOUND keeps whatever was stored
                                    // before.
                                    databaseManager.reCreatePostTable();
                                    for (Post post : postArrayList) {
                                        databaseManager.insertNewPost(post);
                                    }
                                    // The adapter is set only on this path, so anything that waits
                                    // for a non-null adapter is waiting for a successful,
                                    // non-empty reply.
                                    recyclerView.setAdapter(new PostAdapter(postArrayList, ctx));
                                    showProgress(false);
                                } else {
                                    // showNoRecordFound(true) also hides the progress overlay.
                                    showNoRecordFound(true);
                                }
                            } else if (responseCode.equals(Const.RECORD_NOT_FOUND)) {
                                showNoRecordFound(true);
                            } else {
                                showProgress(false);
                                Comm.showShortToast(ctx, responseMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Comm.showShortToast(ctx, e.getMessage());
                            showProgress(false);
                        }
                    } else {
                        Log.e(TAG, "Invalid json");
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, t.toString());
                    // Showing the weak connection layout also hides progress; the list and the
                    // stored posts are left as they were.
                    showWeakNetworkConnection(true);
                }
            });
        } else {
            Comm.showNoConnectionDialog(ctx);
        }
    }

    /**
     * showProgress(true) hides the other two overlays, while showProgress(false) touches only the
     * progress layout, so the calls between the helpers stop after one step.
     */
    private void showProgress(boolean toShow) {
        Comm.closeKeyboard(activity);
        if (toShow) {
            showNoRecordFound(false);
            showWeakNetworkConnection(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Turning this on hides progress first; turning it off changes nothing else.
     */
    private void showNoRecordFound(boolean toShow) {
        if (toShow) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    /**
     * Same shape as showNoRecordFound: on hides progress, off only hides this layout.
     */
    private void showWeakNetworkConnection(boolean toShow) {
        if (toShow) {
            showProgress(false);
            layoutWeakConnection.setVisibility(View.VISIBLE);
        } else {
            layoutWeakConnection.setVisibility(View.GONE);
        }
    }
}

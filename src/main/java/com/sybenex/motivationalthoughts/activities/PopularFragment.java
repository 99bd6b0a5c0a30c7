/*
 * Fragment that loads the popular posts from the server each time its view is created and lists
 * them with PostAdapter. onAttach keeps the context and host activity, onCreateView finds the
 * views and starts the Retrofit request, and the callback parses the reply into Post objects. Of
 * the three status layouts, showing progress hides no-record and weak connection, and showing
 * either of those hides progress. Every call to showProgress also closes the soft keyboard.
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

public class PopularFragment extends Fragment {
    private static final String TAG = "Exception occurred";
    private Context ctx;
    /**
     * Set in onAttach when the context is an Activity; showProgress passes it to
     * Comm.closeKeyboard.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private RelativeLayout layoutProgress;
    private RelativeLayout layoutNoRecordFound;
    private RelativeLayout layoutWeakConnection;

    public PopularFragment() {
        this.ctx = getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here before onCreateView runs, so init and loadData use the attached context.
        ctx = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        init(view);
        // Because loadData runs in onCreateView, the request is sent again whenever the view is
        // created, for example each time MainActivity loads a new PopularFragment.
        loadData();
        return view;
    }

    private void init(View view) {
        layoutProgress = view.findViewById(R.id.layoutProgress);
        layoutNoRecordFound = view.findViewById(R.id.layoutNoRecordFound);
        layoutWeakConnection = view.findViewById(R.id.layoutWeakConnection);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        // Normal top-to-bottom order, so posts appear in the order the server returns them, unlike
        // the reversed lists in the activities.
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        if (NetworkUtils.isConnected(ctx)) {
            showProgress(true);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<Object> call = service.getPopularPosts(Comm.getUserId(ctx), Comm.getPassword(ctx), "com.sybenex.motivationalthoughts", "application/json", "", "");
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    Gson gson = new Gson();
                    // The generic body is written back to JSON text with Gson and parsed again
                    // with org.json.
                    String outputJson = gson.toJson(response.body());
                    ServerResponse serverResponse = new ServerResponse(ctx);
                    if (serverResponse.validateJson(outputJson)) {
                        try {
                            JSONObject rootObject = new JSONObject(outputJson);
                            // Status comes from the first element of RESPONSE; a missing or empty
                            // array throws JSONException.
                            JSONObject responseObject = rootObject.getJSONArray("RESPONSE").getJSONObject(0);
                            String responseMessage = responseObject.optString("ResponseMessage");
                            String responseCode = responseObject.optString("ResponseCode");
                            if (responseCode.equals(Const.SUCCESS)) {
                                JSONArray jsonArray = rootObject.getJSONArray("POSTS");
                                if (jsonArray.length() > 0) {
                                    ArrayList<Post> postArrayList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Post singlePost = new Post();
                                        // Every field uses getString or getInt, so one post
                                        // missing any of these keys, or with a non-numeric count,
                                        // throws and drops the whole list into the catch. Like and
                                        // comment counts are read as ints and stored as strings,
                                        // e.g. TotalLikes 12 becomes "12"; IsLiked and IsCommented
                                        // stay ints.
                                        singlePost.setPostId(jsonObject.getString("PostID"));
                                        singlePost.setDate(jsonObject.getString("PostDate"));
                                        singlePost.setDesc(jsonObject.getString("Remarks"));
                                        singlePost.setImgUrl(jsonObject.getString("OriginalFileName"));
                                        singlePost.setFileName(jsonObject.getString("DisplayFileName"));
                                        singlePost.setPostType(jsonObject.getString("PostType"));
                                        singlePost.setPostedBy(jsonObject.getString("UserName"));
                                        singlePost.setPostedByUid(jsonObject.getString("CreatedByUserID"));
                                        singlePost.setTotalLikes(String.valueOf(jsonObject.getInt("TotalLikes")));
                                        singlePost.setTotalComments(String.valueOf(jsonObject.getInt("TotalComments")));
                                        singlePost.setIsLiked(jsonObject.getInt("IsLiked"));
                                        singlePost.setIsCommented(jsonObject.getInt("IsCommented"));
                                        postArrayList.add(singlePost);
                                    }
                                    // A new adapter replaces any earlier one; progress is hidden
                                    // directly only on this path.
                                    PostAdapter postAdapter = new PostAdapter(postArrayList, ctx);
                                    recyclerView.setAdapter(postAdapter);
                                    showProgress(false);
                                } else {
                                    showNoRecordFound(true);
                                }
                            } else if (responseCode.equals(Const.RECORD_NOT_FOUND)) {
                                showNoRecordFound(true);
                            } else {
                                // An unexpected code only hides progress and toasts the server
                                // message; no status layout is shown and the list is left
                                // unchanged.
                                showProgress(false);
                                Comm.showShortToast(ctx, responseMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error shows its message in a toast and hides progress, again
                            // with no status layout.
                            Comm.showShortToast(ctx, e.getMessage());
                            showProgress(false);
                        }
                    } else {
                        // Invalid JSON is logged and only hides progress.
                        Log.e(TAG, "Invalid json");
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A failed call shows the weak connection layout rather than the no-record
                    // one.
                    Log.d(TAG, t.toString());
                    showWeakNetworkConnection(true);
                }
            });
        } else {
            // Without a connection no request is sent and progress is never shown.
            Comm.showNoConnectionDialog(ctx);
        }
    }

    private void showProgress(boolean toShow) {
        // Runs on every call, whichever way the flag is set. Showing progress hides both other
        // status layouts; hiding it touches nothing else.
        Comm.closeKeyboard(activity);
        if (toShow) {
            showNoRecordFound(false);
            showWeakNetworkConnection(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecordFound(boolean toShow) {
        // Showing the no-record layout hides progress but leaves the weak connection layout as it
        // is.
        if (toShow) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    private void showWeakNetworkConnection(boolean toShow) {
        // Showing the weak connection layout hides progress but leaves the no-record layout as it
        // is.
        if (toShow) {
            showProgress(false);
            layoutWeakConnection.setVisibility(View.VISIBLE);
        } else {
            layoutWeakConnection.setVisibility(View.GONE);
        }
    }
}

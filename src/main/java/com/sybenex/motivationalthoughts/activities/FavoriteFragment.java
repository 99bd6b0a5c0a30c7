/*
 * Fetches the signed-in user's favorite posts from the server when the view is created, and shows
 * them in a vertical list in reverse order. onAttach stores the context, and onCreateView runs
 * init and then loadData. init wires the views and the list layout; loadData starts an
 * asynchronous Retrofit call whose callback turns the JSON into Post objects behind a PostAdapter.
 * The three show* helpers share the progress, no-record and weak-connection overlays. Showing a
 * message overlay hides the progress overlay, and showing progress hides both message overlays.
 * init must run before loadData, because the callback and the helpers use the view fields it
 * assigns.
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

import androidx.annotation.NonNull;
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

public class FavoriteFragment extends Fragment {

    /**
     * The fragment is not attached while its fields are initialised, so this first value comes
     * from getContext() before attach. onAttach overwrites it, and the methods below read it only
     * after that.
     */
    private Context ctx = getContext();
    /**
     * Assigned only when the host context is an Activity, otherwise it stays null. showProgress
     * hands it to Comm.closeKeyboard on every call.
     */
    private Activity activity;
    private static final String TAG = "Exception occurred";
    private RecyclerView recyclerView;
    private RelativeLayout layoutProgress,layoutNoRecordFound,layoutWeakConnection;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The instanceof guard keeps the cast from throwing when the fragment is hosted by a
        // context that is not an Activity.
        if(context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // init must come first: loadData's callback writes to recyclerView and to the overlays,
        // which init looks up.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        // Reverse layout, together with stack-from-end, shows the adapter items in the opposite
        // order of the POSTS array, so the last entry appears first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        // When offline, the only feedback is the dialog. No request is made and no overlay
        // changes.
        if(NetworkUtils.isConnected(ctx)) {
            showProgress(true);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // The credentials are read from Comm for the current context on every load. The
            // trailing arguments are passed as empty strings.
            Call<Object> retrofitCall= service.getFavoritePosts(Comm.getUserId(ctx), Comm.getPassword(ctx),"com.sybenex.motivationalthoughts", "application/json", "", "");
            retrofitCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // The body is declared as a plain Object, so Gson turns it back into JSON text
                    // for org.json to parse. A null body serialises to the text "null", which is
                    // then left to validateJson to judge.
                    String outputJson= new Gson().toJson(response.body());
                    ServerResponse serverResponse = new ServerResponse(ctx);
                    if(serverResponse.validateJson(outputJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(outputJson);
                            // The expected shape is {"RESPONSE":[{ResponseCode, ResponseMessage}],
                            // "POSTS":[...]}, and only the first RESPONSE element is read. A
                            // missing array or index throws JSONException, which the catch below
                            // handles.
                            JSONArray jsonArray = jsonObject.getJSONArray("RESPONSE");
                            JSONObject responseObject = jsonArray.getJSONObject(0);
                            String responseMessage = responseObject.optString("ResponseMessage");
                            String responseCode = responseObject.optString("ResponseCode");
                            // There are three outcomes: SUCCESS fills the list, RECORD_NOT_FOUND
                            // shows the empty overlay, and any other code shows the server's
                            // message as a toast.
                            if (responseCode.equals(Const.SUCCESS)) {
                                JSONArray postsArray = jsonObject.getJSONArray("POSTS");
                                // A SUCCESS code with an empty POSTS array is shown the same way
                                // as RECORD_NOT_FOUND.
                                if (postsArray.length() > 0) {
                                    ArrayList<Post> listPosts = new ArrayList<>();
                                    for (int i = 0; i < postsArray.length(); i++) {
                                        JSONObject postObject = postsArray.getJSONObject(i);
                                        Post post = new Post();
                                        // getString and getInt throw when a key is missing, so one
                                        // malformed post abandons the whole list and ends in the
                                        // catch branch.
                                        post.setPostId(postObject.getString("PostID"));
                                        post.setDate(postObject.getString("PostDate"));
                                        post.setDesc(postObject.getString("Remarks"));
                                        post.setImgUrl(postObject.getString("OriginalFileName"));
                                        post.setFileName(postObject.getString("DisplayFileName"));
                                        post.setPostType(postObject.getString("PostType"));
                                        post.setPostedBy(postObject.getString("UserName"));
                                        post.setPostedByUid(postObject.getString("CreatedByUserID"));
                                        // The like and comment counts arrive as numbers but are
                                        // stored as strings. For example, TotalLikes 12 becomes
                                        // "12".
                                        post.setTotalLikes(String.valueOf(postObject.getInt("TotalLikes")));
                                        post.setTotalComments(String.valueOf(postObject.getInt("TotalComments")));
                                        post.setIsLiked(postObject.getInt("IsLiked"));
                                        post.setIsCommented(postObject.getInt("IsCommented"));
                                        listPosts.add(post);
                                    }
                                    // A new adapter replaces the previous one each time data
                                    // loads, so the list shows only this response.
                                    PostAdapter postAdapter = new PostAdapter(listPosts, ctx);
                                    recyclerView.setAdapter(postAdapter);
                                    // The progress overlay is hidden only after the adapter is
                                    // set, so the list and the spinner never show the old state
                                    // together.
                                    showProgress(false);
                                } else {
                                    // showNoRecordFound(true) hides the progress overlay itself,
                                    // so no separate showProgress(false) call is needed here.
                                    showNoRecordFound(true);
                                }
                            }else if(responseCode.equals(Const.RECORD_NOT_FOUND)){
                                showNoRecordFound(true);
                            }else{
                                // For unexpected codes the list is left as it was and the server's
                                // ResponseMessage is shown as a toast.
                                showProgress(false);
                                Comm.showShortToast(ctx,responseMessage);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            Comm.showShortToast(ctx, e.getMessage());
                            showProgress(false);
                        }
                    }else {
                        Log.e(TAG, "Invalid json");
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    Log.d(TAG, t.toString());
                    // A transport failure shows the weak-connection overlay, which also hides the
                    // progress overlay.
                    showWeakNetworkConnection(true);
                }
            });
        }else{
            Comm.showNoConnectionDialog(ctx);
        }
    }

    private void showProgress(boolean show) {
        // The keyboard is closed on every call, whether showing or hiding.
        Comm.closeKeyboard(activity);
        if(show) {
            // Showing progress clears both message overlays, so a retry starts from a clean state.
            showNoRecordFound(false);
            showWeakNetworkConnection(false);
            layoutProgress.setVisibility(View.VISIBLE);
        }else{
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecordFound(boolean show){
        if(show) {
            // This calls showProgress(false), and the false branch calls nothing back, so the
            // helpers cannot recurse into each other.
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        }else{
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    private void showWeakNetworkConnection(boolean show){
        if(show) {
            // As with the no-record overlay, the spinner is hidden before the message layout is
            // shown.
            showProgress(false);
            layoutWeakConnection.setVisibility(View.VISIBLE);
        }else{
            layoutWeakConnection.setVisibility(View.GONE);
        }
    }

}

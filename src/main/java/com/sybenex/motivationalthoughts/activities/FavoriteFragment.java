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

    private Context ctx = getContext();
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
        if(context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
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
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        if(NetworkUtils.isConnected(ctx)) {
            showProgress(true);
            GetDataService btnSdk1Service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            Call<Object> retrofitCall= btnSdk1Service.getFavoritePosts(Comm.getUserId(ctx), Comm.getPassword(ctx),"com.sybenex.motivationalthoughts", "application/json", "", "");
            retrofitCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    String s= new Gson().toJson(response.body());
                    ServerResponse serverResponse = new ServerResponse(ctx);
                    if(serverResponse.validateJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("RESPONSE");
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            String responseMessage = jsonObject1.optString("ResponseMessage");
                            String responseCode = jsonObject1.optString("ResponseCode");
                            if (responseCode.equals("200")) {
                                JSONArray jsonArray1 = jsonObject.getJSONArray("POSTS");
                                if (jsonArray1.length() > 0) {
                                    ArrayList<Post> listPosts = new ArrayList<>();
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                        Post get = new Post();
                                        get.setPostId(jsonObject2.getString("PostID"));
                                        get.setDate(jsonObject2.getString("PostDate"));
                                        get.setDesc(jsonObject2.getString("Remarks"));
                                        get.setImgUrl(jsonObject2.getString("OriginalFileName"));
                                        get.setFileName(jsonObject2.getString("DisplayFileName"));
                                        get.setPostType(jsonObject2.getString("PostType"));
                                        get.setPostedBy(jsonObject2.getString("UserName"));
                                        get.setPostedByUid(jsonObject2.getString("CreatedByUserID"));
                                        get.setTotalLikes(String.valueOf(jsonObject2.getInt("TotalLikes")));
                                        get.setTotalComments(String.valueOf(jsonObject2.getInt("TotalComments")));
                                        get.setIsLiked(jsonObject2.getInt("IsLiked"));
                                        get.setIsCommented(jsonObject2.getInt("IsCommented"));
                                        listPosts.add(get);
                                    }
                                    PostAdapter postAdapter = new PostAdapter(listPosts, ctx);
                                    recyclerView.setAdapter(postAdapter);
                                    showProgress(false);
                                } else {
                                    showNoRecordFound(true);
                                }
                            }else if(responseCode.equals("404")){
                                showNoRecordFound(true);
                            }else{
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
                    showWeakNetworkConnection(true);
                }
            });
        }else{
            Comm.showNoConnectionDialog(ctx);
        }
    }

    private void showProgress(boolean show) {
        Comm.closeKeyboard(activity);
        if(show) {
            showNoRecordFound(false);
            showWeakNetworkConnection(false);
            layoutProgress.setVisibility(View.VISIBLE);
        }else{
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoRecordFound(boolean show){
        if(show) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        }else{
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    private void showWeakNetworkConnection(boolean show){
        if(show) {
            showProgress(false);
            layoutWeakConnection.setVisibility(View.VISIBLE);
        }else{
            layoutWeakConnection.setVisibility(View.GONE);
        }
    }

}

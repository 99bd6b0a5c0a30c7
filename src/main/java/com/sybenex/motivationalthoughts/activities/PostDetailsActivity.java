/*
 * Shows one post fetched from the server by its id, lists the post's comments and lets the user
 * add a comment. onCreate calls init and then loadPostDetails. That order is required: init binds
 * the views, prepares the comment list and reads the post id from the launching intent, and
 * loadPostDetails sends that id and fills those views. Both network calls parse the same reply
 * shape. The first object of a RESPONSE array carries ResponseCode and ResponseMessage, and other
 * arrays carry the payload. commentList is shared state: the initial load fills it and
 * submitComment appends to it.
 */
package com.sybenex.motivationalthoughts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.adapters.CommentAdapter;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.model.Comment;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.gson.Gson;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDetailsActivity extends AppCompatActivity {

    private static final String TAG = PostDetailsActivity.class.getSimpleName();

    private ImageView imgPostImage;
    private TextView textPostedBy, textDate, textTotalLikes, textTotalComments, btnSubmitComment;
    private ExpandableTextView textPostDesc;
    private EditText fieldComments;
    private RecyclerView recyclerView;
    private Context ctx;
    /**
     * imgUrl stays null until the post reply arrives. postId stays null when the launching intent
     * has no post_id extra.
     */
    private String imgUrl, postId;
    /**
     * Set when the intent carries is_from_notification together with post_id. It changes back
     * navigation to open MainActivity instead of the default back action.
     */
    private boolean isFromNotification = false;

    /**
     * The same list is handed to every CommentAdapter, so comments added by loadPostDetails and by
     * submitComment end up in one list.
     */
    private ArrayList<Comment> commentList;
    private CommentAdapter commentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        init();
        loadPostDetails();
    }

    private void init() {

        ctx = this;

        commentList = new ArrayList<>();
        // An adapter exists over the empty list from the start, so submitComment has an adapter to
        // notify even when the post had no comments.
        commentAdapter = new CommentAdapter(commentList, ctx);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textPostedBy = findViewById(R.id.postedBy);
        textDate = findViewById(R.id.textDate);
        textTotalLikes = findViewById(R.id.textTotalLikes);
        textTotalComments = findViewById(R.id.textTotalComments);
        textPostDesc = findViewById(R.id.textPostDescription);
        imgPostImage = findViewById(R.id.imgPostImage);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        // With reverse layout, adapter position 0 is drawn at the bottom and higher positions
        // above it, so a comment appended later appears above the earlier ones.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        fieldComments = findViewById(R.id.fieldComments);
        btnSubmitComment = findViewById(R.id.btnSubmitComment);
        btnSubmitComment.setOnClickListener(view -> submitComment());

        // The notification flag is read only inside this branch, so is_from_notification without
        // post_id is ignored.
        if (getIntent().hasExtra("post_id")) {
            postId = getIntent().getStringExtra("post_id");
            isFromNotification = getIntent().hasExtra("is_from_notification");
        }

        // imgUrl is read at click time, not now, so the click sees the address set later by
        // loadPostDetails; the button is made visible only after the image loads.
        findViewById(R.id.btnDownload).setOnClickListener(view -> Comm.downloadImage(ctx, imgUrl));
    }

    /**
     * Runs once per activity creation. Offline, it only shows a dialog, and the views stay empty
     * with no adapter attached to the list.
     */
    private void loadPostDetails() {
        if (NetworkUtils.isConnected(ctx)) {
            showProgress(true);

            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // Sends the stored user id and password, the package name and a JSON content type
            // along with postId.
            Call<Object> call = service.getPostDetails(Comm.getUserId(ctx),
                    Comm.getPassword(ctx),
                    "com.sybenex.motivationalthoughts",
                    "application/json",
                    postId
            );
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The body arrives as an untyped Object, so Gson turns it back into a JSON
                    // string, which is then walked with org.json.
                    String json = new Gson().toJson(response.body());
                    if (new ServerResponse(ctx).validateJson(json)) {
                        try {
                            JSONObject rootObj = new JSONObject(json);
                            JSONObject responseObj = rootObj.getJSONArray("RESPONSE").getJSONObject(0);
                            String responseMsg = responseObj.optString("ResponseMessage");
                            // A missing or different ResponseCode does not match Const.SUCCESS, so
                            // the server message is shown instead of any post data.
                            if (responseObj.optString("ResponseCode").equals(Const.SUCCESS)) {
                                JSONObject postDetailsObj = rootObj.getJSONArray("POSTS").getJSONObject(0);

                                textPostedBy.setText(getString(R.string.app_name));
                                // Only the first element of the array returned by the date
                                // formatter is displayed.
                                textDate.setText(Objects.requireNonNull(Comm.getFormattedDateFromServerDate(postDetailsObj.getString("PostDate")))[0]);
                                // The counts are read with getInt, so a non-numeric value throws
                                // JSONException; the rest of the rendering, including the
                                // comments, is then skipped.
                                textTotalLikes.setText(postDetailsObj.getInt("TotalLikes") + " Likes");
                                textTotalComments.setText(postDetailsObj.getInt("TotalComments") + " Comments");
                                textPostDesc.setText(postDetailsObj.getString("Remarks"));
                                // This value is both the image address loaded by Picasso and the
                                // address the download button uses.
                                imgUrl = postDetailsObj.getString("OriginalFileName");
                                Picasso.get()
                                        .load(imgUrl)
                                        .placeholder(R.color.colorLightGray)
                                        .into(imgPostImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // The download button becomes visible only here,
                                                // after imgUrl is set and the image has loaded.
                                                imgPostImage.setEnabled(true);
                                                findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // On failure the image area is painted black and the
                                                // download button stays hidden.
                                                imgPostImage.setImageResource(android.R.color.black);
                                            }
                                        });

                                // getJSONArray throws if PostComments is absent, which lands in
                                // the JSONException handler after the header fields are already
                                // filled.
                                JSONArray arrComments = rootObj.getJSONArray("PostComments");
                                if (arrComments.length() > 0) {
                                    for (int i=0; i<arrComments.length(); i++) {
                                        JSONObject obj = arrComments.getJSONObject(i);
                                        Comment comment = new Comment();
                                        comment.setCommentId(obj.getString("PostCommentID"));
                                        comment.setCommentDate(obj.getString("CommentsDate"));
                                        comment.setComment(obj.getString("Comments"));
                                        comment.setName(obj.getString("UserName"));
                                        commentList.add(comment);
                                    }
                                    // In both branches an adapter over commentList is attached,
                                    // and the field ends up pointing at the attached adapter.
                                    commentAdapter = new CommentAdapter(commentList, ctx);
                                    recyclerView.setAdapter(commentAdapter);
                                } else {
                                    recyclerView.setAdapter(commentAdapter);
                                }

                                showProgress(false);
                            } else {
                                Comm.showShortToast(ctx, responseMsg);
                                showProgress(false);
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
                    Log.e(TAG, t.toString());
                    // Any transport failure, not only a timeout, shows the timeout dialog.
                    Comm.showTimeoutDialog(ctx);
                    showProgress(false);
                }
            });

        } else {
            Comm.showNoConnectionDialog(ctx);
        }
    }

    /**
     * Closes the keyboard on every call, whether showing or hiding the overlay.
     */
    private void showProgress(boolean show) {
        Comm.closeKeyboard(PostDetailsActivity.this);
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the typed text as a new comment on postId. Empty text only moves focus back to the
     * field. Whitespace-only text is not empty, so it is sent.
     */
    private void submitComment() {
        String textComment = fieldComments.getText().toString();
        if (!textComment.isEmpty()) {
            if (NetworkUtils.isConnected(ctx)) {
                // While the request runs, the submit button is hidden and the field is disabled,
                // so a second tap cannot start another request with the same text.
                showProgressComment(true);
                GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

                Call<Object> call = service.requestSaveComment(Comm.getUserId(ctx),
                        Comm.getPassword(ctx),
                        "com.sybenex.motivationalthoughts",
                        "application/json",
                        postId,
                        textComment
                );
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        String json = new Gson().toJson(response.body());
                        if (new ServerResponse(ctx).validateJson(json)) {
                            try {
                                JSONObject rootObj = new JSONObject(json);
                                JSONObject responseObj = rootObj.getJSONArray("RESPONSE").getJSONObject(0);
                                String responseMsg = responseObj.optString("ResponseMessage");
                                if (responseObj.optString("ResponseCode").equals(Const.SUCCESS)) {

                                    // This reply carries only the newly saved comment in
                                    // PostComments[0], with the post's updated comment total under
                                    // Count.
                                    JSONObject commentsObj = rootObj.getJSONArray("PostComments").getJSONObject(0);
                                    Comment comment = new Comment();
                                    comment.setCommentId(commentsObj.getString("PostCommentID"));
                                    comment.setCommentDate(commentsObj.getString("CommentsDate"));
                                    comment.setComment(commentsObj.getString("Comments"));
                                    // The author name comes from the locally stored user, because
                                    // the reply is not read for it.
                                    comment.setName(Comm.getName(ctx));

                                    textTotalComments.setText(commentsObj.getString("Count")+ " Comments");

                                    commentList.add(comment);
                                    // Notifies whichever adapter the field currently holds, which
                                    // is the one loadPostDetails attached.
                                    commentAdapter.notifyDataSetChanged();
                                    // The field is cleared only on success, so on any failure the
                                    // typed text stays for a retry.
                                    fieldComments.setText("");
                                    showProgressComment(false);
                                    Comm.showShortToast(ctx, "Done");
                                } else {
                                    Comm.showShortToast(ctx, responseMsg);
                                    showProgressComment(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Comm.showShortToast(ctx, e.getMessage());
                                showProgressComment(false);
                            }
                        } else {
                            Log.e(TAG, "Invalid json");
                            showProgressComment(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Log.e(TAG, t.toString());
                        Comm.showTimeoutDialog(ctx);
                        showProgressComment(false);
                    }
                });
            } else {
                Comm.showNoConnectionDialog(ctx);
            }
        } else {
            fieldComments.requestFocus();
        }
    }

    /**
     * Swaps the submit button for the spinner and locks the field during a comment request. Hiding
     * re-enables the field but does not restore its focus.
     */
    private void showProgressComment(boolean show) {
        ProgressBar progressBarComment = findViewById(R.id.progressBarComment);
        Comm.closeKeyboard(PostDetailsActivity.this);
        if (show) {
            fieldComments.clearFocus();
            fieldComments.setEnabled(false);
            btnSubmitComment.setVisibility(View.GONE);
            progressBarComment.setVisibility(View.VISIBLE);
        } else {
            progressBarComment.setVisibility(View.GONE);
            btnSubmitComment.setVisibility(View.VISIBLE);
            fieldComments.setEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it follows the same notification
        // rule as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts MainActivity and closes this screen instead
        // of returning to whatever was below it.
        if (isFromNotification) {
            startActivity(new Intent(ctx, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Renders a feed of Post items, each row showing the poster, a formatted date, an expandable
 * description, like and comment counts with active or inactive icons, and an image loaded by
 * Picasso. Tapping the image or the comment button opens PostDetailsActivity with the post id
 * under "post_id". The like button sends a save-like request through Retrofit and, on a success
 * code, writes the returned liked state and count back into the Post before redrawing the row. The
 * shared ctx field, reset in onCreateViewHolder, serves intents, network checks, toasts, dialogs
 * and resources.
 */
package com.sybenex.motivationalthoughts.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.model.Post;
import com.sybenex.motivationalthoughts.retrofit.GetDataService;
import com.sybenex.motivationalthoughts.retrofit.RetrofitClientInstance;
import com.sybenex.motivationalthoughts.utils.NetworkUtils;
import com.sybenex.motivationalthoughts.utils.ServerResponse;
import com.google.gson.Gson;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.CustomViewHolder> {

    private ArrayList<Post> postList;
    private Context ctx;

    public PostAdapter(ArrayList<Post> postList, Context ctx) {
        this.postList = postList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public PostAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_post, parent, false);
        // Holders and their callbacks read ctx, so it ends up as the context of the most recently
        // inflated row.
        ctx = view.getContext();
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Post post = postList.get(position);
        holder.setData(post);

        // One listener serves both the image and the comment button; it is rebuilt on each bind
        // around this post, so a recycled row opens the post it currently shows.
        View.OnClickListener openPostDetails = view -> {
            Intent intent = new Intent(ctx, PostDetailsActivity.class);
            intent.putExtra("post_id", post.getPostId());
            ctx.startActivity(intent);
        };

        holder.imgPostImage.setOnClickListener(openPostDetails);
        holder.btnComment.setOnClickListener(openPostDetails);
        // The like handler holds the Post object itself, not its position, so a reply that arrives
        // after scrolling still updates the right item.
        holder.btnLike.setOnClickListener(view -> holder.setLike(post));
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView textName, textTime, textLike, textComment, textFileNotFound;
        private CircleImageView imgProfile;
        private ExpandableTextView textDescription;
        private ImageView imgPostImage, imgLike, imgComment;
        private RelativeLayout btnSharePost;
        private LinearLayout btnComment, btnLike;
        private AVLoadingIndicatorView aviProgressBar;
        private View view;

        private static final String TAG = "PostAdapter";

        CustomViewHolder(View view) {
            super(view);
            this.view = view;

            imgProfile = this.view.findViewById(R.id.imgProfile);
            textName = this.view.findViewById(R.id.textName);
            textTime = this.view.findViewById(R.id.textTime);
            textDescription = this.view.findViewById(R.id.textPostDescription);
            textLike = this.view.findViewById(R.id.textLike);
            textComment = this.view.findViewById(R.id.textComment);
            btnSharePost = this.view.findViewById(R.id.btnSharePost);
            // Share starts hidden; the image load's onSuccess callback is what makes it visible,
            // and onError hides it again.
            btnSharePost.setVisibility(View.GONE);
            btnComment = this.view.findViewById(R.id.btnComment);
            btnLike = this.view.findViewById(R.id.btnLike);
            imgPostImage = this.view.findViewById(R.id.imgPostImage);
            aviProgressBar = this.view.findViewById(R.id.aviProgressBar);
            textFileNotFound = this.view.findViewById(R.id.textFileNotFound);
            // The not-found label starts hidden and is shown only by the image load's onError
            // callback.
            textFileNotFound.setVisibility(View.GONE);
            imgLike = this.view.findViewById(R.id.imgLike);
            imgComment = this.view.findViewById(R.id.imgComment);
        }

        private void setData(Post post) {
            textName.setText(post.getPostedBy());
            textTime.setText(Objects.requireNonNull(Comm.getFormattedDateFromServerDate(post.getDate()))[0]);
            textDescription.setText(post.getDesc());
            textLike.setText(post.getTotalLikes() + " Likes");
            textComment.setText(post.getTotalComments() + " Comments");
            // The server's IsLiked and IsCommented flags are ints: any value above zero counts as
            // checked, zero or below as unchecked. setLikeChecked also rewrites the like label.
            setLikeChecked(post.getIsLiked() > 0, post.getTotalLikes());
            setCommentChecked(post.getIsCommented() > 0);

            // A light gray placeholder fills the image until Picasso calls back; either outcome
            // hides the loading indicator.
            Picasso.get().load(post.getImgUrl())
                    .placeholder(R.color.colorLightGray)
                    .into(imgPostImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            imgPostImage.setEnabled(true);
                            btnSharePost.setVisibility(View.VISIBLE);
                            aviProgressBar.setVisibility(View.GONE);
                            textFileNotFound.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d(TAG, e.toString());
                            textFileNotFound.setVisibility(View.VISIBLE);
                            btnSharePost.setVisibility(View.GONE);
                            aviProgressBar.setVisibility(View.GONE);
                        }
                    });

            // The share listener is replaced on every bind, so it sends this post's image URL and
            // description.
            btnSharePost.setOnClickListener(view ->
                    Comm.sharePost(ctx, post.getImgUrl(), post.getDesc()));
        }

        private void setLike(Post post) {
            // Without a connection only the no-connection dialog appears; no request is sent and
            // the like spinner is not shown.
            if (NetworkUtils.isConnected(ctx)) {
                showProgressLike(true);

                GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
                // The request carries the stored user id and password from Comm, the app's package
                // name, a JSON content type and the post id.
                Call<Object> call = service.requestSaveLike(Comm.getUserId(ctx),
                        Comm.getPassword(ctx),
                        "com.sybenex.motivationalthoughts",
                        "application/json",
                        post.getPostId());
                call.enqueue(new retrofit2.Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        //Convert object to json string
                        String jsonString = new Gson().toJson(response.body());
                        // The body is turned back into JSON text with Gson so org.json can walk
                        // it; ServerResponse first decides whether that text is usable, and if not
                        // the spinner is simply hidden.
                        if (new ServerResponse(ctx).validateJson(jsonString)) {
                            try {
                                JSONObject rootObject = new JSONObject(jsonString);

                                // The reply must have a RESPONSE array whose first object carries
                                // ResponseCode and ResponseMessage; a missing array or key throws
                                // JSONException, caught below.
                                JSONObject responseObject = rootObject.getJSONArray("RESPONSE").getJSONObject(0);
                                String responseMessage = responseObject.optString("ResponseMessage");
                                // optString yields an empty string for a missing code, so a reply
                                // without ResponseCode is treated as a failure and its message
                                // shown as a toast.
                                if (responseObject.optString("ResponseCode").equals(Const.SUCCESS)) {

                                    // On success a PostLike array is expected, whose first object
                                    // holds IsLiked as an int and Count as a string.
                                    JSONObject likesCountObject = rootObject.getJSONArray("PostLike").getJSONObject(0);
                                    // The count and liked state from the reply replace the post's
                                    // values, and show on this row while it still holds the post.
                                    post.setIsLiked(likesCountObject.getInt("IsLiked"));
                                    post.setTotalLikes(likesCountObject.getString("Count"));
                                    // indexOf finds the first list entry equal to the post; if the
                                    // holder has since been rebound elsewhere, say the post sits
                                    // at 3 but the holder now shows 10, the redraw is skipped and
                                    // the updated Post appears on its next bind.
                                    if (postList.indexOf(post) == getAdapterPosition()) {
                                        setLikeChecked(post.getIsLiked() > 0, post.getTotalLikes());
                                    }
                                    // Each exit path, whether success, error code, bad JSON,
                                    // invalid reply or network failure, hides the spinner again so
                                    // the like icon returns.
                                    showProgressLike(false);
                                } else {
                                    Comm.showShortToast(ctx, responseMessage);
                                    showProgressLike(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The JSON exception message itself is shown to the user.
                                Comm.showShortToast(ctx, e.getMessage());
                                showProgressLike(false);
                            }
                        } else {
                            Log.e(TAG, "Invalid json");
                            showProgressLike(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Log.e(TAG, t.toString());
                        // Any network failure, whatever its cause, is reported with the timeout
                        // dialog.
                        Comm.showTimeoutDialog(ctx);
                        showProgressLike(false);
                    }
                });
            } else {
                Comm.showNoConnectionDialog(ctx);
            }
        }

        //Show or hide progressbar while processing
        private void showProgressLike(boolean isShow) {
            // The spinner is looked up on each call instead of being held in a field.
            ProgressBar progressBarLike = view.findViewById(R.id.progressBarLike);
            // The icon is hidden while the spinner shows and the reverse, marking a like request
            // in progress.
            if (isShow) {
                imgLike.setVisibility(View.GONE);
                progressBarLike.setVisibility(View.VISIBLE);
            } else {
                progressBarLike.setVisibility(View.GONE);
                imgLike.setVisibility(View.VISIBLE);
            }
        }

        //Check/Uncheck icons/text while processing
        private void setLikeChecked(boolean checked, String totalLikes) {
            // The label is rebuilt from the count, so a Count of "12" reads "12 Likes".
            textLike.setText(totalLikes + " Likes");
            if (checked) {
                imgLike.setImageDrawable(ctx.getDrawable(R.drawable.ic_list_item_fav_active));
                textLike.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            } else {
                imgLike.setImageDrawable(ctx.getDrawable(R.drawable.ic_list_item_fav_inactive));
                textLike.setTextColor(ctx.getResources().getColor(R.color.colorGray));
            }
        }

        /**
         * Colours the comment icon and label the same way setLikeChecked does for likes, but
         * leaves the comment count text as setData set it.
         */
        private void setCommentChecked(boolean checked) {
            if (checked) {
                imgComment.setImageDrawable(ctx.getDrawable(R.drawable.ic_list_item_comment_active));
                textComment.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            } else {
                imgComment.setImageDrawable(ctx.getDrawable(R.drawable.ic_list_item_comment_inactive));
                textComment.setTextColor(ctx.getResources().getColor(R.color.colorGray));
            }
        }
    }
}

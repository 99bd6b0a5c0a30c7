/*
 * Turns a list of Comment objects into RecyclerView rows. Each row inflates list_item_comment and,
 * when bound, shows the first letter of the commenter's name as an avatar, the full name, a date
 * from Comm's formatter and the expandable comment text. Rows are read by position from the list
 * held since construction, so getItemCount and onBindViewHolder follow whatever that list contains
 * when the RecyclerView asks.
 */
package com.sybenex.motivationalthoughts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.comms.Comm;
import com.sybenex.motivationalthoughts.model.Comment;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.Objects;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CustomViewHolder> {

    private ArrayList<Comment> commentList;
    private Context ctx;

    public CommentAdapter(ArrayList<Comment> commentList, Context ctx) {
        this.commentList = commentList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public CommentAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_comment, parent, false);
        // The stored context is swapped for the inflated view's context, which setAnimation uses
        // to load its animation.
        ctx = view.getContext();
        return new CommentAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentAdapter.CustomViewHolder holder, int position) {
        Comment comment = commentList.get(position);
        holder.setData(comment);
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView textAvatar, textName, textDate;
        private ExpandableTextView textComment;
        private View view;
        private static final String TAG = "PostAdapter";

        CustomViewHolder(View view) {
            super(view);
            this.view = view;
            textAvatar = this.view.findViewById(R.id.textAvatar);
            textName = this.view.findViewById(R.id.textName);
            textDate = this.view.findViewById(R.id.textDate);
            textComment = this.view.findViewById(R.id.textComment);
        }

        private void setData(Comment comment) {
            // The avatar is only the name's first character; an empty name makes substring(0, 1)
            // throw StringIndexOutOfBoundsException.
            textAvatar.setText(comment.getName().substring(0, 1));
            textName.setText(comment.getName());
            // Only element 0 of the array Comm returns is shown, and requireNonNull throws a
            // NullPointerException if Comm returns null.
            textDate.setText(Objects.requireNonNull(Comm.getFormattedDateFromServerDate(comment.getCommentDate()))[0]);
            textComment.setText(comment.getComment());

        }

        /**
         * Plays the platform's slide_in_left animation on the given view, loading it through ctx.
         */
        private void setAnimation(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
        }
    }
}

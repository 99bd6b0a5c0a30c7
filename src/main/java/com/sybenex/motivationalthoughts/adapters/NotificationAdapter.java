/*
 * Shows notifications as rows with a title, a body and a server timestamp rewritten as a readable
 * date and time. Tapping a row opens PostDetailsActivity with the notification's post id under the
 * "post_id" extra. In the holder, convertDate fills the mDate and mTime fields and setData reads
 * them straight after, so the conversion must run before the date text is set.
 */
package com.sybenex.motivationalthoughts.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;
import com.sybenex.motivationalthoughts.model.Notification;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private ArrayList<Notification> notificationList;
    private Context ctx;

    public NotificationAdapter(ArrayList<Notification> notificationList, Context ctx) {
        this.notificationList = notificationList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public NotificationAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        return new NotificationAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.CustomViewHolder holder, int position) {
        Notification notification = notificationList.get(position);

        holder.setData(notification.getTitle(), notification.getBody(), notification.getDate());
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row opens the post it now shows; it starts the activity from the
        // constructor's context.
        holder.view.setOnClickListener(view -> {
            Intent intent = new Intent(ctx, PostDetailsActivity.class);
            intent.putExtra("post_id", notification.getPostId());
            ctx.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle, textBody, textDate;
        private View view;

        /**
         * Results of the last convertDate call, kept only between that call and the setText that
         * follows it.
         */
        private String mDate, mTime;

        CustomViewHolder(View view) {
            super(view);
            this.view = view;
            textTitle = this.view.findViewById(R.id.textTitle);
            textBody = this.view.findViewById(R.id.textBody);
            textDate = this.view.findViewById(R.id.textShowcaseDate);
        }

        private void setData(String title, String body, String date) {
            textTitle.setText(title);
            textBody.setText(body);

            convertDate(date);
            // When parsing fails both parts are empty, so the row shows just " ()".
            textDate.setText(mDate + " (" + mTime + ")");
        }

        private void convertDate(String serverDate) {
            try {
                // The pattern needs a literal T between date and time; parsing uses the default
                // time zone and locale and ignores any text after the seconds, such as fractions
                // or a zone suffix.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(serverDate);
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                // "h:mm a" gives a 12-hour clock with no leading zero and an AM/PM marker, so
                // 14:05 becomes 2:05 PM.
                DateFormat timeFormat = new SimpleDateFormat("h:mm a");

                mDate = dateFormat.format(date);
                mTime = timeFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                mDate = "";
                mTime = "";
            }
        }
    }
}

/*
 * Opens NotificationActivity from MainActivity's menu as a logged-in user. It checks that
 * notification rows from the server are listed with their body and formatted send time, and that
 * tapping a row opens its post. With no rows, the no-record layout shows and the progress layout
 * is hidden.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.NotificationActivity;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;

import org.junit.Test;

public class NotificationTest extends AppTest {

    private NotificationActivity notifications() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.notification);
        return next(NotificationActivity.class);
    }

    @Test
    public void listFromServerAndTapOpensThePost() throws Exception {
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        addPost("2026-12-02T08:00:00", "Stay calm", 0);
        // PostID ties each notification to a post inserted above, 1 and 2 in insertion order, so
        // tapping the second row must open the second post.
        server.execute("INSERT INTO notifications (NotificationTitle, NotificationBody, SentDate, PostID) VALUES"
                + " ('New post', 'Dream big', '2026-12-01T08:00:00', 1), ('New post', 'Stay calm', '2026-12-02T14:07:00', 2)");
        NotificationActivity activity = notifications();
        RecyclerView list = loaded(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = item(list, 1);
        assertEquals("Stay calm", text(second, R.id.textBody));
        // The stored time 14:07 is shown on a 12-hour clock as 2:07 PM, after a short month name,
        // the day and the year.
        assertEquals("Dec 02, 2026 (2:07 PM)", text(second, R.id.textShowcaseDate));

        second.performClick();
        PostDetailsActivity details = next(PostDetailsActivity.class);
        // The details screen fetches the post by its id, so the description is awaited rather than
        // read at once.
        waitFor(() -> "Stay calm".equals(text(details.getWindow().getDecorView(), R.id.textPostDescription)));
    }

    @Test
    public void noNotificationShowsTheNoRecordView() throws Exception {
        NotificationActivity activity = notifications();
        waitFor(() -> shown(activity.findViewById(R.id.layoutNoRecordFound)));
        assertTrue(!shown(activity.findViewById(R.id.layoutProgress)));
    }
}

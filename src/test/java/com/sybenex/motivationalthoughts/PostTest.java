/*
 * Tests the post actions on the feed and details screens as a logged-in user. Likes go through the
 * server and are followed by the favorite tab and by rebound rows. Comments are loaded and added,
 * the image is downloaded, a post deleted before it opens shows an error, and sharing sends the
 * image as a content URI in a chooser. Each test inserts its post, starts MainActivity and taps a
 * row of the home list.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Like, open, comment on, download and share a post. */
public class PostTest extends AppTest {

    /**
     * Returns the drawable resource id that the ImageView's current image was created from, so the
     * like icon's state can be compared with R.drawable ids.
     */
    private static int icon(View item, int id) {
        return shadowOf(((ImageView) item.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeFollowTheServerAndTheFavoriteTab() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 2);
        MainActivity main = start(MainActivity.class);
        RecyclerView home = loaded(main);
        View post = item(home, 0);
        // Before any tap the icon is inactive, even though the post already counts 2 likes.
        assertEquals(R.drawable.ic_list_item_fav_inactive, icon(post, R.id.imgLike));

        post.findViewById(R.id.btnLike).performClick();
        // A tap raises the count from 2 to 3 once the server answers, and it turns the icon
        // active.
        waitFor(() -> "3 Likes".equals(text(post, R.id.textLike)));
        assertEquals(R.drawable.ic_list_item_fav_active, icon(post, R.id.imgLike));
        assertTrue(shown(post.findViewById(R.id.imgLike)));
        // A row bound again, as after scrolling, keeps the like.
        home.getAdapter().notifyDataSetChanged();
        // Rebinding reads from the adapter's data, so the liked state and the new count must have
        // been written there, not only into this row's views.
        assertEquals("3 Likes", text(item(home, 0), R.id.textLike));
        assertEquals(R.drawable.ic_list_item_fav_active, icon(item(home, 0), R.id.imgLike));

        tab(main, R.id.nav_favorite);
        RecyclerView favorites = loaded(main);
        // The liked post now appears on the favorite tab with the active icon. Unliking it there
        // brings the count back from 3 to 2 and the icon back to inactive.
        assertEquals("Dream big", description(favorites, 0));
        View favorite = item(favorites, 0);
        assertEquals(R.drawable.ic_list_item_fav_active, icon(favorite, R.id.imgLike));

        favorite.findViewById(R.id.btnLike).performClick();
        waitFor(() -> "2 Likes".equals(text(favorite, R.id.textLike)));
        assertEquals(R.drawable.ic_list_item_fav_inactive, icon(favorite, R.id.imgLike));
    }

    @Test
    public void detailsShowCommentsTakeNewOnesAndDownloadTheImage() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        // UserID 1 is the user stored by logIn, so the comment row shows that user's name.
        server.execute("INSERT INTO comments (PostID, UserID, Comments, CommentsDate) VALUES (1, 1, 'So true', '2026-12-02T09:30:00')");
        MainActivity main = start(MainActivity.class);
        item(loaded(main), 0).findViewById(R.id.btnComment).performClick();
        PostDetailsActivity details = next(PostDetailsActivity.class);
        RecyclerView comments = loaded(details);
        assertEquals("Dream big", text(details.getWindow().getDecorView(), R.id.textPostDescription));
        // The total is rendered as "<n> Comments", here 1 from the inserted row.
        assertEquals("1 Comments", text(details.getWindow().getDecorView(), R.id.textTotalComments));
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("So true", text(item(comments, 0), R.id.textComment));
        assertEquals("Asha Rao", text(item(comments, 0), R.id.textName));

        // Submitting with an empty field sends nothing and moves focus to the comment field.
        click(details, R.id.btnSubmitComment);
        assertTrue(details.findViewById(R.id.fieldComments).hasFocus());
        type(details, R.id.fieldComments, "Keep going");
        click(details, R.id.btnSubmitComment);
        // Once the new comment is saved, the total goes from 1 to 2, the comment is appended last
        // and a toast confirms it.
        waitFor(() -> "2 Comments".equals(text(details.getWindow().getDecorView(), R.id.textTotalComments)));
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("Keep going", text(item(comments, 1), R.id.textComment));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // The download button only becomes visible some time after the screen opens, so it is
        // awaited before the tap.
        waitFor(() -> shown(details.findViewById(R.id.btnDownload)));
        click(details, R.id.btnDownload);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued with the system DownloadManager, which Robolectric records
        // instead of fetching.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postGoneFromServerShowsItsMessageWithoutSpinner() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        MainActivity main = start(MainActivity.class);
        View post = item(loaded(main), 0);
        // The posts are deleted after the home list loaded, so the row is still on screen but the
        // details request finds no post.
        server.execute("DELETE FROM posts");
        post.findViewById(R.id.btnComment).performClick();
        PostDetailsActivity details = next(PostDetailsActivity.class);
        waitFor(() -> "Post not found".equals(ShadowToast.getTextOfLatestToast()));
        // The not-found path must also hide the progress layout.
        assertFalse(shown(details.findViewById(R.id.layoutProgress)));
    }

    @Test
    public void sharePostSendsItsImageWithTheText() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        MainActivity main = start(MainActivity.class);
        View post = item(loaded(main), 0);
        // The share button shows only later, so it is awaited before the tap.
        waitFor(() -> shown(post.findViewById(R.id.btnSharePost)));
        post.findViewById(R.id.btnSharePost).performClick();
        // The chooser is started asynchronously, so the test waits until a started activity is
        // queued before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins a fixed prefix, the post description and a download line.
        assertEquals("Motivational Thoughts added a new post- Dream big\n------\n\nDownload app below\nhttp://link.example/app",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().endsWith(".png"));
        // Another app reads the image through the app's content provider, as a file URI may not leave the app.
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the app's own resolver checks that the provider serves a file
        // whose size is above zero.
        try (Cursor file = app.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // The chooser is the only activity started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

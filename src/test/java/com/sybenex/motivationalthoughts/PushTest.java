/*
 * Feeds Firebase messaging intents straight into the service that the manifest registers for the
 * messaging event, then checks the notifications it posts and the screen each one opens. New-post
 * alerts carry a post id and open PostDetailsActivity for that post. The other messages tested
 * here open NotificationActivity, and a new-token event stores the token for FMS to return.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.sybenex.motivationalthoughts.activities.NotificationActivity;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;
import com.sybenex.motivationalthoughts.services.FMS;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Push messages reach the service that the manifest registers for Firebase's messaging event. */
public class PushTest extends AppTest {

    /**
     * Finds the messaging service through the manifest rather than by name, then runs it once with
     * an intent carrying the given action and extras.
     */
    @SuppressWarnings("unchecked")
    private void deliver(String action, Bundle extras) throws Exception {
        // setPackage limits resolution to this app, and the extras become the message fields the
        // service reads.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtras(extras);
        // Exactly one service must match the filter, so a missing or duplicated registration fails
        // here.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // Runs onCreate, then one onStartCommand with the intent and start id 1, which is how a
        // delivered message reaches the service.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Taps the notification that the message posted. */
    private void tapLatestNotification() throws Exception {
        // Exactly one notification must have been posted. Sending its PendingIntent acts as the
        // user's tap.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        posted.get(0).contentIntent.send();
    }

    /**
     * Builds the data payload of a new-post alert. post_id is what the posted notification must
     * carry through to the details screen.
     */
    private void newPostAlert(String postId, String body) throws Exception {
        Bundle data = new Bundle();
        data.putString("topic", "new_post_alert_motivationalthoughts");
        data.putString("title", "New post");
        data.putString("body", body);
        data.putString("post_id", postId);
        deliver("com.google.firebase.MESSAGING_EVENT", data);
    }

    @Test
    public void newPostAlertOpensThatPost() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        newPostAlert("1", "Dream big");
        tapLatestNotification();
        PostDetailsActivity details = next(PostDetailsActivity.class);
        // The details screen fetches the post by that id, so its description is awaited.
        waitFor(() -> "Dream big".equals(text(details.getWindow().getDecorView(), R.id.textPostDescription)));
    }

    @Test
    public void eachOfTwoNewPostAlertsOpensItsOwnPost() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        addPost("2026-12-01T08:00:00", "Dream big", 0);
        addPost("2026-12-02T08:00:00", "Stay calm", 0);
        newPostAlert("1", "Dream big");
        newPostAlert("2", "Stay calm");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // Only the first alert's notification is tapped, and the details must show that post. So
        // each notification must keep its own post id rather than the later alert's.
        for (Notification notification : posted) {
            if ("Dream big".equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                notification.contentIntent.send();
            }
        }
        PostDetailsActivity details = next(PostDetailsActivity.class);
        waitFor(() -> "Dream big".equals(text(details.getWindow().getDecorView(), R.id.textPostDescription)));
    }

    @Test
    public void otherDataMessageOpensTheNotificationList() throws Exception {
        // A data message without the new-post topic, and so without a post id, opens the
        // notification list.
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("body", "A new week");
        deliver("com.google.firebase.MESSAGING_EVENT", data);
        tapLatestNotification();
        next(NotificationActivity.class);
    }

    @Test
    public void notificationOnlyMessageOpensTheNotificationList() throws Exception {
        Bundle notification = new Bundle();
        notification.putString("title", "Hello");
        notification.putString("body", "A new week");
        // Here the title and body sit in a nested notification bundle instead of the data. The
        // posted notification must still take its title from that bundle.
        Bundle message = new Bundle();
        message.putBundle("notification", notification);
        deliver("com.google.firebase.MESSAGING_EVENT", message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Hello", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        tapLatestNotification();
        next(NotificationActivity.class);
    }

    @Test
    public void newTokenIsStored() throws Exception {
        Bundle token = new Bundle();
        token.putString("token", "token-123");
        // The new-token event carries the token in its extras, and FMS.getFCMToken must read back
        // the value the service stored.
        deliver("com.google.firebase.messaging.NEW_TOKEN", token);
        assertEquals("token-123", FMS.getFCMToken(app));
    }
}

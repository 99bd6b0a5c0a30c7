/*
 * Base class for the app's Robolectric tests. Before each test it prepares the application, starts
 * the stub server once per JVM with a sample image, and deletes every row from the server's
 * tables. The helpers seed users and posts on the server, start the app through SplashActivity,
 * press buttons and menu items, and run the main looper until replies from the server's threads
 * have been handled. Helpers that wait fail after fifteen seconds.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.SplashActivity;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.utils.LocalStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, which starts once on stub.port and is
 * emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test in the JVM and only the first test starts it.
     */
    protected static StubServer server;
    protected Application app;

    @Before
    public void emptyServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LaunchApp.createProviders(app);
        if (server == null) {
            server = new StubServer(Integer.getInteger("stub.port"), Files.createTempDirectory("stub").toFile());
            server.start();
            // Copied once, as post.png, the file name addPost gives every post; Files.copy would
            // throw if the file already existed.
            Files.copy(Paths.get("src/main/res/drawable/bg_avatar.png"), new File(server.getImagesFolder(), "post.png").toPath());
        }
        // Runs before every test, so each test starts with no users, posts, likes, comments or
        // notifications. Clearing sqlite_sequence restarts AUTOINCREMENT ids, so the first user a
        // test adds gets id 1, which logIn and addPost assume.
        for (String table : new String[]{"tbluser", "posts", "likes", "comments", "notifications", "sqlite_sequence"}) {
            server.execute("DELETE FROM " + table);
        }
    }

    /**
     * Runs the main looper until the condition holds: server answers come from other threads. The
     * clock moves on too, for the delayed messages of Picasso's dispatcher.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock 20 ms, checks the condition and then sleeps 20 real
        // ms for the server threads; after 15 s of real time it fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            // Checked after idling, so messages posted from other threads are handled before the
            // test looks.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out");
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that the app started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        // Each call takes one intent off the queue, so a second call sees the activity started
        // after it, or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // setup() runs the activity through create, start and resume with the started intent, so
        // the intent's extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's start: SplashActivity, then the screen that it opens. */
    protected <T extends Activity> T start(Class<T> type) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // One second of looper time lets work that SplashActivity posted with up to that delay run
        // before next reads the started intent.
        idleFor(1000);
        return next(type);
    }

    /** A user on the server, logged in on the device as log in leaves it. */
    protected void logIn(String name, String mobile, String password) throws Exception {
        // The server row and the device's LocalStorage are filled separately. The stored id "1"
        // matches the row only because emptyServer reset the id sequence and this is the first
        // user added.
        server.execute("INSERT INTO tbluser (UserName, ContactNo, mailid, password) VALUES (?, ?, '', ?)", name, mobile, password);
        User user = new User();
        user.setUserId("1");
        user.setName(name);
        user.setContactNumber(mobile);
        user.setPassword(password);
        user.setUserTypeId("1");
        user.setEmail("");
        LocalStorage localStorage = new LocalStorage(app);
        localStorage.setUserDetails(user);
        localStorage.setLoggedIn(true);
    }

    protected void addPost(String date, String text, int likes) throws Exception {
        // Each post is by user 1 and names post.png. Like rows use user ids from 100 upward, so
        // likes = 2 inserts users 100 and 101, neither equal to the logged-in id 1; MAX(PostID)
        // ties them to the post just added.
        server.execute("INSERT INTO posts (PostDate, Remarks, OriginalFileName, CreatedByUserID) VALUES (?, ?, 'post.png', 1)", date, text);
        for (int i = 0; i < likes; i++) {
            server.execute("INSERT INTO likes (PostID, UserID) VALUES ((SELECT MAX(PostID) FROM posts), ?)", 100 + i);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The screen's list, once the server's answer has filled it. */
    protected static RecyclerView loaded(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // On the home screen HomeFragment sets the adapter only after a successful reply with at
        // least one post, so this times out on an empty list.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** A tab of the bottom bar. */
    protected static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        // Idling for zero time runs what the selection posted without moving the clock.
        idleFor(0);
    }

    /** An item of the drawer. */
    protected static void drawer(MainActivity main, int item) {
        // The drawer is opened first, then the item's action runs as if tapped.
        click(main, R.id.btnDrawerToggle);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The item view at a position of a list, laid out. */
    protected static View item(RecyclerView list, int position) {
        // Robolectric does no layout on its own, so the list is measured and laid out at 1000 by
        // 20000 pixels to bind the items that fit. A position outside that height has no view
        // holder, and this then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        View child = view.findViewById(id);
        // Reads text from either an ExpandableTextView or a TextView; any other view fails the
        // cast.
        return String.valueOf(child instanceof ExpandableTextView ? ((ExpandableTextView) child).getText() : ((TextView) child).getText());
    }

    protected static String description(RecyclerView list, int position) {
        return text(item(list, position), R.id.textPostDescription);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected static AlertDialog latestDialog() {
        // Null when no dialog was shown; a dialog of another type fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The six-digit OTP that the stub's SMS gateway prints for the mobile while the action runs. */
    protected static String otpSentDuring(String mobile, Runnable action, BooleanSupplier done) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is captured while the action runs and restored in the finally block, even on a
        // timeout.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            waitFor(done);
        } finally {
            System.setOut(out);
        }
        // The pattern needs "SMS to", the mobile, a colon and a space, then anything up to the
        // last colon that comes before six digits; for "SMS to 9876543210: code:482913" it returns
        // "482913".
        Matcher otp = Pattern.compile("SMS to " + mobile + ": .*:(\\d{6})").matcher(printed.toString());
        // When nothing matches, the failure message is the whole captured output.
        assertTrue(printed.toString(), otp.find());
        return otp.group(1);
    }
}

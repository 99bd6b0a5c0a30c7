/*
 * Checks three drawer items on a logged-in main screen. Share app sends a text intent and more
 * apps opens a view intent. Log out asks first, and on confirm it ends the session but keeps the
 * remembered login details for the login screen.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sybenex.motivationalthoughts.activities.LoginActivity;
import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.utils.LocalStorage;

import org.junit.Test;

/** The drawer's share app, more apps and log out. */
public class DrawerTest extends AppTest {

    /**
     * Seeds a user and logs them in, starts through SplashActivity and runs the drawer item; start
     * has already taken MainActivity's intent, so the next started intent is the item's.
     */
    private MainActivity mainWithDrawerItem(int item) throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        MainActivity main = start(MainActivity.class);
        drawer(main, item);
        return main;
    }

    @Test
    public void shareAppSendsTheDownloadLink() throws Exception {
        mainWithDrawerItem(R.id.nav_share_app);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hey, checkout this great application\nhttp://link.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheStoreLink() throws Exception {
        mainWithDrawerItem(R.id.nav_more_apps);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example Developer", view.getData().toString());
    }

    @Test
    public void logOutAsksClearsTheUserAndKeepsTheRememberedLogin() throws Exception {
        LocalStorage localStorage = new LocalStorage(app);
        // Remembered details are saved before start, as a login with the box ticked would leave
        // them.
        localStorage.enableRememberLoginDetails(true);
        localStorage.saveLoginDetails("9876543210", "secret1");
        MainActivity main = mainWithDrawerItem(R.id.nav_logout);
        // The negative button keeps the user logged in and starts nothing.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(localStorage.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());

        drawer(main, R.id.nav_logout);
        // The positive button finishes main, clears the stored user so its id is null, and starts
        // LoginActivity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(main.isFinishing());
        assertFalse(localStorage.isLoggedIn());
        assertNull(localStorage.getUserDetails().getUserId());
        LoginActivity login = next(LoginActivity.class);
        // LoginActivity prefills from saved details, so the fields show the remembered values and
        // the box is ticked.
        assertEquals("9876543210", ((TextView) login.findViewById(R.id.fieldMobile)).getText().toString());
        assertEquals("secret1", ((TextView) login.findViewById(R.id.fieldPassword)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.checkRememberMe)).isChecked());
    }
}

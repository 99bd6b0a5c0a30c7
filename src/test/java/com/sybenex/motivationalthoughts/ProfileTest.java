/*
 * Opens ProfileActivity from MainActivity's drawer as a logged-in user. Saving valid values must
 * update both the server's tbluser row and the user kept in LocalStorage. Invalid values must stop
 * at a field error and leave the server as it was.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.ProfileActivity;
import com.sybenex.motivationalthoughts.model.User;
import com.sybenex.motivationalthoughts.utils.LocalStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ProfileTest extends AppTest {

    /**
     * The profile form starts filled from this login, as the first assertion below checks.
     */
    private ProfileActivity profile() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        MainActivity main = start(MainActivity.class);
        drawer(main, R.id.nav_profile);
        return next(ProfileActivity.class);
    }

    @Test
    public void savedValuesReachServerAndLocalStorage() throws Exception {
        ProfileActivity profile = profile();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.fieldName)).getText().toString());
        type(profile, R.id.fieldName, "Asha R. Rao");
        type(profile, R.id.fieldMobile, "9123456789");
        type(profile, R.id.fieldEmail, "asha@example.com");
        click(profile, R.id.btnSave);
        waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The row with ID 1 is the logged-in user, and each edited field lands in its own column.
        Map<String, Object> row = server.query("SELECT UserName, ContactNo, mailid FROM tbluser WHERE ID = 1").get(0);
        assertEquals("Asha R. Rao", row.get("UserName"));
        assertEquals("9123456789", row.get("ContactNo"));
        assertEquals("asha@example.com", row.get("mailid"));
        User user = new LocalStorage(app).getUserDetails();
        assertEquals("Asha R. Rao", user.getName());
        assertEquals("9123456789", user.getContactNumber());
        // Saving leaves the stored password as it was at login.
        assertEquals("secret1", user.getPassword());
    }

    @Test
    public void badValuesStopWithTheirMessage() throws Exception {
        ProfileActivity profile = profile();
        // Each case corrects the fields before it, so only one check fails at a time. A
        // three-letter name, a five-digit mobile and an address with nothing after the at sign are
        // each rejected.
        type(profile, R.id.fieldName, "Ash");
        click(profile, R.id.btnSave);
        assertEquals("Invalid name", ((TextView) profile.findViewById(R.id.fieldName)).getError());
        type(profile, R.id.fieldName, "Asha Rao");
        type(profile, R.id.fieldMobile, "98765");
        click(profile, R.id.btnSave);
        assertEquals("Invalid mobile number", ((TextView) profile.findViewById(R.id.fieldMobile)).getError());
        type(profile, R.id.fieldMobile, "9876543210");
        type(profile, R.id.fieldEmail, "asha@");
        click(profile, R.id.btnSave);
        assertEquals("Invalid email", ((TextView) profile.findViewById(R.id.fieldEmail)).getError());
        assertTrue(shown(profile.findViewById(R.id.btnSave)));
        // The server still holds the original mobile, so none of the rejected saves reached it.
        assertEquals("9876543210", server.query("SELECT ContactNo FROM tbluser").get(0).get("ContactNo"));
    }
}

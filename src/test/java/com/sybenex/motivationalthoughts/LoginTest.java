/*
 * Runs LoginActivity against accounts inserted into the server's tbluser table. A right password
 * stores the user in LocalStorage and opens MainActivity. A wrong one keeps the screen with the
 * server's toast, bad input is stopped by field errors before any request, and the two links open
 * their own screens.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.sybenex.motivationalthoughts.activities.ForgotPasswordActivity;
import com.sybenex.motivationalthoughts.activities.LoginActivity;
import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.SignUpActivity;
import com.sybenex.motivationalthoughts.utils.LocalStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Only starts the activity and fills both fields, so each caller decides when to click login
     * and can change a field first.
     */
    private LoginActivity logInWith(String mobile, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.fieldMobile, mobile);
        type(login, R.id.fieldPassword, password);
        return login;
    }

    @Test
    public void accountOnServerLogsInAndOpensMain() throws Exception {
        // This is the table's only row, and the user id stored after login is expected to be its
        // ID, 1.
        server.execute("INSERT INTO tbluser (UserName, ContactNo, mailid, password) VALUES ('Asha Rao', '9876543210', 'asha@example.com', 'secret1')");
        LoginActivity login = logInWith("9876543210", "secret1");
        ((CheckBox) login.findViewById(R.id.checkRememberMe)).setChecked(true);
        click(login, R.id.btnLogin);
        // A successful login finishes LoginActivity, so waiting for isFinishing covers the
        // asynchronous server reply before MainActivity is checked.
        waitFor(login::isFinishing);
        next(MainActivity.class);
        LocalStorage localStorage = new LocalStorage(app);
        assertTrue(localStorage.isLoggedIn());
        assertEquals("1", localStorage.getUserDetails().getUserId());
        assertEquals("Asha Rao", localStorage.getUserDetails().getName());
        // LocalStorage keeps the password as typed, and it keeps the mobile used to log in apart
        // from the user details.
        assertEquals("secret1", localStorage.getUserDetails().getPassword());
        assertEquals("9876543210", localStorage.getLoginMobileNumber());
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() throws Exception {
        server.execute("INSERT INTO tbluser (UserName, ContactNo, password) VALUES ('Asha Rao', '9876543210', 'secret1')");
        LoginActivity login = logInWith("9876543210", "wrong-one");
        click(login, R.id.btnLogin);
        // The login button showing again marks the end of the request. After that, no activity has
        // been started and no login is stored.
        waitFor(() -> shown(login.findViewById(R.id.btnLogin)));
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!new LocalStorage(app).isLoggedIn());
    }

    @Test
    public void badInputIsStoppedBeforeTheServer() throws Exception {
        LoginActivity login = logInWith("12345", "secret1");
        click(login, R.id.btnLogin);
        // A five-digit mobile gets an error on its field layout without a request. Once the mobile
        // is valid, the empty password gets its own error, and the button stays visible because no
        // request began.
        assertEquals("Invalid mobile", ((TextInputLayout) login.findViewById(R.id.tilMobile)).getError());
        type(login, R.id.fieldMobile, "9876543210");
        type(login, R.id.fieldPassword, "");
        click(login, R.id.btnLogin);
        assertEquals("Password required", ((TextInputLayout) login.findViewById(R.id.tilPassword)).getError());
        assertTrue(shown(login.findViewById(R.id.btnLogin)));
    }

    @Test
    public void linksOpenSignUpAndForgotPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnSignUp);
        next(SignUpActivity.class);
        // Both links are clicked on the same LoginActivity, so it stays usable after opening
        // sign-up.
        click(login, R.id.btnForgotPassword);
        next(ForgotPasswordActivity.class);
    }
}

/*
 * Drives the app's sign-up screens and checks what each path ends in. A new account, after the OTP
 * and a matching password, leaves a login in LocalStorage and opens MainActivity. Bad input stops
 * with a field error or a toast. A mobile already in tbluser gets the server's message, and a
 * silent SMS gateway gives the Okay button back. The helpers signUp, verifyMobile and setPassword
 * must run in that order, because each asserts on or types into the layout that the step before it
 * reveals.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sybenex.motivationalthoughts.activities.LoginActivity;
import com.sybenex.motivationalthoughts.activities.MainActivity;
import com.sybenex.motivationalthoughts.activities.SignUpActivity;
import com.sybenex.motivationalthoughts.comms.Const;
import com.sybenex.motivationalthoughts.utils.LocalStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class SignUpTest extends AppTest {

    /**
     * Returns right after Next is clicked, so a caller sees either a field error or the OTP
     * confirmation layout. An empty email passes this screen in the tests below.
     */
    private SignUpActivity signUp(String name, String mobile, String email) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnSignUp);
        SignUpActivity signUp = next(SignUpActivity.class);
        type(signUp, R.id.fieldName, name);
        type(signUp, R.id.fieldMobile, mobile);
        type(signUp, R.id.fieldEmail, email);
        click(signUp, R.id.btnNext);
        return signUp;
    }

    /** Confirms the mobile with the OTP that the SMS gateway sends; the password step follows. */
    private static void verifyMobile(SignUpActivity signUp, String mobile) {
        // Precondition: the first screen passed validation, so the confirmation shows and the
        // password layout is still hidden.
        assertTrue(shown(signUp.findViewById(R.id.layoutOTPConfirmation)));
        assertFalse(shown(signUp.findViewById(R.id.layoutSetPin)));
        // Clicking Okay is the step that makes the app send the OTP to this mobile, and the second
        // lambda is the condition of layoutOTP being shown.
        String otp = otpSentDuring(mobile, () -> click(signUp, R.id.btnOkay), () -> shown(signUp.findViewById(R.id.layoutOTP)));
        type(signUp, R.id.fieldOTP, otp);
        click(signUp, R.id.btnSubmit);
        // The password layout only appears after a matching OTP is submitted.
        assertTrue(shown(signUp.findViewById(R.id.layoutSetPin)));
    }

    /**
     * Does not wait for the result; each caller waits on its own condition, such as a stored login
     * or Done being shown again.
     */
    private static void setPassword(SignUpActivity signUp, String password, String confirmation) {
        type(signUp, R.id.fieldPassword, password);
        type(signUp, R.id.fieldConfirmPassword, confirmation);
        click(signUp, R.id.btnDone);
    }

    @Test
    public void newAccountIsCreatedOnServerAndOpensMain() throws Exception {
        SignUpActivity signUp = signUp("Asha Rao", "9876543210", "");
        verifyMobile(signUp, "9876543210");
        setPassword(signUp, "secret1", "secret1");
        // The account is created through a network call, so the test waits for LocalStorage to
        // report a login before it looks for MainActivity.
        waitFor(() -> new LocalStorage(app).isLoggedIn());
        idleFor(1000);
        next(MainActivity.class);
        // Name and number must be stored exactly as they were typed on the first screen.
        assertEquals("Asha Rao", new LocalStorage(app).getUserDetails().getName());
        assertEquals("9876543210", new LocalStorage(app).getUserDetails().getContactNumber());
    }

    @Test
    public void badInputStopsWithItsMessage() throws Exception {
        // "Ash" is refused while "Asha Rao" passes. Each field is fixed before Next is clicked
        // again, so each assert sees only the next field's error.
        SignUpActivity signUp = signUp("Ash", "9876543210", "");
        assertEquals("Invalid name", ((TextInputLayout) signUp.findViewById(R.id.tilName)).getError());
        type(signUp, R.id.fieldName, "Asha Rao");
        // A number starting with 5 is refused, while the same digits starting with 9 pass.
        type(signUp, R.id.fieldMobile, "5876543210");
        click(signUp, R.id.btnNext);
        assertEquals("Invalid mobile", ((TextInputLayout) signUp.findViewById(R.id.tilMobile)).getError());
        type(signUp, R.id.fieldMobile, "9876543210");
        type(signUp, R.id.fieldEmail, "asha@");
        click(signUp, R.id.btnNext);
        // The email error sits on the field itself, not on a TextInputLayout as for name and
        // mobile.
        assertEquals("Invalid email", ((TextView) signUp.findViewById(R.id.fieldEmail)).getError());
        // While any field has an error, the OTP confirmation never appears.
        assertFalse(shown(signUp.findViewById(R.id.layoutOTPConfirmation)));

        type(signUp, R.id.fieldEmail, "asha@example.com");
        click(signUp, R.id.btnNext);
        verifyMobile(signUp, "9876543210");
        // Mismatched passwords stop in the app with a toast, and no login is stored.
        setPassword(signUp, "secret1", "secret2");
        assertEquals("Confirm password do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(new LocalStorage(app).isLoggedIn());
    }

    @Test
    public void registeredMobileShowsServerMessage() throws Exception {
        // Seeds the same ContactNo before sign-up, so account creation meets an existing number
        // and shows the server's message.
        server.execute("INSERT INTO tbluser (UserName, ContactNo, password) VALUES ('Ravi', '9876543210', 'x1234')");
        SignUpActivity signUp = signUp("Asha Rao", "9876543210", "");
        verifyMobile(signUp, "9876543210");
        setPassword(signUp, "secret1", "secret1");
        // Done showing again marks the end of the request.
        waitFor(() -> shown(signUp.findViewById(R.id.btnDone)));
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(new LocalStorage(app).isLoggedIn());
    }

    @Test
    public void smsGatewayTimeoutGivesTheOkButtonBack() throws Exception {
        SignUpActivity signUp = signUp("Asha Rao", "9876543210", "");
        // Const.OTP_VERIFICATION_URL is static and shared by every test, so it is saved here and
        // restored in finally.
        String gateway = Const.OTP_VERIFICATION_URL;
        // A gateway that takes the request and never answers: Volley's timeout error has no message.
        try (ServerSocket silentGateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 makes the system pick a free port. The socket is never accepted from or
            // written to, so the request gets no answer.
            Const.OTP_VERIFICATION_URL = "http://127.0.0.1:" + silentGateway.getLocalPort() + "/sms?";
            click(signUp, R.id.btnOkay);
            // Okay only comes back once the app has given up on the gateway.
            waitFor(() -> shown(signUp.findViewById(R.id.btnOkay)));
        } finally {
            Const.OTP_VERIFICATION_URL = gateway;
        }
        // After the timeout the progress bar is hidden, a generic message is shown and the OTP
        // entry stays hidden.
        assertFalse(shown(signUp.findViewById(R.id.progressBarOTPSending)));
        assertEquals("Something went wrong, please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(signUp.findViewById(R.id.layoutOTP)));
    }
}

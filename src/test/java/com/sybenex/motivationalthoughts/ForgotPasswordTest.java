/*
 * Walks the forgot-password screen reached from the login screen. A mobile with no tbluser row
 * gets no OTP. A known mobile gets an OTP that must be typed exactly before a new password can be
 * set, and that password is then used for a fresh login.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sybenex.motivationalthoughts.activities.ForgotPasswordActivity;
import com.sybenex.motivationalthoughts.activities.LoginActivity;
import com.sybenex.motivationalthoughts.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    /**
     * Every test reaches the screen through the login screen's link, as a user would, and fills
     * the mobile field before pressing any button.
     */
    private ForgotPasswordActivity forgotPassword(String mobile) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnForgotPassword);
        ForgotPasswordActivity activity = next(ForgotPasswordActivity.class);
        type(activity, R.id.fieldMobile, mobile);
        return activity;
    }

    @Test
    public void unknownMobileGetsNoOtp() throws Exception {
        ForgotPasswordActivity activity = forgotPassword("9876543210");
        click(activity, R.id.btnSendOtp);
        // tbluser is empty here, so sending only shows a toast and the OTP entry layout stays
        // hidden.
        waitFor(() -> "No user found with this number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!shown(activity.findViewById(R.id.layoutEnterOTP)));
    }

    @Test
    public void otpFromGatewayLetsNewPasswordBeSaved() throws Exception {
        server.execute("INSERT INTO tbluser (UserName, ContactNo, password) VALUES ('Asha Rao', '9876543210', 'secret1')");
        ForgotPasswordActivity activity = forgotPassword("9876543210");
        // otpSentDuring clicks send and waits for the OTP layout to appear, then returns the code,
        // which is later accepted as the right one. The result text must name the mobile it was
        // sent to.
        String otp = otpSentDuring("9876543210", () -> click(activity, R.id.btnSendOtp), () -> shown(activity.findViewById(R.id.layoutEnterOTP)));
        assertTrue(((TextView) activity.findViewById(R.id.textResult)).getText().toString().contains("9876543210"));

        // Picks a code that cannot equal the real one: 111111 if the OTP is 000000, otherwise
        // 000000. The wrong code only raises a toast and leaves the screen at the OTP step.
        type(activity, R.id.fieldOTP, "000000".equals(otp) ? "111111" : "000000");
        click(activity, R.id.btnSubmit);
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fieldOTP, otp);
        click(activity, R.id.btnSubmit);
        assertTrue(shown(activity.findViewById(R.id.layoutSetPin)));

        type(activity, R.id.fieldPassword, "newpass1");
        type(activity, R.id.fieldConfirmPassword, "newpass1");
        click(activity, R.id.btnDone);
        waitFor(() -> shown(activity.findViewById(R.id.textSuccess)));
        click(activity, R.id.btnLogin);
        // After the password is saved, the login button finishes this activity. The fresh login
        // below passes only if the server now holds the new password.
        assertTrue(activity.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.fieldMobile, "9876543210");
        type(login, R.id.fieldPassword, "newpass1");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        next(MainActivity.class);
    }
}

/*
 * Checks where the app starts. Without a login it reaches LoginActivity and logs the
 * new_post_alert topic subscription under the SplashActivity tag. After logIn stores a session,
 * MainActivity is started.
 */
package com.sybenex.motivationalthoughts;

import static org.junit.Assert.assertTrue;

import com.sybenex.motivationalthoughts.activities.LoginActivity;
import com.sybenex.motivationalthoughts.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void withoutLoginOpensLogInAndSubscribesToNewPosts() throws Exception {
        start(LoginActivity.class);
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").stream()
                .anyMatch(log -> log.msg.contains("subscribed to new_post_alert topic")));
    }

    @Test
    public void storedLoginOpensMain() throws Exception {
        logIn("Asha Rao", "9876543210", "secret1");
        start(MainActivity.class);
    }
}

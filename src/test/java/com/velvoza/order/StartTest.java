/*
 * Launches the app through AppHost.start() and checks that the first screen reached is
 * LoginActivity and that its visible texts include the version label.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velvoza.order.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheLoginScreen() {
        Activity screen = AppHost.start();
        assertEquals(LoginActivity.class, screen.getClass());
        // The visible texts are the failure message, so a failed run shows what was on the screen.
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.visibleTexts(screen).contains("版本号：1.0"));
    }
}

package com.velvoza.order;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric hosts the app, launches it and prints the texts of the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = AppHost.start();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println(text);
        }
    }
}

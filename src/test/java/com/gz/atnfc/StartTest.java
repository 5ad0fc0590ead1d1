package com.gz.atnfc;

import android.app.Activity;

import com.gz.atnfc.activity.MainActivity;
import com.gz.atnfc.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a user does: Splash with an enabled NFC adapter, its 2-second timer, then
 * prints the screen that comes up (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHome() {
        ActivityController<Splash> splash = TestApp.start();
        assertTrue(splash.get().isFinishing());
        Activity home = Robolectric.buildActivity(MainActivity.class, TestApp.next(splash.get())).setup().get();
        String screen = home.getClass().getSimpleName() + "\n" + TestApp.texts(home.getWindow().getDecorView());
        System.out.print(screen);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(screen.contains("Welcome to AT NFC"));
    }
}

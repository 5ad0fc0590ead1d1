/*
 * Checks what happens between launch and the home screen: the splash's NFC check, its timer and
 * the defaults written on first start. TestApp.start runs the splash through to its timer. The
 * tests that build Splash directly control NFC and the clock themselves.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;

import com.gz.atnfc.activity.MainActivity;
import com.gz.atnfc.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // The timer has already fired: the splash has finished and left the MainActivity intent to
        // start.
        assertTrue(splash.get().isFinishing());
        Activity home = Robolectric.buildActivity(MainActivity.class, TestApp.next(splash.get())).setup().get();
        String screen = home.getClass().getSimpleName() + "\n" + TestApp.texts(home.getWindow().getDecorView());
        System.out.print(screen);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(screen.contains("Welcome to AT NFC"));
    }

    @Test
    public void noNfcWarnsAndOkFinishes() {
        // Built without TestApp.nfc(true), so no NFC adapter is available; the splash warns and
        // nothing follows.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestApp.dialogTexts().contains("NFC not available"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Two seconds cover the splash timer, so any start it posted would show up here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(TestApp.next(splash));
    }

    @Test
    public void firstStartWritesDefaultsOnce() {
        ActivityController<Splash> splash = TestApp.start();
        SharedPreferences brand = splash.get().getSharedPreferences("BrandSettings", 0);
        // init marks that defaults were written; theme 4 and corf 0 are the first-start values.
        assertEquals(1, brand.getInt("init", 0));
        assertEquals(4, brand.getInt("theme", 0));
        assertEquals(0, brand.getInt("corf", -1));
        File folder = new File(Environment.getExternalStorageDirectory(), "AT NFC");
        assertTrue(new File(folder, "ATT1----P10000----.rnd").exists());
        assertTrue(new File(folder, "ATT1----TK0000----.rnd").exists());
        // A second start must keep these changed values, so the defaults are not written again.
        brand.edit().putInt("theme", 1).putInt("corf", 1).commit();
        TestApp.start();
        assertEquals(1, brand.getInt("theme", 0));
        assertEquals(1, brand.getInt("corf", 0));
    }

    @Test
    public void backStopsTheTimer() {
        TestApp.nfc(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Back after one second of the two-second timer; two more seconds pass the point where it
        // would have fired.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(TestApp.next(splash));
    }
}

/*
 * Exercises the screens behind the configuration screen's drawer: the calibrate form, the
 * calibration switches on two screens, the about pages and the share list. Each test starts the
 * app in setUp and opens the default P1 record through TestApp.open when it needs one. It reuses
 * ScreensTest's helpers for drawer entries, send intents and the preferences file. Screens are
 * built with Robolectric and idled once, then read through the text of their whole view tree. Unit
 * and calibration choices are checked both in the preferences and in how the DATA tab of a newly
 * opened record shows them.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.atnfc.activity.About;
import com.gz.atnfc.activity.CalibrateDo;
import com.gz.atnfc.activity.Calibration;
import com.gz.atnfc.activity.CheckCustom;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.activity.Settings2Activity;
import com.gz.atnfc.activity.SettingsActivity;
import com.gz.atnfc.activity.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static com.gz.atnfc.ScreensTest.P1;
import static com.gz.atnfc.ScreensTest.TK;
import static com.gz.atnfc.ScreensTest.assertSend;
import static com.gz.atnfc.ScreensTest.drawer;
import static com.gz.atnfc.ScreensTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Calibration, settings, about and share screens (J14 to J18). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        // Takes off the splash's start intent, as in ScreensTest, so later TestApp.next checks see
        // only what the test triggers.
        TestApp.next(TestApp.start().get());
    }

    /**
     * Idles after setup so work the screen posted while starting has run before the test reads it.
     */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static String texts(Activity screen) {
        return TestApp.texts(screen.getWindow().getDecorView());
    }

    static ListView list(Activity screen) {
        return TestApp.find(screen.getWindow().getDecorView(), ListView.class);
    }

    /** The list of the preference page that fills the screen. */
    static ListView prefList(Activity screen) {
        // A settings screen puts its preference page in android.R.id.content, with its rows in the
        // list android.R.id.list; the positions passed to performItemClick index this list.
        return (ListView) screen.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
    }

    /** The I/O range group of the DATA tab of a freshly opened record. */
    static String dataTab() {
        // A new screen is opened on each call so the unit text follows the preferences as they are
        // now, not as they were when an earlier screen was built.
        Main2Activity screen = TestApp.open(P1).get();
        Main2Activity.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Group 1 has to be expanded before its rows appear in the collected texts.
        TestApp.find(screen.getWindow().getDecorView(), ExpandableListView.class).expandGroup(1);
        ShadowLooper.idleMainLooper();
        return texts(screen);
    }

    @Test
    public void calibrateDoShowsStoredValuesAndSendsRawOrStored() {
        // The opened record fills Main2Activity.sensorSpecification, which CalibrateDo reads,
        // since it is started with no intent.
        TestApp.open(P1);
        CalibrateDo screen = show(CalibrateDo.class, null);
        int[] ids = {R.id.minIn, R.id.MaxIn, R.id.minOut, R.id.maxOut};
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = ((EditText) screen.findViewById(ids[i])).getText().toString();
        }
        // Inputs are stored in tenths and outputs in thousandths of a mA: -2000 shows as -200.0
        // and 4000 as 4.000.
        assertEquals(Arrays.asList("-200.0", "800.0", "4.000", "20.000"), Arrays.asList(shown));
        // Errors appear as the text changes, with no click: 25 is out of range and 19.5 clears the
        // error again.
        TextInputLayout maxOutLayout = (TextInputLayout) screen.findViewById(R.id.textInputLayout4);
        ((EditText) screen.findViewById(R.id.maxOut)).setText("25");
        assertEquals(screen.getString(R.string.errorOutOfRange), String.valueOf(maxOutLayout.getError()));
        ((EditText) screen.findViewById(R.id.maxOut)).setText("19.5");
        assertEquals(null, maxOutLayout.getError());
        ((EditText) screen.findViewById(R.id.minIn)).setText("-100.5");
        // Calibrate scales the fields back: 19.5 gives I2 19500 and -100.5 gives T1 -1005, while
        // the untouched fields keep 4000 and 8000.
        screen.findViewById(R.id.calibrate).performClick();
        assertSend(TestApp.next(screen), SendDataActivity.class, 4000, 19500, -1005, 8000);
        // Skip ignores the edits and sends the record's stored values.
        screen.findViewById(R.id.skip).performClick();
        assertSend(TestApp.next(screen), SendDataActivity.class, 4000, 20000, -2000, 8000);
        // a lone sign or point, a min input past the range or an empty field sends nothing
        int[] layouts = {R.id.textInputLayout1, R.id.textInputLayout2, R.id.textInputLayout3, R.id.textInputLayout4};
        // Row one puts a lone sign or point in every field; row two has only its first and last
        // fields invalid.
        String[][] entries = {{"-", ".", "-", "."}, {"-900", "800", "4", ""}};
        for (String[] entry : entries) {
            for (int i = 0; i < 4; i++) {
                ((EditText) screen.findViewById(ids[i])).setText(entry[i]);
            }
            screen.findViewById(R.id.calibrate).performClick();
            assertNull(TestApp.next(screen));
            for (int i = 0; i < 4; i++) {
                // Only the exact entries 800 and 4 are valid, so only their layouts may be free of
                // an error.
                assertEquals(entry[i].matches("800|4") ? null : screen.getString(R.string.errorOutOfRange),
                        ((TextInputLayout) screen.findViewById(layouts[i])).getError());
            }
        }

        // Model 12 makes both buttons go through CheckCustom; the new screen reads the stored
        // record, so the earlier edits do not carry over.
        Main2Activity.sensorSpecification.setRangeIndex(12);
        CalibrateDo custom = show(CalibrateDo.class, null);
        custom.findViewById(R.id.calibrate).performClick();
        assertSend(TestApp.next(custom), CheckCustom.class, 4000, 20000, -2000, 8000);
        custom.findViewById(R.id.skip).performClick();
        assertSend(TestApp.next(custom), CheckCustom.class, 4000, 20000, -2000, 8000);
    }

    @Test
    public void calibrationSwitchesStoreUnitAndMethod() {
        // A fresh start stores corf 0, shown as °C.
        assertTrue(dataTab().contains("°C"));
        // The drawer's calibration entry starts the Calibration screen directly, with no dialog.
        Intent intent = drawer(TestApp.open(P1).get(), R.id.calibration);
        assertEquals(Calibration.class.getName(), intent.getComponent().getClassName());
        Calibration screen = show(Calibration.class, intent);
        SwitchCompat corf = (SwitchCompat) screen.findViewById(R.id.switch_corf);
        SwitchCompat gain = (SwitchCompat) screen.findViewById(R.id.gain);
        SwitchCompat twoPoint = (SwitchCompat) screen.findViewById(R.id.switch_cal);
        // Each corf click stores 0 or 1 at once, and a record opened afterwards shows its ranges
        // in the new unit.
        corf.performClick();
        assertEquals(1, prefs().getInt("corf", -1));
        String data = dataTab();
        assertTrue(data.contains("°F") && !data.contains("°C"));
        corf.performClick();
        assertEquals(0, prefs().getInt("corf", -1));

        // loading the record stored checkCalibration 2: two-point on
        SwitchCompat[] clicks = {gain, twoPoint, twoPoint};
        // Gain, then two-point, then two-point again: turning two-point off falls back to gain, so
        // the stored value goes 1, 2, 1 and exactly one switch is on at each step.
        for (int i = 0; i < 3; i++) {
            clicks[i].performClick();
            int stored = i == 1 ? 2 : 1;
            assertTrue(gain.isChecked() == (stored == 1) && twoPoint.isChecked() == (stored == 2));
            assertEquals(stored, prefs().getInt("checkCalibration", 0));
        }
    }

    @Test
    public void settings2SwitchesStoreUnitAndMethod() throws Exception {
        ListView list = prefList(show(Settings2Activity.class, null));
        // Each step is {row, corf, checkCalibration} after clicking that row: row 0 flips the
        // unit, row 1 flips the method between 1 and 2, and from the second step on the other key
        // keeps its value.
        int[][] steps = {{0, 1, 1}, {1, 1, 2}, {0, 0, 2}, {1, 0, 1}};
        for (int[] s : steps) {
            list.performItemClick(null, s[0], s[0]);
            assertEquals(s[1], prefs().getInt("corf", -1));
            assertEquals(s[2], prefs().getInt("checkCalibration", -1));
        }
        // restored after the process ended: the page comes back with its saved fragment
        Bundle state = new Bundle();
        // Saving state and then clearing the static field pref reproduces a process restart, where
        // static fields are reset but the saved bundle survives.
        Robolectric.buildActivity(Settings2Activity.class).setup().saveInstanceState(state);
        Field pref = Settings2Activity.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);
        // The page restored from the bundle must still list its two rows.
        assertEquals(2, prefList(Robolectric.buildActivity(Settings2Activity.class).setup(state).get()).getCount());
    }

    @Test
    public void aboutShowsNameVersionAndCompany() {
        Intent intent = drawer(TestApp.open(P1).get(), R.id.nav_about);
        // The about entry opens SettingsActivity, which shows the app name and version; row 2 of
        // its page starts About.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = show(SettingsActivity.class, intent);
        assertTrue(texts(settings).contains("AT NFC\n") && texts(settings).contains("1.1.13\n"));
        prefList(settings).performItemClick(null, 2, 2);
        Intent info = TestApp.next(settings);
        assertEquals(About.class.getName(), info.getComponent().getClassName());
        String about = texts(show(About.class, info));
        assertTrue(about.contains("AT NFC\n") && about.contains("Example Devices Inc\n"));
    }

    @Test
    public void shareListsFilesAndSendsTickedOnes() {
        Main2Activity home = TestApp.open(P1).get();
        Intent intent = drawer(home, R.id.share);
        assertEquals(Share.class.getName(), intent.getComponent().getClassName());
        Activity screen = show(Share.class, intent);
        ListView list = list(screen);
        // The intent carries file names and dates in matching order; each row shows a name and its
        // date on consecutive lines.
        String[] files = intent.getStringArrayExtra("FileList");
        String[] dates = intent.getStringArrayExtra("DateList");
        assertEquals(2, files.length);
        for (int i = 0; i < 2; i++) {
            assertTrue(texts(screen).contains(files[i] + "\n" + dates[i]));
            // Only TK is ticked; ticking brings up a snackbar whose Yes action starts the share.
            if (files[i].equals(TK)) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxShare)).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(texts(screen).contains("Share the selected files?"));
        TextView yes = (TextView) screen.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        // The share goes through a chooser wrapping an ACTION_SEND_MULTIPLE intent whose stream
        // list holds one content URI per ticked file, under the records path of the app's file
        // provider, with the name URI-encoded.
        Intent chooser = TestApp.next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[content://com.gz.atnfc.fileprovider/records/" + Uri.encode(TK) + "]", uris.toString());

        // With the folder emptied, a new share screen shows the empty message and no file row.
        for (File f : ScreensTest.folder().listFiles()) {
            f.delete();
        }
        Activity empty = show(Share.class, drawer(home, R.id.share));
        assertTrue(texts(empty).contains("No configuration files found"));
        assertFalse(texts(empty).contains(P1));
    }
}

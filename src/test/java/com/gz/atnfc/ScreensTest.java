/*
 * Drives the screens that open record files and send a configuration to a sensor, using
 * Robolectric activities and the two record files the app writes at first start. Each test starts
 * the app in setUp, then clicks buttons, drawer entries and dialog buttons, idling the main looper
 * after each step. It then checks the intent that step started with TestApp.next. The static
 * helpers here are shared with SettingsScreensTest. Tests change the configuration through
 * Main2Activity's static sensorSpecification after TestApp.open, so a record is opened before
 * anything is changed or sent.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.activity.CheckCustom;
import com.gz.atnfc.activity.FileExplorer;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.MainActivity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.activity.SendDataActivity2;
import com.gz.atnfc.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The open and send screens (J9, J10, J13), each reached from its button or drawer entry. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The two record files written to the app folder at first start;
     * openFromHomeAndDrawerListsFilesAndShowsPick expects exactly these two in the file list.
     */
    static final String P1 = "ATT1----P10000----.rnd";
    static final String TK = "ATT1----TK0000----.rnd";

    @Before
    public void setUp() {
        // Runs the splash and takes off the intent it started, so the home screen launch does not
        // turn up as the result of a later TestApp.next check.
        TestApp.next(TestApp.start().get());
    }

    /**
     * The same preferences file the splash writes its defaults to; SettingsScreensTest reads corf
     * and checkCalibration from it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);
    }

    /**
     * The folder holding the record files; tests delete its contents to reach the empty-list
     * cases.
     */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "AT NFC");
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs what the click posted to the main looper before the caller checks for a started
        // activity.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a drawer entry of the configuration screen; returns what it started, if anything. */
    static Intent drawer(Main2Activity screen, int id) {
        ((NavigationView) screen.findViewById(R.id.menulaterale)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        // Null when the entry first shows a confirmation dialog instead of starting a screen;
        // callers then confirm and fetch the intent themselves.
        return TestApp.next(screen);
    }

    static void assertSend(Intent intent, Class<?> to, int i1, int i2, int t1, int t2) {
        assertEquals(to.getName(), intent.getComponent().getClassName());
        // Missing extras read as 0, so an expected 0 also passes when the extra was never put; the
        // order is always I1, I2, T1, T2.
        assertEquals(Arrays.asList(i1, i2, t1, t2), Arrays.asList(intent.getIntExtra("I1", 0),
                intent.getIntExtra("I2", 0), intent.getIntExtra("T1", 0), intent.getIntExtra("T2", 0)));
    }

    static Activity explorer() {
        // A bare activity is enough to call openFileExplorer; FileExplorer is then built from the
        // intent it started, so it lists the folder as it is at this call.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openFileExplorer(from);
        return Robolectric.buildActivity(FileExplorer.class, TestApp.next(from)).setup().get();
    }

    @Test
    public void openFromHomeAndDrawerListsFilesAndShowsPick() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home button asks for confirmation first; only after confirm does the FileExplorer
        // intent appear.
        home.findViewById(R.id.fab).performClick();
        confirm();
        Intent fromHome = TestApp.next(home);
        assertEquals(FileExplorer.class.getName(), fromHome.getComponent().getClassName());
        // Compared as sets because the test does not fix the order of the two files; DateList only
        // has to match in length.
        assertEquals(new HashSet<>(Arrays.asList(P1, TK)),
                new HashSet<>(Arrays.asList(fromHome.getStringArrayExtra("FileList"))));
        assertEquals(2, fromHome.getStringArrayExtra("DateList").length);

        Main2Activity screen = TestApp.open(P1).get();
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains(P1));
        // The drawer entry also confirms first, so nothing starts until confirm, and both paths
        // must then give the same arrays in the same order.
        assertNull(drawer(screen, R.id.nav_openconf));
        confirm();
        Intent fromDrawer = TestApp.next(screen);
        assertArrayEquals(fromHome.getStringArrayExtra("FileList"), fromDrawer.getStringArrayExtra("FileList"));
        assertArrayEquals(fromHome.getStringArrayExtra("DateList"), fromDrawer.getStringArrayExtra("DateList"));
    }

    @Test
    public void explorerRefusesBadFilesAndShowsEmptyFolder() throws Exception {
        // Emptying the folder makes the explorer show its empty-list message instead of a list.
        for (File f : folder().listFiles()) {
            f.delete();
        }
        assertTrue(TestApp.texts(explorer().getWindow().getDecorView()).contains("No configuration files found"));

        // bad.rnd is a readable file whose content is not a valid record, and dir.rnd is a
        // directory with the same extension, so each takes a different error path.
        FileWriter bad = new FileWriter(new File(folder(), "bad.rnd"));
        bad.write("XXXX\n0000\n");
        bad.close();
        new File(folder(), "dir.rnd").mkdir();
        Activity list = explorer();
        ListView view = TestApp.find(list.getWindow().getDecorView(), ListView.class);
        // Every listed entry is clicked: bad.rnd must give the invalid-configuration toast and any
        // other entry, here dir.rnd, the unreadable toast.
        for (int i = 0; i < view.getCount(); i++) {
            String name = ((com.gz.atnfc.calibration.FileEntry) view.getItemAtPosition(i)).getTitle();
            view.performItemClick(view.getChildAt(i), i, i);
            assertEquals(name.equals("bad.rnd") ? "The file is not a valid configuration" : "The file can't be read",
                    ShadowToast.getTextOfLatestToast());
        }
        // Neither refused file may start a screen.
        assertNull(TestApp.next(list));
    }

    @Test
    public void sendFromTabAndDrawer() {
        Main2Activity screen = TestApp.open(P1).get();
        // Tab 1 holds the floating send button used below.
        Main2Activity.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View send = screen.findViewById(R.id.floatingSend);
        send.performClick();
        confirm();
        // The default P1 record sends its stored levels 4000..20000 and range -2000..8000 to the
        // plain writer, from the button and from the drawer alike.
        assertSend(TestApp.next(screen), SendDataActivity.class, 4000, 20000, -2000, 8000);
        assertNull(drawer(screen, R.id.nav_send));
        confirm();
        assertSend(TestApp.next(screen), SendDataActivity.class, 4000, 20000, -2000, 8000);

        // With a range of 0..4000, models 2, 12 and 15 send to CheckCustom instead, on both paths.
        Main2Activity.sensorSpecification.setRangeMin(0);
        Main2Activity.sensorSpecification.setRangeMax(4000);
        for (int model : new int[] {2, 12, 15}) {
            Main2Activity.sensorSpecification.setRangeIndex(model);
            send.performClick();
            confirm();
            assertSend(TestApp.next(screen), CheckCustom.class, 4000, 20000, 0, 4000);
            drawer(screen, R.id.nav_send);
            confirm();
            assertSend(TestApp.next(screen), CheckCustom.class, 4000, 20000, 0, 4000);
        }
        Main2Activity.sensorSpecification.setRangeIndex(0);
        // Back on model 0 with the FTM box ticked, the button starts SendDataActivity2 with no
        // confirmation dialog; the range is still 0..4000 from the loop above.
        screen.findViewById(R.id.checkBox_ftm).performClick();
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertSend(TestApp.next(screen), SendDataActivity2.class, 4000, 20000, 0, 4000);
    }

    @Test
    public void sendRefusesInvalidConfiguration() {
        Main2Activity screen = TestApp.open(P1).get();
        // A minimum level of 3999 is out of range: both send paths show the warning, move the
        // pager to tab 2 and start nothing.
        Main2Activity.sensorSpecification.setMinLevel(3999);
        drawer(screen, R.id.nav_send);
        assertTrue(TestApp.dialogTexts().contains("Some values are out of range"));
        assertEquals(2, Main2Activity.viewPager.getCurrentItem());
        // The dialog is dismissed and the pager moved back so the button path is checked from the
        // tab that holds it.
        ShadowDialog.getLatestDialog().dismiss();
        Main2Activity.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.floatingSend).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.dialogTexts().contains("Some values are out of range"));
        assertEquals(2, Main2Activity.viewPager.getCurrentItem());
        assertNull(TestApp.next(screen));
    }

    @Test
    public void checkCustomPassesInRangeAndWarnsOutOfRange() {
        Main2Activity screen = TestApp.open(P1).get();
        Main2Activity.sensorSpecification.setRangeMin(0);
        // custom rows: model 2 -> 0..4000, 12 -> -1000..7000, 15 -> 0..4000
        int[][] cases = {{2, 4000, 1}, {2, 4001, 0}, {12, 7000, 1}, {12, 7001, 0}, {15, 4000, 1}};
        for (int[] c : cases) {
            Main2Activity.sensorSpecification.setRangeIndex(c[0]);
            Main2Activity.sensorSpecification.setRangeMax(c[1]);
            drawer(screen, R.id.nav_send);
            confirm();
            // CheckCustom is built from the intent the drawer send started, so it checks the same
            // four extras.
            Activity check = Robolectric.buildActivity(CheckCustom.class, TestApp.next(screen)).setup().get();
            if (c[2] == 1) {
                // A passing check forwards the four values unchanged to SendDataActivity and
                // finishes itself.
                assertSend(TestApp.next(check), SendDataActivity.class, 4000, 20000, 0, c[1]);
                assertTrue(check.isFinishing());
            } else {
                assertNull(TestApp.next(check));
                assertTrue(TestApp.dialogTexts().contains("Some values are out of range"));
            }
        }
    }
}

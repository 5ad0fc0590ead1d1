/*
 * Drives the home and configuration screens end to end under Robolectric. TestApp.start prepares
 * the app and TestApp.open loads a record file from the AT NFC folder into Main2Activity. The
 * private helpers then tap tabs, open rows of the DATA list, fill the row and name dialogs and
 * drain the main looper, so each UI step has finished before the next assertion. Several tests
 * copy the default record, change some of its lines and write it under a new name. Results are
 * checked through Main2Activity's static sensorSpecification and viewPager, so a looper drain must
 * come between an action and its check.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.activity.Calibration;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.MainActivity;
import com.gz.atnfc.fragment.DataFragment;
import com.gz.atnfc.fragment.DeviceInfoFragment;
import com.gz.atnfc.fragment.SendDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and the configuration screen: INFO, DATA, save and personal ID. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Default record that is already in the AT NFC folder after TestApp.start; the tests read it
     * as a template and open it directly.
     */
    private static final String P100 = "ATT1----P10000----.rnd";

    @Test
    public void homeImageNfcSettingsAndBack() throws Exception {
        Activity splash = TestApp.start().get();
        // The index is the theme preference value; for example, theme 3 must show
        // icon_scandev_orange and theme 5 icon_scandev_dark.
        int[] art = {R.drawable.icon_scandev_red, R.drawable.icon_scandev_blu, R.drawable.icon_scandev_green,
                R.drawable.icon_scandev_orange, R.drawable.ic_launcher, R.drawable.icon_scandev_dark};
        for (int theme = 0; theme < art.length; theme++) {
            // commit writes synchronously, so the MainActivity built next already reads the new
            // theme.
            splash.getSharedPreferences("BrandSettings", 0).edit().putInt("theme", theme).commit();
            // A new MainActivity is built for each theme because the image is checked right after
            // creation.
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            ImageView image = home.findViewById(R.id.imageView5);
            assertEquals(art[theme], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // With NFC reported off, the next MainActivity opens a dialog instead of waiting for a
        // tag.
        TestApp.nfc(false);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestApp.dialogTexts().contains("NFC is off"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's click only queues the settings intent; draining the looper
        // delivers it before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NFC_SETTINGS, TestApp.next(home).getAction());
        // Back on the home screen starts the launcher intent, which is checked as ACTION_MAIN with
        // CATEGORY_HOME.
        home.onBackPressed();
        Intent back = TestApp.next(home);
        assertEquals(Intent.ACTION_MAIN, back.getAction());
        assertTrue(back.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void noExtrasShowsError() {
        TestApp.nfc(true);
        // create() alone is enough, since the toast comes from onCreate when the intent has no
        // extras.
        Robolectric.buildActivity(Main2Activity.class).create();
        assertEquals("No sensor data received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheLoadedRecord() throws Exception {
        TestApp.start();
        List<String> lines = Files.readAllLines(file(P100).toPath());
        lines.set(1, "AB12");
        lines.add("ID42");
        Files.write(file("info.rnd").toPath(), lines);
        ActivityController<Main2Activity> opened = TestApp.open("info.rnd");
        Main2Activity screen = opened.get();
        assertEquals("Product Code:\nATT1----P10000----\nProduct ID:\nAB12\nSerial Number:\n"
                + "File Name:\ninfo.rnd\nPersonal ID:\nID42\n", TestApp.texts(page(screen, DeviceInfoFragment.class)));
        // a refresh whose screen closes within its delay does nothing
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceInfoFragment) {
                ((DeviceInfoFragment) f).refreshList();
            }
        }
        // The screen is destroyed before the clock moves 1 s, so the queued refresh fires on a
        // closed screen; the test checks only that this does not throw.
        opened.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void dataListsAndEditsTheConfiguration() {
        TestApp.start();
        Main2Activity screen = TestApp.open(P100).get();
        // Tab 2 is DATA; tab returns the fragment's view after the page scroll has settled.
        View data = tab(screen, 2, DataFragment.class);
        // shown[g] is text that must appear once group g is expanded: 0 is the sensor rows, 1
        // input and output, 2 the calibration points.
        String[] shown = {"Type\nRTD\nModel\nPt100\nConnection\n2 wires", "Input min\n-200.0\n °C\nInput max\n800.0",
                "Point 2 value\n800.0"};
        for (int g = 0; g < 3; g++) {
            TestApp.find(data, ExpandableListView.class).expandGroup(g);
            ShadowLooper.idleMainLooper();
            assertTrue(TestApp.texts(data).contains(shown[g]));
        }
        edit(data, 0, "Type");
        pick(1); // Thermocouple
        // Changing the type resets the model to that type's default, index 4 for a thermocouple;
        // choosing a model then sets its own index, 5 for TC J.
        assertEquals(4, Main2Activity.sensorSpecification.getRangeIndex());
        edit(data, 0, "Model");
        pick(1); // TC J
        assertEquals(5, Main2Activity.sensorSpecification.getRangeIndex());
        assertTrue(TestApp.texts(data).contains("Model\nTC J"));
        edit(data, 1, "Output min");
        // A lone minus sign is not a number and 3 mA is under the 4 mA floor. Both keep the dialog
        // open with an error and leave minLevel at 4000. The value 5 is then accepted and stored
        // in thousandths of a mA as 5000.
        enter("-");
        assertEquals("Value out of range", ((TextInputLayout) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_input_layout)).getError());
        enter("3");
        assertEquals("Value out of range", ((TextInputLayout) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_input_layout)).getError());
        assertEquals(4000, Main2Activity.sensorSpecification.getMinLevel());
        enter("5");
        assertEquals(5000, Main2Activity.sensorSpecification.getMinLevel());
        edit(data, 1, "Input min");
        // Input min is entered in °C and stored in tenths: -100 becomes -1000.
        enter("-100");
        assertEquals(-1000, Main2Activity.sensorSpecification.getRangeMin());
        assertTrue(TestApp.texts(data).contains("Output min\n5.000\n mA\nOutput max\n20.000\n mA\nInput min\n-100.0"));
    }

    @Test
    public void offsetsInFahrenheitAreDifferencesAndMillivoltsKeepHundredths() throws Exception {
        TestApp.start();
        List<String> lines = Files.readAllLines(file(P100).toPath());
        // records[r] holds "line=value" edits to the template, rows[r] names the offset row edited
        // in round r, and entries[r] holds an out-of-range value, zero and an accepted value.
        String[][] records = {{"17=20", "19=30"}, {"17=10", "15=30"}, {"7=3", "8=13", "11=-1000", "12=10000"}};
        String[] rows = {"Point 1 offset", "Offset", "Offset"};
        String[][] entries = {{"-54.1", "0", "-9"}, {"54.1", "0", "9"}, {"3.01", "0", "1.25"}};
        // -9 °F as a difference is -5 °C, stored in tenths as -50; 9 °F gives 50; 1.25 mV keeps
        // hundredths, 125.
        int[] stored = {-50, 50, 125};
        for (int r = 0; r < 3; r++) {
            for (String e : records[r]) {
                // lines is reused across rounds, so earlier edits stay unless a later round
                // overwrites the same line.
                lines.set(Integer.parseInt(e.split("=")[0]), e.split("=")[1]);
            }
            Files.write(file("off.rnd").toPath(), lines);
            // Rounds 0 and 1 run in Fahrenheit (corf 1), the millivolt round in Celsius.
            ScreensTest.prefs().edit().putInt("corf", r < 2 ? 1 : 0).commit();
            // A new screen per round reads the off.rnd just written.
            Main2Activity screen = TestApp.open("off.rnd").get();
            View data = tab(screen, 2, DataFragment.class);
            edit(data, 2, rows[r]);
            enter(entries[r][0]);
            assertEquals("Value out of range", ((TextInputLayout) ShadowDialog.getLatestDialog()
                    .findViewById(R.id.text_input_layout)).getError());
            enter(entries[r][1]);
            // Zero is accepted in every round; the later assertion then shows that the final value
            // comes from the second edit.
            assertEquals(0, r == 0 ? Main2Activity.sensorSpecification.getPoint1Offset() : Main2Activity.sensorSpecification.getOffset());
            edit(data, 2, rows[r]);
            enter(entries[r][2]);
            assertEquals(stored[r], r == 0 ? Main2Activity.sensorSpecification.getPoint1Offset() : Main2Activity.sensorSpecification.getOffset());
        }
    }

    @Test
    public void outOfRangeIsRedAndBlocksSaveAndSend() throws Exception {
        TestApp.start();
        List<String> lines = Files.readAllLines(file(P100).toPath());
        lines.set(9, "3000");
        Files.write(file("bad.rnd").toPath(), lines);
        Main2Activity screen = TestApp.open("bad.rnd").get();
        View data = tab(screen, 2, DataFragment.class);
        assertEquals(screen.getResources().getColor(R.color.colorPrimary_red),
                ((TextView) edit(data, 1, "Output min").findViewById(R.id.cntView)).getCurrentTextColor());
        NavigationView drawer = screen.findViewById(R.id.menulaterale);
        View send = tab(screen, 1, SendDataFragment.class).findViewById(R.id.floatingSend);
        // Three separate routes to save or send; each must be blocked by the same warning.
        Runnable[] actions = {() -> shadowOf(screen).clickMenuItem(R.id.action_save),
                () -> screen.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_save)),
                () -> send.performClick()};
        for (Runnable action : actions) {
            // Each route starts from tab 1, so the jump to DATA (tab 2) shows in getCurrentItem.
            Main2Activity.viewPager.setCurrentItem(1);
            action.run();
            ShadowLooper.idleMainLooper();
            assertTrue(TestApp.dialogTexts().contains("Some values are out of range"));
            assertEquals(2, Main2Activity.viewPager.getCurrentItem());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The folder holds only its two files plus bad.rnd, proving that no save went through.
        assertEquals(3, file("").list().length);
    }

    @Test
    public void calibrationDialogWhenNoneChosen() {
        TestApp.start();
        Main2Activity screen = TestApp.open(P100).get();
        // checkCalibration 0 means no method is chosen; it is committed before DATA is entered
        // because the check runs on entering that tab.
        screen.getSharedPreferences("BrandSettings", 0).edit().putInt("checkCalibration", 0).commit();
        tab(screen, 2, DataFragment.class);
        assertTrue(TestApp.dialogTexts().contains("No calibration method is chosen"));
        button(DialogAction.POSITIVE);
        assertEquals(Calibration.class.getName(), TestApp.next(screen).getComponent().getClassName());
        // Leaving and re-entering DATA shows the dialog again while the preference is still 0.
        tab(screen, 0, DeviceInfoFragment.class);
        tab(screen, 2, DataFragment.class);
        assertTrue(TestApp.dialogTexts().contains("No calibration method is chosen"));
        button(DialogAction.NEGATIVE);
        // The negative button stores method 1, so the dialog will not show again.
        assertEquals(1, screen.getSharedPreferences("BrandSettings", 0).getInt("checkCalibration", 0));
    }

    @Test
    public void saveWritesAskAndChecksTheName() throws Exception {
        TestApp.start();
        Main2Activity screen = TestApp.open(P100).get();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The name dialog opens filled with the product code.
        assertEquals("ATT1----P10000----", name().getText().toString());
        // The error appears as the text changes, and the positive button then leaves the dialog
        // open.
        name().setText("");
        assertEquals("The name must be 1 to 20 characters long", layout().getError());
        button(DialogAction.POSITIVE);
        // 21 characters, one over the limit.
        name().setText("123456789012345678901");
        assertEquals("The name must be 1 to 20 characters long", layout().getError());
        button(DialogAction.POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The folder still holds only its two original files, so nothing was written.
        assertEquals(2, file("").list().length);
        name().setText("conf1");
        button(DialogAction.POSITIVE);
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());
        List<String> saved = Files.readAllLines(file("conf1.rnd").toPath());
        // The template's 22 lines plus one extra line.
        assertEquals(23, saved.size());
        assertEquals(Files.readAllLines(file(P100).toPath()), saved.subList(0, 22));
        // Setting a personal ID gives the next save different content, so an overwrite can be told
        // from a kept file.
        label(screen, R.id.action_label, "P1");
        NavigationView drawer = screen.findViewById(R.id.menulaterale);
        // Negative runs first, so the file still lacks P1 when the positive round writes it.
        for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            screen.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_save));
            name().setText("conf1");
            button(DialogAction.POSITIVE);
            assertTrue(TestApp.dialogTexts().contains("Overwrite it?"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(which == AlertDialog.BUTTON_POSITIVE, Files.readAllLines(file("conf1.rnd").toPath()).contains("P1"));
        }
    }

    @Test
    public void labelBecomesThePersonalId() {
        TestApp.start();
        Main2Activity screen = TestApp.open(P100).get();
        // The same ID dialog is reached from the toolbar here and from the drawer next; both must
        // update the INFO page.
        label(screen, R.id.action_label, "P1");
        assertTrue(TestApp.texts(page(screen, DeviceInfoFragment.class)).contains("Personal ID:\nP1"));
        label(screen, R.id.label, "P2");
        assertTrue(TestApp.texts(page(screen, DeviceInfoFragment.class)).contains("Personal ID:\nP2"));
    }

    private static File file(String name) {
        // file("") is the folder itself, which the tests list to count files.
        return new File(Environment.getExternalStorageDirectory(), "AT NFC/" + name);
    }

    private static View page(Main2Activity screen, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type, or null when none is
        // attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Taps a tab and returns its page. */
    private static View tab(Main2Activity screen, int index, Class<? extends Fragment> type) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(index).select();
        settle();
        return page(screen, type);
    }

    /** Lets the pager's page scroll run to its end, as the frames drawn on a device do. */
    private static void settle() {
        // The clock moves 1 s first, so the scroll's duration has passed when computeScroll reads
        // it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Main2Activity.viewPager.computeScroll();
        Main2Activity.viewPager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a group of the DATA list and taps the edit button of the row with this label. */
    private static View edit(View data, int group, String label) {
        // Only rows currently laid out as children are searched, so the group is expanded and the
        // looper drained first.
        ExpandableListView list = TestApp.find(data, ExpandableListView.class);
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.txtChild);
            if (name != null && name.getText().toString().equals(label)) {
                row.findViewById(R.id.edit_btn).performClick();
                // The row is returned so the caller can inspect its views, such as the colour of
                // cntView.
                return row;
            }
        }
        // The failure message lists the page's texts to show which labels were present.
        throw new AssertionError("no row " + label + " in\n" + TestApp.texts(data));
    }

    /** Picks a spinner entry in the open row dialog and confirms. */
    private static void pick(int position) {
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).setSelection(position);
        // The dialog closes and applies the choice only on the confirm button, and the looper
        // drain lets the list refresh.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmbtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a value in the open numeric row dialog and confirms. */
    private static void enter(String value) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editContent)).setText(value);
        // An invalid value keeps the dialog open, so the next enter call types into the same
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmbtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void button(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText name() {
        // Looked up in whichever dialog opened last, so it must be called after the name dialog
        // appears.
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_name);
    }

    private static TextInputLayout layout() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.text_input_layout);
    }

    /** Enters a personal ID through the toolbar (action_label) or the drawer (label). */
    private static void label(Main2Activity screen, int item, String id) {
        // action_label goes through the options menu; any other id is looked up in the drawer
        // menu.
        if (item == R.id.action_label) {
            shadowOf(screen).clickMenuItem(item);
        } else {
            screen.onNavigationItemSelected(((NavigationView) screen.findViewById(R.id.menulaterale)).getMenu().findItem(item));
        }
        // Drains pending work so the ID dialog is the latest dialog before name() looks it up.
        settle();
        name().setText(id);
        button(DialogAction.POSITIVE);
    }
}

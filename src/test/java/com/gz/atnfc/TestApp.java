/*
 * Helpers the Robolectric tests share to drive the app through its screens and read what they
 * show. Each step that leaves a screen is read back with next(), the intent the shadow recorded,
 * and passed to Robolectric.buildActivity to build the following screen, so start() and open()
 * chain screens without a launcher. find, texts and dialogTexts walk a view tree depth first to
 * pull out a widget or the shown text.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gz.atnfc.activity.FileExplorer;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.Splash;
import com.gz.atnfc.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the device's NFC, the app's start, reading a screen. */
public final class TestApp {

    private TestApp() {
    }

    /** Gives the device an NFC adapter, on or off; call before any screen starts. */
    public static void nfc(boolean enabled) {
        // NFC hardware is declared first so that getDefaultAdapter on the next line returns an
        // adapter to shadow; the argument only decides whether that adapter reports itself
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /** Starts the app from Splash with NFC on and runs its timer: defaults and default records exist after. */
    public static ActivityController<Splash> start() {
        nfc(true);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Runs the main-looper tasks due within two seconds, so Splash's delayed step must fall
        // inside that window to have run when start() returns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return splash;
    }

    /** The intent the activity started last. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a saved record the way a user does: the file list, then a tap on its name. */
    public static ActivityController<Main2Activity> open(String fileName) {
        // A bare Activity stands in as the caller, so the intent openFileExplorer starts can be
        // read from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openFileExplorer(from);
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, next(from)).setup().get();
        ListView list = find(explorer.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Every item whose title equals fileName is tapped, not only the first; the cast means
            // the list must hold FileEntry items, and getChildAt(i) lines up with position i only
            // while the first row is shown.
            if (fileName.equals(((com.gz.atnfc.calibration.FileEntry) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // next(explorer) takes the intent the tap started, so Main2Activity opens with whatever
        // that intent carries.
        return Robolectric.buildActivity(Main2Activity.class, next(explorer)).setup();
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order search: the root is tested before its children, and children in index order,
        // so the first match in that walk wins; visibility is not checked.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels come out too; empty texts are skipped, so no
        // blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the dialog shown last says, its buttons included. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts: with none shown yet, or that one dismissed, the result is
        // empty even if an older dialog still shows.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }
}

/*
 * Feeds simulated NfcV tags to the home, configuration and writer screens, then checks the screens
 * that follow and the exact blocks left on the tag. FakeTag holds 4-byte blocks, counts writes and
 * can be told to fail. att1 fills one with a readable sensor, and assertWritten recomputes the 16
 * blocks a write of the default record must leave, including its checksum. Reads go through
 * MainActivity or Main2Activity with newIntent. Writes need a record loaded first, because send
 * builds the writer's extras from Main2Activity.sensorSpecification.
 */
package com.gz.atnfc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gz.atnfc.activity.ErrorDevice;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.MainActivity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.activity.SendDataActivity2;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.nfcstub.FakeTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading ATT1 sensor tags (J3, J4, J19) and writing configurations to them (J11, J12). */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * Success text, shown as a dialog by SendDataActivity and as a toast by SendDataActivity2.
     */
    private static final String WRITTEN = "The configuration was written to the sensor.";

    /** 16-bit words, high byte first. */
    private static byte[] w(int... words) {
        // Each int keeps only its low 16 bits, so negatives come out in two's complement: w(4000)
        // gives 0x0F 0xA0 and w(-2000) gives 0xF8 0x30.
        byte[] out = new byte[2 * words.length];
        for (int i = 0; i < words.length; i++) {
            out[2 * i] = (byte) (words[i] >> 8);
            out[2 * i + 1] = (byte) words[i];
        }
        return out;
    }

    /** An ATT1 sensor of range 4 (TC K), levels 4000..20000, range -500..6000, calibration mode 2. */
    private static FakeTag att1(int serial, String name, int productId, String personalId) {
        // The low byte of the first word and the next four bytes form the serial number shown:
        // serial 1 gives 01112233.
        FakeTag tag = new FakeTag(w(0xE000 | serial, 0x1122, 0x3344, 0x5566));
        // The name fills blocks from 0 on, four bytes per block; the product ID is one word in
        // block 5.
        tag.put(0, name.getBytes());
        tag.put(5, w(productId));
        // After the first word, block 0x20 holds the levels 4000..20000 and the input range
        // -500..6000, four blocks in all.
        tag.put(0x20, w(0x0413, 4000, 20000, -500, 6000, 20, 544, 0x1234));
        tag.put(0x24, w(10, 20, 30, 40, 10000, 5, 4000, 20000, -500, 6000));
        tag.put(0x29, w(0, 4000, -1000, 7000, 0, 4000, 0x0102, 0));
        // The personal ID starts at block 0x2D; a write pads it to 20 bytes with zeros, as
        // Arrays.copyOf does in assertWritten.
        tag.put(0x2D, personalId.getBytes());
        return tag;
    }

    private static ActivityController<MainActivity> home() {
        TestApp.next(TestApp.start().get());
        // MainActivity is built after the splash intent was taken off, so TestApp.next on it sees
        // only what a tag started.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the default Pt100 record; a non-empty id is given as personal ID through the toolbar label. */
    private static void load(String id) {
        TestApp.start();
        Main2Activity screen = TestApp.open("ATT1----P10000----.rnd").get();
        // With an empty id the record's own personal ID is kept; for P1 it writes as 20 zero
        // bytes.
        if (!id.isEmpty()) {
            shadowOf(screen).clickMenuItem(R.id.action_label);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TestApp.find(dialog.getWindow().getDecorView(), EditText.class).setText(id);
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    /** The writer screen started with the extras Main2Activity's send puts. */
    private static <T extends Activity> ActivityController<T> send(Class<T> type) {
        Record.Params p = Main2Activity.sensorSpecification;
        // I1 and I2 carry the output levels and T1 and T2 the input range, the same keys
        // assertSend checks.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("I1", p.getMinLevel()).putExtra("I2", p.getMaxLevel())
                .putExtra("T1", p.getRangeMin()).putExtra("T2", p.getRangeMax())).setup();
    }

    private static byte[] mem(FakeTag tag, int block, int count) {
        // Copies count whole blocks starting at block, in order: mem(tag, 0x20, 4) gives the 16
        // bytes of blocks 0x20..0x23.
        byte[] out = new byte[4 * count];
        for (int i = 0; i < out.length; i++) {
            out[i] = tag.blocks[block + i / 4][i % 4];
        }
        return out;
    }

    /** The 16 blocks a write of the default Pt100 record leaves on the tag, with these changes. */
    private static void assertWritten(FakeTag tag, String id, int mode, int gain, int offset) {
        // Expected status: P1's levels and range, the calibration mode times 10 (mode 2 gives 20),
        // then a last word that the checksum overwrites.
        byte[] status = w(0x0001, 4000, 20000, -2000, 8000, mode * 10, 256, 0);
        // Checksum over the first 14 bytes: start at 0xFFFF, XOR in each byte, then shift right
        // eight times, XORing 0xA001 whenever the bit shifted out was set; the result goes into
        // bytes 14 and 15, high byte first.
        int crc = 0xFFFF;
        for (int i = 0; i < 14; i++) {
            crc ^= status[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) == 0 ? crc >> 1 : (crc >> 1) ^ 0xA001;
            }
        }
        status[14] = (byte) (crc >> 8);
        status[15] = (byte) crc;
        assertArrayEquals(status, mem(tag, 0x20, 4));
        // Blocks 0x24..0x28 carry the range, two zero words, gain and offset, then the levels and
        // range again; blocks 0x37..0x38 repeat the range.
        assertArrayEquals(w(-2000, 0, 8000, 0, gain, offset, 4000, 20000, -2000, 8000), mem(tag, 0x24, 5));
        assertArrayEquals(w(-2000, 8000, 0, 0), mem(tag, 0x37, 2));
        assertArrayEquals(Arrays.copyOf(id.getBytes(), 20), mem(tag, 0x2D, 5));
        // Blocks 0x20 to 0x23, 0x24 to 0x28, 0x37 to 0x38 and 0x2D to 0x31 make 4 + 5 + 2 + 5 =
        // 16, so the count allows one write per expected block and no more.
        assertEquals(16, tag.writes);
    }

    /** OK on the dialog shown last opens Main2Activity. */
    private static void assertOkOpensMain2(Activity screen) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Main2Activity.class.getName(), TestApp.next(screen).getComponent().getClassName());
    }

    @Test
    public void readTagOpensItsConfiguration() {
        ActivityController<MainActivity> home = home();
        // The tag arrives as a new intent listing only NfcV; the records read from it are passed
        // on as JSON strings.
        home.newIntent(att1(1, "ATT1-TEMP-SENSOR-001", 1234, "ID42").intent(FakeTag.NFC_V));
        Intent next = TestApp.next(home.get());
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        for (String key : new String[] {"sensorDetails", "sensorSpecification", "sensorCustom"}) {
            assertTrue(key, next.getStringExtra(key).startsWith("{"));
        }
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        String info = TestApp.texts(screen.getWindow().getDecorView());
        assertTrue(info, info.contains("Product Code:\nATT1-TEMP-SENSOR-001\nProduct ID:\n1234\n"
                + "Serial Number:\n01112233\n"));
        assertTrue(info, info.contains("Personal ID:\nID42"));
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ExpandableListView data = TestApp.find(screen.getWindow().getDecorView(), ExpandableListView.class);
        // Input -500 and 6000 show in tenths as -50.0 and 600.0 °C; outputs show in mA with three
        // decimals.
        data.expandGroup(0);
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.texts(data), TestApp.texts(data).contains("Model\nTC K\n"));
        data.expandGroup(1);
        ShadowLooper.idleMainLooper();
        assertTrue(TestApp.texts(data), TestApp.texts(data).contains("Output min\n4.000\n mA\nOutput max\n20.000\n mA\n"
                + "Input min\n-50.0\n °C\nInput max\n600.0\n °C\n"));
    }

    @Test
    public void unreadableForeignAndNonNfcvTagsAreRefused() {
        ActivityController<MainActivity> home = home();
        FakeTag unreadable = att1(2, "ATT1-TEMP-SENSOR-001", 1, "");
        // A set reply flag makes the tag's reads fail, so only a toast follows.
        unreadable.replyFlags = 1;
        home.newIntent(unreadable.intent(FakeTag.NFC_V));
        assertEquals("The tag could not be read", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.next(home.get()));

        // A tag whose name has XTT1 in place of ATT1 is read but refused with the ErrorDevice
        // screen.
        home.newIntent(att1(3, "XTT1-TEMP-SENSOR-001", 1, "").intent(FakeTag.NFC_V));
        Intent next = TestApp.next(home.get());
        assertEquals(ErrorDevice.class.getName(), next.getComponent().getClassName());
        Activity error = Robolectric.buildActivity(ErrorDevice.class, next).setup().get();
        assertTrue(TestApp.texts(error.getWindow().getDecorView())
                .contains("This device is not supported: the tag is not an ATT1 sensor."));

        // NfcA listed before NfcV is refused with a dialog, even though NfcV is present.
        home.newIntent(att1(4, "ATT1-TEMP-SENSOR-001", 1, "").intent(FakeTag.NFC_A, FakeTag.NFC_V));
        assertTrue(TestApp.dialogTexts().contains("This tag technology is not supported."));
        assertNull(TestApp.next(home.get()));

        // A read that fails after the header, and a tag without NfcV, are failed reads on both screens.
        FakeTag lost = att1(5, "ATT1-TEMP-SENSOR-001", 1, "");
        for (ActivityController<? extends Activity> screen : Arrays.asList(home, TestApp.open("ATT1----P10000----.rnd"))) {
            for (Intent intent : Arrays.asList(lost.intent(FakeTag.NFC_V), lost.intent(FakeTag.NFC_A))) {
                // failAfter is set again before every attempt so each read starts from the same
                // failure point, and the toast is reset so a stale one cannot pass.
                lost.failAfter = 1;
                ShadowToast.reset();
                screen.newIntent(intent);
                assertEquals("The tag could not be read", ShadowToast.getTextOfLatestToast());
                assertNull(TestApp.next(screen.get()));
            }
        }
    }

    @Test
    public void tagReadOnTheConfigurationScreenRefreshesInfo() {
        TestApp.start();
        ActivityController<Main2Activity> screen = TestApp.open("ATT1----P10000----.rnd");
        Main2Activity.viewPager.setCurrentItem(2);
        // Android pauses the activity around onNewIntent; Robolectric's newIntent alone does not.
        screen.pause().newIntent(att1(5, "ATT1-OTHER-SENSOR-02", 777, "SECOND").intent(FakeTag.NFC_V)).resume();
        ShadowLooper.idleMainLooper();
        // A tag read on this screen returns the pager to the first tab and refreshes the info
        // fields.
        assertEquals(0, Main2Activity.viewPager.getCurrentItem());
        String info = TestApp.texts(screen.get().getWindow().getDecorView());
        assertTrue(info, info.contains("Product Code:\nATT1-OTHER-SENSOR-02\nProduct ID:\n777\n"
                + "Serial Number:\n05112233\n"));
        assertTrue(info, info.contains("Personal ID:\nSECOND"));
    }

    @Test
    public void sendDataWritesTheConfiguration() throws Exception {
        load("ID42");
        ActivityController<SendDataActivity> send = send(SendDataActivity.class);
        // A tag with no blocks filled, so every checked block has to come from the write.
        FakeTag tag = new FakeTag(w(0xE006, 0, 0, 0));
        send.newIntent(tag.intent(FakeTag.NFC_V));
        // The label set in load is written as the personal ID; mode 2, gain 10000 and offset 0 are
        // the P1 record's own values.
        assertWritten(tag, "ID42", 2, 10000, 0);
        assertTrue(TestApp.dialogTexts().contains(WRITTEN));
        assertOkOpensMain2(send.get());

        // calibration mode 1 with a gain below 1 draws the output line from the low input end:
        // I1 4000, I2 4000 + 0.9 * 16000
        File dir = new File(Environment.getExternalStorageDirectory(), "AT NFC");
        List<String> lines = Files.readAllLines(new File(dir, "ATT1----P10000----.rnd").toPath());
        lines.set(14, "9000");
        lines.set(17, "10");
        Files.write(new File(dir, "low.rnd").toPath(), lines);
        TestApp.open("low.rnd");
        FakeTag low = new FakeTag(w(0xE009, 0, 0, 0));
        send(SendDataActivity.class).newIntent(low.intent(FakeTag.NFC_V));
        // Bytes 2 to 5 of block 0x20 are I1 and I2, the only words checked here.
        assertArrayEquals(w(4000, 18400), Arrays.copyOfRange(mem(low, 0x20, 2), 2, 6));
    }

    @Test
    public void ftmSendWritesTheSameBlocks() throws Exception {
        TestApp.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "AT NFC");
        List<String> lines = Files.readAllLines(new File(dir, "ATT1----P10000----.rnd").toPath());
        lines.set(14, "10500"); // gain
        lines.set(15, "7"); // offset
        lines.set(17, "10"); // calibration mode 1: block 0x26 carries both
        Files.write(new File(dir, "cal.rnd").toPath(), lines);
        TestApp.open("cal.rnd");
        ActivityController<SendDataActivity2> send = send(SendDataActivity2.class);
        FakeTag tag = new FakeTag(w(0xE007, 0, 0, 0));
        send.newIntent(tag.intent(FakeTag.NFC_V));
        // Gain 10500 and offset 7 reach block 0x24 and the mode word becomes 10, while the levels
        // stay 4000..20000.
        assertWritten(tag, "", 1, 10500, 7);
        // This writer reports success with a toast instead of a dialog.
        assertEquals(WRITTEN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedWriteStopsAndShowsTheFailureDialog() {
        load("");
        for (Class<? extends Activity> type : Arrays.asList(SendDataActivity.class, SendDataActivity2.class)) {
            ActivityController<? extends Activity> send = send(type);
            FakeTag tag = new FakeTag(w(0xE008, 0, 0, 0));
            tag.failAfter = 5;
            send.newIntent(tag.intent(FakeTag.NFC_V));
            // With failAfter 5 the writer stops after 5 counted writes instead of 16 and shows the
            // failure dialog; both writer screens behave the same way.
            assertEquals(5, tag.writes);
            assertTrue(TestApp.dialogTexts().contains("Writing to the sensor failed. Try again."));
            assertOkOpensMain2(send.get());
        }
    }

    @Test
    public void writtenConfigurationReadsBackTheSame() {
        load("");
        // The tag starts with other sensor data and the personal ID OLD, so a match on read-back
        // shows that the written fields replaced them.
        FakeTag tag = att1(9, "ATT1-TEMP-SENSOR-001", 1, "OLD");
        send(SendDataActivity.class).newIntent(tag.intent(FakeTag.NFC_V));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.newIntent(tag.intent(FakeTag.NFC_V));
        Gson gson = new Gson();
        // Home reads the tag again; its sensorSpecification JSON is compared with the record that
        // was sent.
        JsonObject read = gson.fromJson(TestApp.next(home.get()).getStringExtra("sensorSpecification"), JsonObject.class);
        JsonObject written = gson.toJsonTree(Main2Activity.sensorSpecification).getAsJsonObject();
        read.remove("crc"); // the tag's CRC, which a record does not hold
        written.remove("crc");
        assertEquals(written, read);
    }
}

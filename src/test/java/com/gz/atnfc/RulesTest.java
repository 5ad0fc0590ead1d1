package com.gz.atnfc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.EditText;

import com.gz.atnfc.activity.CalibrateDo;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.activity.SendDataActivity;
import com.gz.atnfc.calibration.DataItem;
import com.gz.atnfc.calibration.LimitTable;
import com.gz.atnfc.calibration.NfcFileHelper;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.nfcstub.FakeTag;
import com.gz.atnfc.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The rules the jobs rest on: record checks, tag decoding, settings round trips, tag encoding. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Sensor type of each range index (0 RTD, 1 resistance, 2 thermocouple, 3 mV). */
    private static final int[] TYPE = {0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 0, 1, 1};

    private Resources res;

    @Before
    public void setUp() {
        res = RuntimeEnvironment.getApplication().getResources();
        Main2Activity.resources = res;
        Main2Activity.brandPreferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);
        prefs(0, 1);
        Main2Activity.sensorCustom = null;
    }

    private static void prefs(int corf, int cal) {
        Main2Activity.brandPreferences.edit().putInt("corf", corf).putInt("checkCalibration", cal).commit();
    }

    private static Record.Params params(int index, int minLevel, int maxLevel, int rangeMin, int rangeMax) {
        Record.Params p = new Record.Params();
        p.rangeIndex = index;
        p.sensorType = TYPE[index];
        p.minLevel = minLevel;
        p.maxLevel = maxLevel;
        p.rangeMin = rangeMin;
        p.rangeMax = rangeMax;
        p.gain = 10000;
        return p;
    }

    /** checkFormat of the default P10000 record with the given "line=value" edits. */
    private static int check(String... edits) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory() + "/AT NFC/");
        List<String> lines = Files.readAllLines(new File(dir, "ATT1----P10000----.rnd").toPath());
        for (String e : edits) {
            lines.set(Integer.parseInt(e.substring(0, e.indexOf('='))), e.substring(e.indexOf('=') + 1));
        }
        Files.write(new File(dir, "t.rnd").toPath(), lines, StandardCharsets.UTF_8);
        return NfcFileHelper.checkFormat("t.rnd");
    }

    @Test
    public void checkFormatPassesDefaultsAndFailsEachBrokenRule() throws Exception {
        TestApp.start();
        assertEquals(0, NfcFileHelper.checkFormat("ATT1----P10000----.rnd"));
        assertEquals(0, NfcFileHelper.checkFormat("ATT1----TK0000----.rnd"));
        assertEquals(1, NfcFileHelper.checkFormat("none.rnd"));
        for (int i = 0; i < 17; i++) {
            assertEquals("index " + i, 0, check("7=" + TYPE[i], "8=" + i));
        }
        assertEquals(0, check("0=ATT1xxxxxxxxxxxxxxxx", "14=12000", "15=-300", "16=4", "17=10", "1="));
        String[][] broken = {{"0=ATX1"}, {"0=ATT1xxxxxxxxxxxxxxxxx"}, {"1=123456"}, {"2=2"}, {"3=3"},
                {"5=-1"}, {"7=4"}, {"8=17"}, {"8=4"}, {"7=2", "8=3"}, {"9=1234567"}, {"13="},
                {"14=7999"}, {"15=301"}, {"16=5"}, {"17=15"}, {"18=1.5"}, {"3="}};
        for (String[] b : broken) {
            assertEquals(Arrays.toString(b), 2, check(b));
        }
    }

    @Test
    public void decodeIndexPairGivesTypeAndIndex() {
        for (int i = 0; i < 17; i++) {
            assertArrayEquals("byte " + i, new int[]{TYPE[i], i}, NfcFileHelper.decodeIndexPair((byte) i));
        }
        assertArrayEquals(new int[]{0, 0}, NfcFileHelper.decodeIndexPair((byte) 0x11));
        assertArrayEquals(new int[]{0, 0}, NfcFileHelper.decodeIndexPair((byte) 0xFF));
    }

    @Test
    public void decodeBitsSplitsTheModeByte() {
        // burn-out bit 0, filter bits 1-2, cold junction bit 3, wire bits 4-5, fault output bits 6-7
        for (int b = 0; b < 256; b++) {
            int[] expected = {b & 1, (b >> 1) & 3, (b >> 3) & 1, (b >> 4) & 3, (b >> 6) & 3};
            assertArrayEquals("byte " + b, expected,
                    NfcFileHelper.decodeBits(AppUtils.byteToBitCharacters((byte) b)));
        }
    }

    @Test
    public void splitHexRowsAndJoinHexStrings() {
        String[] rows = AppUtils.splitHexRows(new byte[]{0x00, 0x41, 0x54, 0x54, 0x31,
                0x00, (byte) 0xAB, (byte) 0xFF, 0x10, 0x12});
        assertArrayEquals(new String[]{"41545431", "00ABFF10"}, rows);
        assertEquals("ATT1", AppUtils.joinHexStrings(rows, 1));
        assertEquals("ATT1\u0000\u00AB\u00FF\u0010", AppUtils.joinHexStrings(rows, 2));
        assertEquals(0, AppUtils.splitHexRows(new byte[]{0x00, 0x01}).length);
    }

    @Test
    public void parseWordsReadSigned16BitWords() {
        String[] rows = {"0FA04E20", "F8308000", "7FFF0096"};
        assertArrayEquals(new int[]{4000, 20000, -2000, -32768}, NfcFileHelper.parseWords4(rows));
        assertArrayEquals(new int[]{4000, 20000, -2000, -32768, 32767, 150}, NfcFileHelper.parseWords6(rows));
        // status blocks: index and mode skipped, I1, I2, T1, T2, mode word, tabAd, CRC (unsigned)
        assertArrayEquals(new int[]{4000, 20000, -2000, 13400, 20, 544, 0xC123},
                NfcFileHelper.parseRegisters(new String[]{"049D0FA0", "4E20F830", "34580014", "0220C123"}));
        assertEquals(10, NfcFileHelper.parseRegisters(new String[]{"00000000", "00000000", "0000FFEC", "00000000"})[4]);
    }

    @Test
    public void validateParamsFlagsEachLimit() {
        Record.Params p = params(0, 4000, 20000, -2000, 8000);
        p.wire = 2;
        assertArrayEquals(new boolean[5], NfcFileHelper.validateParams(p, res));
        p.wire = 3;
        p.minLevel = 3999;
        p.maxLevel = 20001;
        p.rangeMin = -2001;
        p.rangeMax = 8001;
        assertArrayEquals(new boolean[]{true, true, true, true, true}, NfcFileHelper.validateParams(p, res));
        Record.Params tc = params(4, 4000, 20000, -2000, 13400);
        assertArrayEquals(new boolean[5], NfcFileHelper.validateParams(tc, res));
        tc.rangeMax = 13401;
        assertArrayEquals(new boolean[]{false, false, false, false, true}, NfcFileHelper.validateParams(tc, res));
    }

    @Test
    public void applyModelSettingsSetsDefaultsOfTypeAndModel() {
        String[] types = res.getStringArray(R.array.sensor_type);
        String[] models = res.getStringArray(R.array.sensor_model);
        int[] defaults = {0, 4, 13, 3};
        for (int n = 0; n < 4; n++) {
            Record.Params p = params(16, 1, 2, 3, 4);
            p.wire = p.filter = p.coldJunction = p.faultOut = p.offset = 1;
            assertSame(p, AppUtils.applyModelSettings(p, res, types[n], true));
            assertEquals(defaults[n], p.rangeIndex);
            assertEquals(TYPE[defaults[n]], p.sensorType);
            assertEquals("0 0 0 0 0 4000 20000 10000", p.wire + " " + p.filter + " " + p.coldJunction + " " + p.faultOut
                    + " " + p.offset + " " + p.minLevel + " " + p.maxLevel + " " + p.gain);
            if (n < 2) {
                assertEquals(n == 0 ? "-2000 8000 256" : "-2000 13400 544", p.rangeMin + " " + p.rangeMax + " " + p.tableSize);
            }
        }
        Main2Activity.sensorCustom = new LimitTable();
        Main2Activity.sensorCustom.reset();
        Record.Params p = AppUtils.applyModelSettings(params(0, 1, 2, 3, 4), res, models[12], false);
        assertEquals("12 -1000 7000 2", p.rangeIndex + " " + p.rangeMin + " " + p.rangeMax + " " + p.decimals);
        AppUtils.applyModelSettings(p, res, models[4], false);
        assertEquals("4 0 -2000 13400", p.rangeIndex + " " + p.decimals + " " + p.rangeMin + " " + p.rangeMax);
        AppUtils.applyModelSettings(p, res, "no such model", false);
        assertEquals(4, p.rangeIndex);
    }

    /** The DATA rows as DataFragment builds them from the setting strings. */
    private static ArrayList<ArrayList<DataItem>> rows(String[] s, int cal) {
        ArrayList<ArrayList<DataItem>> rows = new ArrayList<>();
        int[][] at = {{0, 1, 2, 3, 4, 5}, {7, 8, 9, 10}, cal == 1 ? new int[]{11, 12} : new int[]{14, 15, 16, 17}};
        for (int[] row : at) {
            ArrayList<DataItem> items = new ArrayList<>();
            for (int i : row) {
                items.add(new DataItem("", s[i]));
            }
            rows.add(items);
        }
        return rows;
    }

    @Test
    public void settingStringsAndDataToSettingsRoundTripInCelsiusAndFahrenheit() {
        Record.Params p = params(4, 5500, 19000, -1005, 5000);
        p.filter = 2;
        p.coldJunction = 1;
        p.faultOut = 1;
        p.offset = 45;
        p.gain = 12500;
        p.point1 = 105;
        p.point1Offset = 150;
        p.point2 = 4000;
        p.point2Offset = -50;
        Main2Activity.sensorSpecification = p;
        // temperatures convert as such, offsets (s[11], s[15], s[17]) as differences
        String[][] shown = {{"-100.5", "500.0", "4.5", "10.5", "15.0", "400.0", "-5.0"},
                {"-148.9", "932.0", "8.1", "50.9", "27.0", "752.0", "-9.0"}};
        for (int corf = 0; corf < 2; corf++) {
            for (int cal = 1; cal < 3; cal++) {
                prefs(corf, cal);
                String[] s = AppUtils.buildSettingStrings(p, res);
                assertEquals(Arrays.asList(res.getStringArray(R.array.sensor_type)[1],
                        res.getStringArray(R.array.sensor_model)[4], res.getStringArray(R.array.wiresName)[0],
                        res.getStringArray(R.array.filterName)[2], res.getStringArray(R.array.ErrorOut)[1],
                        res.getStringArray(R.array.coldJ)[1], "5.500", "19.000", "1.250"),
                        Arrays.asList(s[0], s[1], s[2], s[3], s[4], s[5], s[7], s[8], s[12]));
                assertEquals(Arrays.asList(shown[corf]), Arrays.asList(s[9], s[10], s[11], s[14], s[15], s[16], s[17]));
                Record.Params q = new Record.Params();
                assertSame(q, AppUtils.applyDataToSettings(q, rows(s, cal), res));
                String back = q.sensorType + " " + q.rangeIndex + " " + q.wire + " " + q.filter + " " + q.coldJunction + " "
                        + q.faultOut + " " + q.minLevel + " " + q.maxLevel + " " + q.rangeMin + " " + q.rangeMax + " ";
                assertEquals("corf " + corf + " cal " + cal, "2 4 0 2 1 1 5500 19000 -1005 5000 " + (cal == 1
                                ? "45 12500 -1005 0 5000 0" : "0 0 105 150 4000 -50"),
                        back + q.offset + " " + q.gain + " " + q.point1 + " " + q.point1Offset + " " + q.point2 + " " + q.point2Offset);
            }
        }
    }

    /** Opens CalibrateDo for p, returns its four fields' texts, enters the values, presses Calibrate. */
    private static Intent calibrate(Record.Params p, String[] shown, String... entered) {
        Main2Activity.sensorSpecification = p;
        CalibrateDo screen = Robolectric.buildActivity(CalibrateDo.class).setup().get();
        int[] ids = {R.id.minIn, R.id.MaxIn, R.id.minOut, R.id.maxOut};
        for (int i = 0; i < 4; i++) {
            EditText field = screen.findViewById(ids[i]);
            assertEquals(shown[i], field.getText().toString());
            field.setText(entered[i]);
        }
        screen.findViewById(R.id.calibrate).performClick();
        return TestApp.next(screen);
    }

    private static String extras(Intent intent) {
        return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getIntExtra("T1", 0)
                + " " + intent.getIntExtra("T2", 0) + " " + intent.getIntExtra("I1", 0) + " " + intent.getIntExtra("I2", 0);
    }

    @Test
    public void calibrateScalesEntriesByModel() {
        prefs(0, 1);
        assertEquals("SendDataActivity -1005 5000 5500 19000", extras(calibrate(params(4, 4000, 20000, -2000, 13400),
                new String[]{"-200.0", "1340.0", "4.000", "20.000"}, "-100.5", "500", "5.5", "19")));
        assertEquals("SendDataActivity -150 125 4000 20000", extras(calibrate(params(13, 4000, 20000, -1000, 10000),
                new String[]{"-10.00", "100.00", "4.000", "20.000"}, "-1.5", "1.25", "4", "20")));
        Record.Params custom = params(12, 4000, 20000, -1000, 7000);
        custom.decimals = 2;
        assertEquals("CheckCustom -550 6025 4000 20000",
                extras(calibrate(custom, new String[]{"-10.00", "70.00", "4.000", "20.000"}, "-5.5", "60.25", "4", "20")));
        custom.decimals = 0;
        assertEquals("CheckCustom -10 71 4000 20000",
                extras(calibrate(custom, new String[]{"-1000.0", "7000.0", "4.000", "20.000"}, "-10", "70.9", "4", "20")));
        assertEquals("SendDataActivity 505 3000 4000 20000", extras(calibrate(params(3, 4000, 20000, 0, 4000),
                new String[]{"0.0", "400.0", "4.000", "20.000"}, "50.5", "300", "4", "20")));
        prefs(1, 1);
        assertEquals("SendDataActivity 370 1000 4000 20000", extras(calibrate(params(4, 4000, 20000, -2000, 13400),
                new String[]{"-328.0", "2444.0", "4.000", "20.000"}, "98.6", "212", "4", "20")));
    }

    /** CRC-16/MODBUS: reflected polynomial 0xA001, preset 0xFFFF, no final XOR. */
    private static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    @Test
    public void writtenStatusBlocksCarryModeByteAndCrc() {
        assertEquals(0x4B37, crc("123456789".getBytes(StandardCharsets.US_ASCII), 9));
        TestApp.nfc(true);
        prefs(0, 1);
        Main2Activity.sensorDetails = new Record.Info();
        Main2Activity.sensorDetails.setPersonalId("");
        int[][] modes = {{2, 1, 1, 2}, {1, 0, 2, 1}, {0, 0, 0, 0}};
        for (int[] m : modes) {
            Record.Params p = params(4, 4000, 20000, -2000, 13400);
            p.filter = m[0];
            p.coldJunction = m[1];
            p.wire = m[2];
            p.faultOut = m[3];
            Main2Activity.sensorSpecification = p;
            FakeTag tag = new FakeTag(new byte[]{(byte) 0xE0, (byte) m[0], 3, 4, 5, 6, 7, 8});
            Robolectric.buildActivity(SendDataActivity.class, new Intent()).setup().newIntent(tag.intent(FakeTag.NFC_V));
            byte[] status = new byte[16];
            for (int i = 0; i < 16; i++) {
                status[i] = tag.blocks[0x20 + i / 4][i % 4];
            }
            assertEquals(4, status[0]);
            assertEquals(Arrays.toString(m), 1 | m[0] << 1 | m[1] << 3 | m[2] << 4 | m[3] << 6, status[1] & 0xFF);
            assertEquals(10, status[11]);
            assertEquals(544, (status[12] & 0xFF) << 8 | status[13] & 0xFF);
            assertEquals(crc(status, 14), (status[14] & 0xFF) << 8 | status[15] & 0xFF);
        }
    }
}

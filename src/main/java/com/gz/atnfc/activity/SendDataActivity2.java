package com.gz.atnfc.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gz.atnfc.R;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.util.AppUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * This class is responsible, in NFC mode, for writing the configuration
 * frames into the EEPROM memory of an NFC-V tag
 */
public class SendDataActivity2 extends AppCompatActivity {

    //attributes
    private double[] x = null;
    /**
     * Shared by every instance. onCreate fills these from calibration(), and header() and the
     * frame builders read them, so they must be set before either runs.
     */
    private static int maxIndex = 0;
    private static int minIndex = 0;
    private static int maxTemperature = 0;
    private static int minTemperature = 0;
    NfcAdapter nfcAdapter = null;

    /**
     * One 7-byte write request per row, in send order. Rebuilt by every onCreate.
     */
    private static byte[][] commandTable;
    private static byte[][] txbuf;
    private static byte[] cal;
    private static byte[][] ranges;
    private static byte[][] points;
    private static byte[][] limits;
    private static byte[][] info;


    /**
     * This method calculates the mode value to be passed to the information frame
     * related to EEPROM
     * @param val : class containing data of the chosen sensor
     * @return : integer that specifies a value to be passed to the EEPROM
     */
    private int modeCode(Record.Params val) {

        // Any filter other than 1 or 2 keeps 0x01 in the low bits.
        int outMode = 0x01;

        // FILTER field
        switch (val.getFilter()) {
            case 1:
                outMode = 0x03;
                break;
            case 2:
                outMode = 0x05;
                break;
        }

        // cold junction flag
        if (val.getColdJunction() == 1) {
            // The cold junction flag takes bit 3, so it never overlaps the filter bits.
            outMode = outMode + 8;
        }

        // WIRE field
        // Coding of the wiring present in the upper bits of the byte
        switch (val.getWire()) {
            case 1:
                // The wire uses bits 4 and 5 and the fault output bits 6 and 7. Because no fields
                // share a bit, the additions act like OR.
                outMode = outMode + 16;
                break;
            case 2:
                outMode = outMode + 32;
                break;
        }

        // FAULT OUTPUT field
        // Coding of errors present in the upper bits of the byte
        switch (val.getFaultOut()) {
            case 1:
                outMode = outMode + 64;
                break;
            case 2:
                outMode = outMode + 128;
                break;
        }
        // Example: filter 1, cold junction on, wire 2, fault output 1 gives 0x03 + 8 + 32 + 64 =
        // 0x6B. The largest result, 0xAD, still fits in one byte.
        return outMode;
    }


    /**
     * This method create a header for information frame
     * @param pref : shared preferences
     * @param val : class containing data of the chosen sensor
     * @return : byte array for the header
     */
    private byte[] header(SharedPreferences pref, Record.Params val) {
        // These 14 bytes must match, byte for byte, what txBuffConf writes to registers 0x20 to
        // 0x23 ahead of the CRC, because the CRC is computed over them. Ints keep only their low
        // 16 bits, high byte first; for example 4000 becomes 0x0F, 0xA0. sensorType must be a
        // valid index into tabAd.
        byte[] hc = {(byte) val.getRangeIndex(),
                (byte) modeCode(val),
                intToBytes(minIndex)[2],
                intToBytes(minIndex)[3],
                intToBytes(maxIndex)[2],
                intToBytes(maxIndex)[3],
                intToBytes(minTemperature)[2],
                intToBytes(minTemperature)[3],
                intToBytes(maxTemperature)[2],
                intToBytes(maxTemperature)[3],
                0x00,
                intToBytes(pref.getInt("checkCalibration", 0) * 10)[3],
                intToBytes(getResources().getIntArray(R.array.tabAd)[val.getRangeIndex()])[2],
                intToBytes(getResources().getIntArray(R.array.tabAd)[val.getRangeIndex()])[3]};
        return hc;
    }

    /**
     * This method calculate the CRC to be appended to the end of the header
     * @param hc : header byte array
     * @return : value of the CRC in a byte array
     */
    private byte[] crc(byte[] hc) {
        int i, j;
        // Initial value 0xFFFF with the reflected polynomial 0xA001, as in CRC-16/MODBUS.
        int crcTemp = 0xFFFF;


        for (i = 0; i < hc.length; i++) {
            crcTemp = crcTemp ^ (hc[i] & 0xff);  //& 0xff is used to convert bytes to unsigned
            for (j = 0; j < 8; j++) {
                int rLSB = crcTemp & 0x01;
                // crcTemp never exceeds 0xFFFF, so it is never negative and >> works as a logical
                // shift.
                crcTemp = crcTemp >> 1;
                if (rLSB > 0) {
                    crcTemp = crcTemp ^ 0xA001;
                }
            }
        }
        // The value sits in bytes [2] (high) and [3] (low), and bytes [0] and [1] are always zero.
        // Callers write [2] first.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(crcTemp);
        byte[] crc = bb.array();

        for (i = 0; i < crc.length; i++) {
            if (crc[i] < 0) {
                crc[i] = (byte) (crc[i] & 0xff);
            }
        }
        return crc;
    }


    /**
     * General method for calculating the four calibration points
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : array of doubles with the values of calibration points
     */
    private double[] calibration(Record.Params val, SharedPreferences pref) {
        double[] x = new double[4]; //Array of doubles containing the calibration points calculated
        int[] sensor = {2, 12, 15};//Sensor types looked up in the list

        int i = 0;
        for (i = 0; i < sensor.length; i++) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == sensor[i]) {
                break;
            }
        }
        // 1 is NFC tagging calibration, 2 is parametrisation outside the sensor, and any other
        // value returns four zeros.
        switch (pref.getInt("checkCalibration", 0)) {
            case 1: //CALIBRATION FOR NFC (TAGGING)
            {
                int Vol = getResources().getIntArray(R.array.rangeMin)[val.getRangeIndex()];
                int Vom = getResources().getIntArray(R.array.rangeMax)[val.getRangeIndex()];
                // If the input span is zero, the double divisions give Infinity or NaN rather than
                // throwing.
                double dVo = val.getMaxLevel() - val.getMinLevel();
                double dVi = val.getRangeMax() - val.getRangeMin();
                double Vt = dVo / dVi;
                double mn = val.getGain();
                // Gain is scaled by 10^4, so 10000 makes mle equal the nominal slope. Example:
                // output 4000..20000 and input 0..1000 give Vt = 16.
                double mle = mn / Math.pow(10.0, 4.0) * Vt;

                if (mle >= Vt) {
                    // With the example above, gain 10000 and offset 10 give base 3840, x[2] = 10
                    // and x[3] = 1010.
                    double base = val.getMinLevel() - (val.getRangeMin() + val.getOffset()) * mle;
                    x[0] = val.getMinLevel();
                    x[1] = val.getMaxLevel();
                    x[2] = (val.getMinLevel() - base) / mle;
                    x[3] = (val.getMaxLevel() - base) / mle;
                    break;
                }
                double offset = val.getMinLevel() - val.getRangeMin() * mle + val.getOffset();
                x[0] = val.getRangeMin() * mle + offset;
                // A computed output outside 4000..20000 falls back to the configured output limit.
                if ((x[0] < 4000) || (x[0] > 20000))
                    x[0] = val.getMinLevel();
                x[1] = mle * val.getRangeMax() + offset;
                if ((x[1] < 4000) || (x[1] > 20000))
                    x[1] = val.getMaxLevel();
                x[2] = val.getRangeMin();
                x[3] = val.getRangeMax();
                break;
            }

            case 2: //THE CALIBRATION ARE SET FOR PARAMETRIZATION OUTSIDE THE SENSOR
                // Leaves the switch and continues into the two-point correction below, as case 1
                // also does.
                break;

            default:   //sensor without any calibration
                return x;
        }

        // Two-point correction based on the points of the selected sensor
        double refSpan = Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint1();
        // Reached only for checkCalibration 1 or 2. Each branch assigns all four entries of x. A
        // zero reference span makes the slope infinite.
        double dVo = val.getMaxLevel() - val.getMinLevel();
        double dVi = val.getRangeMax() - val.getRangeMin();
        double slope = dVo / refSpan;
        // Example: a nominal slope of 16 with a reference span of 800 gives a slope of 20, which
        // takes this branch. This branch keeps the output limits and derives the input points; the
        // else branch keeps the input limits and derives the output points.
        if (slope >= dVo / dVi) {
            double low = Main2Activity.sensorSpecification.getMinLevel();
            double lowShift = Main2Activity.sensorSpecification.getPoint1() - Main2Activity.sensorSpecification.getPoint1Offset();
            double high = Main2Activity.sensorSpecification.getMaxLevel();
            double highShift = Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint2Offset();
            x[0] = val.getMinLevel();
            x[1] = val.getMaxLevel();
            x[2] = (val.getMinLevel() - (low - lowShift * slope)) / slope;
            x[3] = (val.getMaxLevel() - (high - highShift * slope)) / slope;
        } else {
            double low = Main2Activity.sensorSpecification.getPoint1();
            double lowShift = Main2Activity.sensorSpecification.getPoint1() - Main2Activity.sensorSpecification.getPoint1Offset();
            double high = Main2Activity.sensorSpecification.getPoint2();
            double highShift = Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint2Offset();
            x[0] = val.getRangeMin() * slope + (low - lowShift * slope);
            x[1] = slope * val.getRangeMax() + (high - highShift * slope);
            x[2] = val.getRangeMin();
            x[3] = val.getRangeMax();
        }
        return x;
    }


    /**
     * This method add the text of the ID frame to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @return : byte array for the id frame text
     */
    private byte[][] txBuffBuild(byte[] hc, Record.Info val) {
        // getPersonalId() must not return null, because length() is called on it.
        byte[] bytes = new byte[0]; //Empty text when no description is set
        if(val.getPersonalId().length()>0)
            bytes = val.getPersonalId().getBytes(StandardCharsets.UTF_8);
        // Five 4-byte blocks at 0x2D to 0x31 hold at most 20 text bytes. Any bytes beyond 20 are
        // not written.
        byte[][] txBuff = new byte[5][7];
        int i, j;
        // Example: "ABCDEF" (6 bytes) gives diff 1 and rest 2. Block 0x2D gets "ABCD", 0x2E gets
        // "EF" plus two zero bytes, and the rest are all zeros.
        int diff = (bytes.length / 4);
        int rest = (bytes.length % 4);

        for(i = 0; i < 5; i++)
        {
            // ISO 15693 request: flags 0x02 (high data rate, no address), command 0x21 Write
            // Single Block, block number, then exactly one 4-byte block.
            txBuff[i][0] = (byte) 0x02;
            txBuff[i][1] = (byte) 0x21;
            txBuff[i][2] = (byte) (0x2D + i);
            if(i < diff)
                for(j = 0; j < 4; j++)
                    txBuff[i][j + 3] = bytes[(i * 4) + j];
            else if(i == diff && rest != 0)
            {
                for(j = 0; j < rest; j++)
                    txBuff[i][j+3] = bytes[(i * 4) + j];
                if(rest < 4)
                    for(j = 0; j < (4 - rest); j++)
                        txBuff[i][6-j] = 0x00;
            }
            else
                for(j = 0; j < 4; j++)
                    txBuff[i][j + 3] = 0x00;
        }
        return txBuff;
    }


    /**
     * This method add the first part of mode frame register to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : byte array for the the first part of mode frame register
     */
    private byte[][] txBuffConf(byte[] hc, Record.Params val, SharedPreferences pref) {

        // Blocks 0x20 to 0x23 carry the header fields in header() order, followed by its CRC.
        // Change the two together.
        byte[][] txBuff = new byte[4][7];
        int j;

        for(j = 0; j < 4; j++)
        {
            txBuff[j][0] = (byte) 0x02;
            txBuff[j][1] = (byte) 0x21;
            txBuff[j][2] = (byte) (0x20 + j);
            switch(j)
            {
                case 0x00:
                    txBuff[j][3] = intToBytes(val.getRangeIndex())[3];
                    txBuff[j][4] = (byte) modeCode(val);
                    txBuff[j][5] = intToBytes(minIndex)[2];
                    txBuff[j][6] = intToBytes(minIndex)[3];
                    break;
                case 0x01:
                    txBuff[j][3] = intToBytes(maxIndex)[2];
                    txBuff[j][4] = intToBytes(maxIndex)[3];
                    txBuff[j][5] = intToBytes(minTemperature)[2];
                    txBuff[j][6] = intToBytes(minTemperature)[3];
                    break;
                case 0x02:
                    txBuff[j][3] = intToBytes(maxTemperature)[2];
                    txBuff[j][4] = intToBytes(maxTemperature)[3];
                    txBuff[j][5] = 0x00;
                    txBuff[j][6] = intToBytes(pref.getInt("checkCalibration", 0) * 10)[3];
                    break;
                case 0x03:
                    txBuff[j][3] = intToBytes(getResources().getIntArray(R.array.tabAd)[val.getRangeIndex()])[2];
                    txBuff[j][4] = intToBytes(getResources().getIntArray(R.array.tabAd)[val.getRangeIndex()])[3];
                    // The last two bytes hold the CRC of hc, which is valid only while hc mirrors
                    // the 14 bytes above.
                    txBuff[j][5] = crc(hc)[2];
                    txBuff[j][6] = crc(hc)[3];
                    break;
            }
        }
        return txBuff;
    }


    /**
     * This method add the second part of mode frame register to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : byte array for the the second part of mode frame register
     */
    private byte[] txBuffCal(byte[] hc, Record.Params val, SharedPreferences pref) {

        byte[] txBuff = new byte[7];

        // Block 0x26 holds gain and offset only for checkCalibration 1. Otherwise it gets gain
        // 10000 and offset 0.
        if(pref.getInt("checkCalibration", 0) == 1)
        {
            txBuff[0] = (byte) 0x02;
            txBuff[1] = (byte) 0x21;
            txBuff[2] = (byte) (0x26);
            txBuff[3] = intToBytes(val.getGain())[2];
            txBuff[4] = intToBytes(val.getGain())[3];
            txBuff[5] = intToBytes(val.getOffset())[2];
            txBuff[6] = intToBytes(val.getOffset())[3];
        }
        else
        {
            txBuff[0] = (byte) 0x02;
            txBuff[1] = (byte) 0x21;
            txBuff[2] = (byte) (0x26);
            // 10000 (0x27, 0x10) is the neutral gain under the 10^4 scaling in calibration().
            txBuff[3] = intToBytes(10000)[2];
            txBuff[4] = intToBytes(10000)[3];
            txBuff[5] = 0x00;
            txBuff[6] = 0x00;
        }
        return txBuff;
    }


    /**
     * This method read extra input parameters
     * @param i : intent data
     */
    private void valueExtra(Intent i){
        Bundle extras = i.getExtras();

        if(extras != null){
            minIndex = extras.getInt("I1");
            maxIndex = extras.getInt("I2");
            minTemperature = extras.getInt("T1");
            maxTemperature = extras.getInt("T2");
        }
    }

    /**
     * Generic conversion of integers to byte array
     * @param value : input integer value
     * @return : value converted in a 4 bytes array
     */
    private byte[] intToBytes(int value)
    {
        Double d = 0.0;
        // Big-endian, so [2] and [3] are the high and low bytes of the low 16 bits. Example: -10
        // becomes 0xFF, 0xF6.
        byte[] bytes = ByteBuffer.allocate(Integer.SIZE / 8).putInt(value).array();
        for (int i = 0; i < bytes.length; i++)
        {
            if (bytes[i] < 0) {
                bytes[i] = (byte) (bytes[i] & 0xff);
            }
        }
        return bytes;
    }

    /**
     * This method append the value of fifth register of mode frame register
     * to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : byte array for the the fifth register of mode frame register
     */
    private byte[][] txBuffRange(byte[] hc, Record.Params val, SharedPreferences pref) {

        // Frame 0 goes to block j and holds the temperature limits. Frame 1 goes to block next and
        // holds three one-byte range fields plus a zero.
        byte[][] txBuff = new byte[2][7];
        int j = 0;
        int next = 0x2C; //Address of the second register

        txBuff[1][3] = (byte) 0x00;
        txBuff[1][4] = (byte) 0x00;
        txBuff[1][5] = (byte) 0x00;

        // The sensor's own range replaces slot 2, 1 or 0 for types 15, 12 or 2. The other slots
        // come from column 2 of sensorCustom rows 0 to 2, keeping only their low byte.
        switch(val.getRangeIndex())
        {
            case 15:
                j = 0x2B;
                txBuff[1][3] = intToBytes(Main2Activity.sensorCustom.getRow(0)[2])[3];
                txBuff[1][4] = intToBytes(Main2Activity.sensorCustom.getRow(1)[2])[3];
                txBuff[1][5] = intToBytes(val.getDecimals())[3];
                break;

            case 12:
                j = 0x2A;
                txBuff[1][3] = intToBytes(Main2Activity.sensorCustom.getRow(0)[2])[3];
                txBuff[1][4] = intToBytes(val.getDecimals())[3];
                txBuff[1][5] = intToBytes(Main2Activity.sensorCustom.getRow(2)[2])[3];
                break;

            case 2:
                j = 0x29;
                txBuff[1][3] = intToBytes(val.getDecimals())[3];
                txBuff[1][4] = intToBytes(Main2Activity.sensorCustom.getRow(1)[2])[3];
                txBuff[1][5] = intToBytes(Main2Activity.sensorCustom.getRow(2)[2])[3];
                break;

            // Other sensor types use blocks 0x37 and 0x38, and the three range bytes stay zero.
            default :
                next = 0x38;
                j = 0x37;
                break;
        }

        txBuff[0][0] = (byte) 0x02;
        txBuff[0][1] = (byte) 0x21;
        txBuff[0][2] = (byte) (j);
        txBuff[0][3] = intToBytes(minTemperature)[2];
        txBuff[0][4] = intToBytes(minTemperature)[3];
        txBuff[0][5] = intToBytes(maxTemperature)[2];
        txBuff[0][6] = intToBytes(maxTemperature)[3];

        txBuff[1][0] = (byte) 0x02;
        txBuff[1][1] = (byte) 0x21;
        txBuff[1][2] = (byte) (next);
        txBuff[1][6] = (byte) 0x00;

        return txBuff;
    }

    /**
     * This method append the values of first and second calibration point register
     * to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : byte array for the the values of first and second calibration point register
     */
    private byte[][] txBuffPoint(byte[] hc, Record.Params val, SharedPreferences pref) {

        byte[][] txBuff = new byte[2][7];

        // Blocks 0x24 and 0x25 each hold a reference point and its reading, 16 bits apiece.
        txBuff[0][0] = (byte) 0x02;
        txBuff[0][1] = (byte) 0x21;
        txBuff[0][2] = (byte) (0x24);
        txBuff[0][3] = intToBytes(val.getPoint1())[2];
        txBuff[0][4] = intToBytes(val.getPoint1())[3];
        txBuff[0][5] = intToBytes(val.getPoint1Offset())[2];
        txBuff[0][6] = intToBytes(val.getPoint1Offset())[3];

        txBuff[1][0] = (byte) 0x02;
        txBuff[1][1] = (byte) 0x21;
        txBuff[1][2] = (byte) (0x25);
        txBuff[1][3] = intToBytes(val.getPoint2())[2];
        txBuff[1][4] = intToBytes(val.getPoint2())[3];
        txBuff[1][5] = intToBytes(val.getPoint2Offset())[2];
        txBuff[1][6] = intToBytes(val.getPoint2Offset())[3];

        return txBuff;
    }

    /**
     * This method append the values by limit register
     * to the frame to EEPROM also
     * @param hc : header byte array
     * @param val : class containing data of the chosen sensor
     * @param pref : Android preferences
     * @return : byte array for the the values by limit register
     */
    private byte[][] txBuffLimit(byte[] hc, Record.Params val, SharedPreferences pref) {

        byte[][] txBuff = new byte[2][7];

        // Block 0x27 holds the output limits and 0x28 the input limits.
        txBuff[0][0] = (byte) 0x02;
        txBuff[0][1] = (byte) 0x21;
        txBuff[0][2] = (byte) (0x27);
        txBuff[0][3] = intToBytes(val.getMinLevel())[2];
        txBuff[0][4] = intToBytes(val.getMinLevel())[3];
        txBuff[0][5] = intToBytes(val.getMaxLevel())[2];
        txBuff[0][6] = intToBytes(val.getMaxLevel())[3];

        txBuff[1][0] = (byte) 0x02;
        txBuff[1][1] = (byte) 0x21;
        txBuff[1][2] = (byte) (0x28);
        txBuff[1][3] = intToBytes(val.getRangeMin())[2];
        txBuff[1][4] = intToBytes(val.getRangeMin())[3];
        txBuff[1][5] = intToBytes(val.getRangeMax())[2];
        txBuff[1][6] = intToBytes(val.getRangeMax())[3];

        return txBuff;
    }

    /**
     * This method, when called, disables tag recognition
     */
    private void interruptFgd() {
        // Paired with readyFgd(): dispatch is enabled in onResume and disabled in onPause.
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * This method, when called, enables tag recognition
     */
    private void readyFgd() {
        // SINGLE_TOP delivers the tag intent to onNewIntent of this instance instead of starting a
        // new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SendDataActivity2.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter[] intentFilter = new IntentFilter[]{};

        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_data2);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        SharedPreferences pref = getSharedPreferences("BrandSettings", 0);

        AppUtils.applyThemeToActionBar(pref, this, getSupportActionBar(),
                0, getResources(), false);

        setTitle(getResources().getString(R.string.sendData));


        // calibration() runs after this and the values from it replace the ones read here.
        valueExtra(getIntent());

        x = calibration(Main2Activity.sensorSpecification, pref);
        // Doubles are truncated toward zero. These must be set before header() and the frame
        // builders, which read them.
        minIndex = (int) x[0];
        maxIndex = (int) x[1];
        minTemperature = (int) x[2];
        maxTemperature = (int) x[3];

        byte[] hc = header(pref, Main2Activity.sensorSpecification);

        txbuf = txBuffConf(hc, Main2Activity.sensorSpecification, pref);
        cal = txBuffCal(hc, Main2Activity.sensorSpecification,pref);
        ranges = txBuffRange(hc, Main2Activity.sensorSpecification, pref);
        points = txBuffPoint(hc, Main2Activity.sensorSpecification, pref);
        limits = txBuffLimit(hc, Main2Activity.sensorSpecification, pref);
        info = txBuffBuild(hc, Main2Activity.sensorDetails);

        // Only rows 0 to 15 are filled. Block order here is 0x20 to 0x23, 0x26, range pair, 0x24
        // to 0x25, 0x27 to 0x28, then 0x2D to 0x31.
        commandTable = new byte[21][7];
        int i;
        for( i = 0; i < 4; i++)
            commandTable[i] = txbuf[i];

        commandTable[4] = cal;
        commandTable[5] = ranges[0];
        commandTable[6] = ranges[1];
        commandTable[7] = points[0];
        commandTable[8] = points[1];
        commandTable[9] = limits[0];
        commandTable[10] = limits[1];

        for(i = 0; i < 5; i++)
            commandTable[i + 11] = info[i];

    }



    @Override
    public void onNewIntent(Intent intent)
    {
        boolean errorFound = false;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag != null)
        {
            // The bound of 16 must equal the number of filled rows in commandTable.
            int ctrlWr = 0;
            //Writing commands to the EEPROM
            while(!errorFound && ctrlWr < 16)
            {
                try
                {
                    // A connection is opened again for every block.
                    NfcV nfcV = NfcV.get(tag);
                    nfcV.close();
                    nfcV.connect();
                    // A block counts as written once transceive returns, whatever the response
                    // bytes say. Only an IOException stops the sequence.
                    nfcV.transceive(commandTable[ctrlWr]);
                    ctrlWr++;
                }
                catch (IOException ioe)
                {
                    // On confirm, the dialog opens Main2Activity.
                    new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.warning))
                            .setDescription(getResources().getString(R.string.wrt_error))
                            .setIcon(Integer.valueOf(R.drawable.ic_thumb_down_black_24dp))
                            .setPositiveText(R.string.confirm)
                            .withDarkerOverlay(Boolean.valueOf(false))
                            .setHeaderColor(R.color.colorPrimary_red)
                            .withDialogAnimation(Boolean.valueOf(true))
                            .withDivider(Boolean.valueOf(true))
                            .withIconAnimation(Boolean.valueOf(false))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    Intent i = new Intent(SendDataActivity2.this,  Main2Activity.class);
                                    SendDataActivity2.this.startActivity(i);
                                }
                            })
                            .show();
                    // Stops at the first failed block, and blocks already written stay on the tag.
                    errorFound = true;
                }
            }
            // Closes the connection left open by the last or the failed block.
            try {
                NfcV.get(tag).close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(!errorFound)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.success_write), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // An intent without a tag returns to Main2Activity.
            startActivity(new Intent(this, Main2Activity.class));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if(id == android.R.id.home) {
            // Starts Main2Activity explicitly and still passes the item to super.
            Intent main = new Intent(this, Main2Activity.class);
            startActivity(main);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        interruptFgd();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        readyFgd();
    }
}

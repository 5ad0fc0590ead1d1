package com.gz.atnfc.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.gz.atnfc.R;
import com.gz.atnfc.calibration.Record;
import com.gz.atnfc.util.AppUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes sensor parameters to the HF tag
 */
public class SendDataActivity extends AppCompatActivity {


    /**
     * Command is aimed at memory writing operation
     */
    private static final byte WRITE_SINGLE_BLOCK_COMMAND = (byte) 0x21;

    /**
     * Sensor memory address where the tag memory map starts
     */
    private static final byte FIRST_BLOCK = (byte) 0x20;

    /**
     * Sensor memory address where the user text message starts
     */
    private static final byte FIRST_BLOCK_TEXT = (byte) 0x2D;

    /**
     * Start characters of the command stream
     */
    private static final byte ISO15693_CMD = (byte) 0x02;


    /**
     * Calibration point I1
     */
    private static int paramI1;

    /**
     * Calibration point I2
     */
    private static int paramI2;

    /**
     * Calibration point T1
     */
    private static int paramT1;

    /**
     * Calibration point T2
     */
    private static int paramT2;

    /**
     * Block holding the gain and offset
     */
    private static byte[] calibrationCommand;

    /**
     * Defines mode of operation
     */
    private static byte[][] modeBlocks;

    /**
     * Blocks holding the two calibration points and their offsets
     */
    private static byte[][] positionBlocks;

    /**
     * Blocks holding the level and range limits
     */
    private static byte[][] limitBlocks;

    /**
     * Defines the contents of the blocks responsible for user message
     */
    private static byte[][] textBlocks;

    /**
     * Full sequence of blocks written to the tag
     */
    private static byte[][] allCommands;




    /**
     * Defines the contents of the blocks used to configure the internal registers of the sensor
     */
    private static byte[][] blockCommands;

    NfcAdapter nfcAdapter;

    /**
     * Computed calibration points (I1, I2, T1, T2)
     */
    private double[] calibrationValues;

    /**
     * Packs filter, cold junction, wiring and fault output settings into the mode byte
     */
    private int buildModeFlags(Record.Params paramsModeFlags) {

        // The fields are added rather than OR-ed, which works because they never overlap: bits 0–2
        // hold the filter (1, 3 or 5), bit 3 the cold junction, bits 4–5 the wire and bits 6–7 the
        // fault output. Example: filter 2, cold junction 1, wire 1 and fault output 2 give 5 + 8 +
        // 16 + 128 = 157 (0x9D). The largest possible result, 173, still fits the one byte it is
        // cast to. Unlisted wire or fault output values add nothing; an unlisted filter gives 1.
        int modeFlags;

        switch (paramsModeFlags.getFilter()) {
            case 1:
                modeFlags = 3;
                break;
            case 2:
                modeFlags = 5;
                break;
            default:
                modeFlags = 1;
        }

        if (paramsModeFlags.getColdJunction() == 1) modeFlags += 8;

        switch (paramsModeFlags.getWire()) {
            case 1:
                modeFlags += 16;
                break;
            case 2:
                modeFlags += 32;
                break;
        }

        switch (paramsModeFlags.getFaultOut()) {
            case 1:
                modeFlags += 64;
                break;
            case 2:
                modeFlags += 128;
                break;
        }
        return modeFlags;
    }

    /**
     * Builds the header record over which the CRC of the status blocks is computed
     */
    private byte[] buildHeaderBlock(SharedPreferences preferences, Record.Params paramsHeader) {

        // These 14 bytes must match, in the same order, data bytes 3–6 of status blocks 0x20–0x22
        // and the first two data bytes of block 0x23. The CRC written into block 0x23 is computed
        // over this array, so if either layout changes the other must follow. It reads
        // paramI1..paramT2, so it must run after onCreate has assigned them.
        return new byte[]{
                (byte) paramsHeader.getRangeIndex(),
                (byte) buildModeFlags(paramsHeader),
                intToBytes4(paramI1)[2],
                intToBytes4(paramI1)[3],
                intToBytes4(paramI2)[2],
                intToBytes4(paramI2)[3],
                intToBytes4(paramT1)[2],
                intToBytes4(paramT1)[3],
                intToBytes4(paramT2)[2],
                intToBytes4(paramT2)[3],
                0,
                intToBytes4(preferences.getInt("checkCalibration", 0) * 10)[3],
                intToBytes4(getResources().getIntArray(R.array.tabAd)[paramsHeader.getRangeIndex()])[2],
                intToBytes4(getResources().getIntArray(R.array.tabAd)[paramsHeader.getRangeIndex()])[3]};
    }


    /**
     * Converts a 32 bit integer to an array of 4 bytes (MSB first)
     */
    private byte[] intToBytes4(int val) {
        // ByteBuffer writes big-endian, so 0x1234 becomes {0x00, 0x00, 0x12, 0x34}. Callers keep
        // only bytes 2 and 3, which are the low 16 bits: 70000 (0x11170) is written as 0x11 0x70,
        // and -1 as 0xFF 0xFF.
        Double doublevalue;
        byte[] Bytes = new byte[4];
        ByteBuffer bb = ByteBuffer.allocate(Bytes.length);
        doublevalue = 0.0;
        bb.putInt(val);
        Bytes = bb.array();

        for (int ix = 0; ix < Bytes.length; ix++) {

            if (Bytes[ix] < 0) {

                Bytes[ix] = (byte) (Bytes[ix] & (0xFF));
            }
        }

        return Bytes;
    }

    /**
     * @param record_header   Unused
     * @param paramsModeblock Sensor parameters, values are retrieved from it when building commands
     * @param preferences     Unused
     * @return Sequence of command blocks to be transmitted to the tag
     */
    private byte[][] buildModeBlocks(byte[] record_header, Record.Params paramsModeblock, SharedPreferences preferences) {

        byte[][] commands = new byte[2][7]; //4 bytes header & 3 bytes data

        commands[1][3] = (byte) 0x00; //fixed at this time
        commands[1][4] = (byte) 0x00; //fixed at this time
        commands[1][5] = (byte) 0x00; //fixed at this time

        int register1 = 0;
        int register2 = 0;

        //Determine the address of intermediate and end registers
        switch (paramsModeblock.getRangeIndex()) {

            // Cases 15, 12 and 2 each put the decimals' low byte in a different data position. The
            // other two positions are filled from column 2 of sensorCustom rows, low byte only. Any
            // other range index uses blocks 0x37/0x38 and leaves the second block's data all zero.
            case 15:
                register1 = 0x2B;
                register2 = 0x2C;

                commands[1][3] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(0)[2])[3];
                commands[1][4] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(1)[2])[3];
                commands[1][5] = (byte) intToBytes4(paramsModeblock.getDecimals())[3];
                break;
            case 12:
                register1 = 0x2A;
                register2 = 0x2C;

                commands[1][3] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(0)[2])[3];
                commands[1][4] = (byte) intToBytes4(paramsModeblock.getDecimals())[3];
                commands[1][5] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(2)[2])[3];
                break;

            case 2:
                register1 = 0x29;
                register2 = 0x2C;

                commands[1][3] = (byte) intToBytes4(paramsModeblock.getDecimals())[3];
                commands[1][4] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(1)[2])[3];
                commands[1][5] = (byte) intToBytes4(Main2Activity.sensorCustom.getRow(2)[2])[3];
                break;


            default: // all other sensors

                register1 = 0x37;
                register2 = 0x38;

                break;
        }

        commands[0][0] = ISO15693_CMD;
        commands[0][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[0][2] = (byte) register1;
        commands[0][3] = (byte) intToBytes4(paramT1)[2];
        commands[0][4] = (byte) intToBytes4(paramT1)[3];
        commands[0][5] = (byte) intToBytes4(paramT2)[2];
        commands[0][6] = (byte) intToBytes4(paramT2)[3];

        commands[1][0] = ISO15693_CMD;
        commands[1][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[1][2] = (byte) register2; //Rd registers
        commands[1][6] = (byte) 0x00;

        return commands;
    }

    /**
     * @param record_header     Unused
     * @param paramsLimitBlocks Sensor parameters, values are retrieved from it when building commands
     * @param preferences       Unused
     * @return Sequence of commands to be transmitted to the tag
     */
    private byte[][] buildLimitBlocks(byte[] record_header, Record.Params paramsLimitBlocks, SharedPreferences preferences) {

        byte[][] commands = new byte[2][7]; //4 bytes header & 3 bytes data

        commands[0][0] = ISO15693_CMD;
        commands[0][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[0][2] = (byte) 0x27;
        commands[0][3] = (byte) intToBytes4(paramsLimitBlocks.getMinLevel())[2];
        commands[0][4] = (byte) intToBytes4(paramsLimitBlocks.getMinLevel())[3];
        commands[0][5] = (byte) intToBytes4(paramsLimitBlocks.getMaxLevel())[2];
        commands[0][6] = (byte) intToBytes4(paramsLimitBlocks.getMaxLevel())[3];

        commands[1][0] = ISO15693_CMD;
        commands[1][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[1][2] = (byte) 0x28;
        commands[1][3] = (byte) intToBytes4(paramsLimitBlocks.getRangeMin())[2];
        commands[1][4] = (byte) intToBytes4(paramsLimitBlocks.getRangeMin())[3];
        commands[1][5] = (byte) intToBytes4(paramsLimitBlocks.getRangeMax())[2];
        commands[1][6] = (byte) intToBytes4(paramsLimitBlocks.getRangeMax())[3];

        return commands;
    }

    /**
     * @param record_header        Unused
     * @param paramsPositionBlocks Sensor parameters, values are retrieved from it when building commands
     * @param preferences          Unused
     * @return Sequence of commands to be transmitted to the tag
     */
    private byte[][] buildPositionBlocks(byte[] record_header, Record.Params paramsPositionBlocks, SharedPreferences preferences) {

        byte[][] commands = new byte[2][7]; //4 bytes header & 3 bytes data

        commands[0][0] = ISO15693_CMD;
        commands[0][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[0][2] = (byte) 0x24;
        commands[0][3] = (byte) intToBytes4(paramsPositionBlocks.getPoint1())[2];
        commands[0][4] = (byte) intToBytes4(paramsPositionBlocks.getPoint1())[3];
        commands[0][5] = (byte) intToBytes4(paramsPositionBlocks.getPoint1Offset())[2];
        commands[0][6] = (byte) intToBytes4(paramsPositionBlocks.getPoint1Offset())[3];

        commands[1][0] = ISO15693_CMD;
        commands[1][1] = WRITE_SINGLE_BLOCK_COMMAND;
        commands[1][2] = (byte) 0x25;
        commands[1][3] = (byte) intToBytes4(paramsPositionBlocks.getPoint2())[2];
        commands[1][4] = (byte) intToBytes4(paramsPositionBlocks.getPoint2())[3];
        commands[1][5] = (byte) intToBytes4(paramsPositionBlocks.getPoint2Offset())[2];
        commands[1][6] = (byte) intToBytes4(paramsPositionBlocks.getPoint2Offset())[3];

        return commands;
    }

    /**
     * @param hex_text       Unused
     * @param infoTextBlocks Source of the user text, written into up to 5 blocks of 4 bytes
     * @return Sequence of commands to be transmitted to the tag
     */
    private byte[][] buildTextBlocks(byte[] hex_text, Record.Info infoTextBlocks) {

        byte[] arrayStringToBytes = new byte[0];
        int fullBlocks;
        int lastBlock;

        if ((infoTextBlocks.getPersonalId()).length() > 0) {
            arrayStringToBytes = infoTextBlocks.getPersonalId().getBytes(StandardCharsets.UTF_8);
        }

        // Up to 20 UTF-8 bytes go into blocks 0x2D–0x31, and unused bytes are zero. Longer text is
        // cut after 20 bytes, possibly inside a multi-byte character. Example: 6 bytes fill block
        // 0x2D, put 2 bytes plus 2 zeros into 0x2E and leave 0x2F–0x31 zero. An empty string
        // writes five zero blocks.
        byte[][] commands = new byte[5][7]; //4 bytes header & 3 bytes data

        fullBlocks = arrayStringToBytes.length / 4;
        lastBlock = arrayStringToBytes.length % 4;

        for (int i = 0; i < 5; i++) {

            commands[i][0] = ISO15693_CMD;
            commands[i][1] = WRITE_SINGLE_BLOCK_COMMAND;
            commands[i][2] = (byte) (FIRST_BLOCK_TEXT + i);

            if (i < fullBlocks) {
                for (int j = 0; j < 4; j++) commands[i][3 + j] = arrayStringToBytes[j + (i * 4)];
            } else if (i == fullBlocks && lastBlock != 0) {
                for (int j = 0; j < lastBlock; j++)
                    commands[i][3 + j] = arrayStringToBytes[j + (i * 4)];

                if (lastBlock < 4) {
                    for (int j = 0; j < 4 - lastBlock; j++)
                        commands[i][6 - j] = (byte) 0x00;  //byte buffer is by default filled with nulls, filling unused bytes with 0x00
                }
            } else {
                for (int j = 0; j < 4; j++)
                    commands[i][3 + j] = (byte) 0x00;  //byte buffer is by default filled with nulls, filling unused bytes with 0x00
            }
        }
        return commands;
    }

    /**
     * @param record_header      Header record over which the CRC is computed
     * @param paramsStatusBlocks Sensor parameters, values are retrieved from it when building commands
     * @param preferences        Calibration mode is retrieved from it
     * @return Sequence of commands to be transmitted to the tag
     */
    private byte[][] buildStatusBlocks(byte[] record_header, Record.Params paramsStatusBlocks, SharedPreferences preferences) {

        // Every command is 7 bytes. Byte 0 is ISO15693_CMD, byte 1 the write command, byte 2 the
        // block address and bytes 3–6 the four data bytes of that block. Status blocks go to
        // 0x20–0x23.
        byte[][] commands = new byte[4][7]; //4 bytes header & 3 bytes data

        for (int i = 0; i < 4; i++) {

            commands[i][0] = ISO15693_CMD;
            commands[i][1] = WRITE_SINGLE_BLOCK_COMMAND;
            commands[i][2] = (byte) (FIRST_BLOCK + i);

            switch (i) {

                case 0:
                    //Range index, mode, I points

                    commands[i][3] = (byte) intToBytes4(paramsStatusBlocks.getRangeIndex())[3];
                    commands[i][4] = (byte) buildModeFlags(paramsStatusBlocks);
                    commands[i][5] = (byte) intToBytes4(paramI1)[2];
                    commands[i][6] = (byte) intToBytes4(paramI1)[3];
                    break;

                case 1:
                    //I2, T1

                    commands[i][3] = intToBytes4(paramI2)[2];
                    commands[i][4] = intToBytes4(paramI2)[3];
                    commands[i][5] = intToBytes4(paramT1)[2];
                    commands[i][6] = intToBytes4(paramT1)[3];

                    break;

                case 2:
                    //T2, reserved byte, calibration mode

                    commands[i][3] = intToBytes4(paramT2)[2];
                    commands[i][4] = intToBytes4(paramT2)[3];
                    commands[i][5] = (byte) 0x00; //fixed at this time
                    // Calibration mode 1 writes 10 and mode 2 writes 20; only the low byte of mode
                    // × 10 is kept.
                    commands[i][6] = (byte) (intToBytes4(10 * preferences.getInt("checkCalibration", 0))[3]);
                    break;

                case 3:
                    //tabAd value, CRC msb, CRC lsb
                    commands[i][3] = intToBytes4(getResources().getIntArray(R.array.tabAd)[paramsStatusBlocks.getRangeIndex()])[2];
                    commands[i][4] = intToBytes4(getResources().getIntArray(R.array.tabAd)[paramsStatusBlocks.getRangeIndex()])[3];
                    // This is the CRC over record_header, written MSB first. It is valid only
                    // while record_header mirrors the data bytes written above.
                    commands[i][5] = computeCrc16(record_header)[2];
                    commands[i][6] = computeCrc16(record_header)[3];
                    break;
            }

        }
        return commands;
    }

    /**
     * @param crcData Data array on which CRC shall be calculated
     * @return 16bits CRC encoded MSB first on 4 bytes in an array
     */
    private byte[] computeCrc16(byte[] crcData) {

        // The loop is the reflected CRC-16 with polynomial 0xA001, preset 0xFFFF and no final XOR,
        // the parameters known as CRC-16/MODBUS. The register never exceeds 16 bits, so bytes 0
        // and 1 of the result are always zero and callers read byte 2 as MSB and byte 3 as LSB.
        int crc16 = 0xFFFF; //initial preset
        boolean carry;
        byte[] bCRC = new byte[4];

        final int POLYNOM = 0xA001;

        for (int i = 0; i < crcData.length; i++) {

            int b = (int) crcData[i];
            b = b & 0xFF; //just to cut potential signed flag which went in

            crc16 ^= b;

            for (int m = 0; m < 8; m++) {
                carry = ((crc16 & 1) > 0);
                crc16 >>= 1;
                if (carry) {
                    crc16 ^= POLYNOM;
                }
            }
        }

        ByteBuffer b = ByteBuffer.allocate(4);
        b.putInt(crc16);
        bCRC = b.array(); //MSB first

        for (int l = 0; l < bCRC.length; l++)
            if (bCRC[l] < 0) bCRC[l] = (byte) (bCRC[l] & 0xFF);

        return bCRC;
    }

    /**
     * @param record_header            Unused
     * @param paramsCalibrationCommand Sensor parameters, values are retrieved from it when building commands
     * @param preferences              Calibration mode is retrieved from it
     * @return Sequence of commands to be transmitted to the tag
     */
    private byte[] buildCalibrationCommand(byte[] record_header, Record.Params paramsCalibrationCommand, SharedPreferences preferences) {

        byte[] command = new byte[7]; //4 bytes header & 3 bytes data

        if (preferences.getInt("checkCalibration", 0) == 1) {

            command[0] = ISO15693_CMD;
            command[1] = WRITE_SINGLE_BLOCK_COMMAND;
            command[2] = (byte) 0x26; //memory word
            // Like the offset, the gain's low 16 bits alone are written.
            command[3] = intToBytes4(paramsCalibrationCommand.getGain())[2];
            command[4] = intToBytes4(paramsCalibrationCommand.getGain())[3];
            command[5] = intToBytes4(paramsCalibrationCommand.getOffset())[2];
            command[6] = intToBytes4(paramsCalibrationCommand.getOffset())[3];

        } else {

            // 10000 is 0x2710, so block 0x26 gets 0x27 0x10 0x00 0x00 whenever the calibration
            // mode is not 1.
            final int TAG_NUMBER = 10000;

            command[0] = ISO15693_CMD;
            command[1] = WRITE_SINGLE_BLOCK_COMMAND;
            command[2] = (byte) 0x26; //memory word
            command[3] = intToBytes4(TAG_NUMBER)[2];
            command[4] = intToBytes4(TAG_NUMBER)[3];
            command[5] = 0x00;
            command[6] = 0x00;
        }

        return command;
    }

    /**
     * @param intent Carries the calibration points I1, I2, T1, T2
     */
    private void readExtras(Intent intent) {

        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            // Absent keys read as 0. onCreate replaces these values with the computed calibration
            // points right after this call.
            paramI1 = bundle.getInt("I1");
            paramI2 = bundle.getInt("I2");
            paramT1 = bundle.getInt("T1");
            paramT2 = bundle.getInt("T2");
        }
    }

    /**
     * Computes the four calibration points for the calibration mode stored in the preferences.
     *
     * @param paramsCalibrationPoints Sensor parameters, values are retrieved from it when building commands
     * @param preferences             Calibration mode is retrieved from it
     * @return Four calibration values (I1, I2, T1, T2)
     */
    private double[] computeCalibrationPoints(Record.Params paramsCalibrationPoints, SharedPreferences preferences) {

        double a1, a2, b1, b2;
        double[] result = new double[4];

        int[] brand = new int[]{2, 3, 12, 15, 16};

        for (int i = 0; i < brand.length; i++) {
            if (Main2Activity.sensorSpecification.getRangeIndex() == brand[i]) {
                break;
            }
        }

        // Only modes 1 and 2 fill the result; any other stored mode returns four zeros.
        switch (preferences.getInt("checkCalibration", 0)) {

            case 1:

                int rangeMinValue = getResources().getIntArray(R.array.rangeMin)[paramsCalibrationPoints.getRangeIndex()];
                int rangeMaxValue = getResources().getIntArray(R.array.rangeMax)[paramsCalibrationPoints.getRangeIndex()];

                b2 = paramsCalibrationPoints.getRangeMax();
                b1 = paramsCalibrationPoints.getRangeMin();
                a2 = paramsCalibrationPoints.getMaxLevel();
                a1 = paramsCalibrationPoints.getMinLevel();

                // y is the level span per unit of range. Because divisor = getGain() / 10000 × y,
                // the first branch below is taken exactly when getGain() is at least 10000,
                // as long as y is positive. Example: levels 4000–20000 over range 0–100 give y =
                // 160, and a stored gain of 12000 gives 192. Equal rangeMin and rangeMax make y
                // infinite or NaN rather than throwing.
                double y = (a2 - a1) / (b2 - b1);

                //Gain is stored scaled by 10 000
                final int GAIN_FACTOR = 10_000;

                double divisor = paramsCalibrationPoints.getGain() / (double) GAIN_FACTOR * y;

                if (divisor >= y) {

                    a1 = paramsCalibrationPoints.getMinLevel() - (divisor * (paramsCalibrationPoints.getRangeMin() - paramsCalibrationPoints.getOffset()));

                    result[0] = paramsCalibrationPoints.getMinLevel();
                    result[1] = paramsCalibrationPoints.getMaxLevel();

                    result[2] = (paramsCalibrationPoints.getMinLevel() - a1) / divisor;
                    result[3] = (paramsCalibrationPoints.getMaxLevel() - a1) / divisor;

                } else {

                    a2 = paramsCalibrationPoints.getMinLevel() - (paramsCalibrationPoints.getRangeMin() * divisor) - paramsCalibrationPoints.getOffset();
                    a1 = a2 + (divisor * paramsCalibrationPoints.getRangeMin());

                    // Computed points outside 4000–20000 fall back to the configured level limits.
                    if (a1 < 4_000 || a1 > 20_000)
                        a1 = paramsCalibrationPoints.getMinLevel();

                    a2 = a2 + (divisor * paramsCalibrationPoints.getRangeMax());

                    if (a2 < 4_000 || a2 > 20_000)
                        a2 = paramsCalibrationPoints.getMaxLevel();

                    result[0] = a1;
                    result[1] = a2;

                    result[2] = paramsCalibrationPoints.getRangeMin();
                    result[3] = paramsCalibrationPoints.getRangeMax();
                }
                break;

            case 2:

                //slope of the level span over the span between the two calibration points
                b1 = paramsCalibrationPoints.getMaxLevel() - paramsCalibrationPoints.getMinLevel();
                b2 = paramsCalibrationPoints.getRangeMax() - paramsCalibrationPoints.getRangeMin();
                // When called from onCreate, the params object and
                // Main2Activity.sensorSpecification are the same object. P divides by point 2 −
                // point 1, so equal values make it infinite or NaN.
                double P = b1 / (Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint1());

                if (P >= b1 / b2) {

                    a1 = Main2Activity.sensorSpecification.getMinLevel() - ((Main2Activity.sensorSpecification.getPoint1() - Main2Activity.sensorSpecification.getPoint1Offset()) * P);
                    a2 = Main2Activity.sensorSpecification.getMaxLevel() - ((Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint2Offset()) * P);

                    result[0] = paramsCalibrationPoints.getMinLevel();
                    result[1] = paramsCalibrationPoints.getMaxLevel();

                    result[2] = (paramsCalibrationPoints.getMinLevel() - a1) / P;
                    result[3] = (paramsCalibrationPoints.getMaxLevel() - a2) / P;

                } else {

                    a1 = Main2Activity.sensorSpecification.getMinLevel() - ((Main2Activity.sensorSpecification.getPoint1() - Main2Activity.sensorSpecification.getPoint1Offset()) * P);
                    a2 = Main2Activity.sensorSpecification.getMaxLevel() - ((Main2Activity.sensorSpecification.getPoint2() - Main2Activity.sensorSpecification.getPoint2Offset()) * P);

                    result[0] = paramsCalibrationPoints.getRangeMin() * P + a1;
                    result[1] = P * paramsCalibrationPoints.getRangeMax() + a2;

                    result[2] = paramsCalibrationPoints.getRangeMin();
                    result[3] = paramsCalibrationPoints.getRangeMax();

                }
                break;
        }

        return result;
    }

    /**
     * Stops routing tag intents to this activity
     */
    private void disableNfcDispatch() {

        // Android requires foreground dispatch to be disabled before onPause completes and enabled
        // only while the activity is resumed, hence the pairing with onResume.
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * After this moment, every HF reader communication is available only to this App
     */
    private void enableNfcDispatch() {

        // SINGLE_TOP makes a tag scan reach this running instance through onNewIntent instead of
        // starting a new one.
        Intent intent = new Intent(this, SendDataActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final int ZERO_FLAG = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ZERO_FLAG, intent, ZERO_FLAG);

        IntentFilter[] writeTagFilters = new IntentFilter[0];

        nfcAdapter.enableForegroundDispatch(this, pendingIntent, writeTagFilters, null);
    }

    /**
     * Builds the full command sequence written to the tag
     *
     * @param savedInstanceState Saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_data);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        final SharedPreferences sharedPreferences = getSharedPreferences("BrandSettings", Context.MODE_PRIVATE);

        AppUtils.applyThemeToActionBar(sharedPreferences, this, getSupportActionBar(), 0, getResources(), false);
        setTitle(getResources().getString(R.string.sendData));

        readExtras(getIntent());

        calibrationValues = computeCalibrationPoints(Main2Activity.sensorSpecification, sharedPreferences);

        // The casts truncate toward zero, so 12.9 becomes 12. NaN becomes 0, and infinities clamp
        // to Integer.MAX_VALUE or MIN_VALUE. These statics must be set before the builders below
        // run, because they read them directly.
        paramI1 = (int) calibrationValues[0];
        paramI2 = (int) calibrationValues[1];
        paramT1 = (int) calibrationValues[2];
        paramT2 = (int) calibrationValues[3];

        final byte[] record_header = buildHeaderBlock(sharedPreferences, Main2Activity.sensorSpecification);

        blockCommands = buildStatusBlocks(record_header, Main2Activity.sensorSpecification, sharedPreferences);
        calibrationCommand = buildCalibrationCommand(record_header, Main2Activity.sensorSpecification, sharedPreferences);
        modeBlocks = buildModeBlocks(record_header, Main2Activity.sensorSpecification, sharedPreferences);

        positionBlocks = buildPositionBlocks(record_header, Main2Activity.sensorSpecification, sharedPreferences);
        limitBlocks = buildLimitBlocks(record_header, Main2Activity.sensorSpecification, sharedPreferences);
        textBlocks = buildTextBlocks(record_header, Main2Activity.sensorDetails);

        // The 16 blocks are in write order: status 0x20–0x23, calibration 0x26, mode, position
        // 0x24–0x25, limit 0x27–0x28, then text 0x2D–0x31. The rows are the builders' own arrays,
        // not copies, and all these fields are static, so each new instance overwrites them.
        allCommands = new byte[4 + 1 + 2 + 2 + 2 + 5][7];

        for (int i = 0; i < 4; i++) allCommands[i] = blockCommands[i];

        allCommands[4] = calibrationCommand;

        allCommands[5] = modeBlocks[0];
        allCommands[6] = modeBlocks[1];

        allCommands[7] = positionBlocks[0];
        allCommands[8] = positionBlocks[1];

        allCommands[9] = limitBlocks[0];
        allCommands[10] = limitBlocks[1];

        for (int i = 0; i < 5; i++) allCommands[i + 11] = textBlocks[i];
    }

    /**
     * Writes the command sequence to the detected tag and reports the result
     *
     * @param intent System intent received, used here only to grant access to currently detected HF tag
     */
    @Override
    public void onNewIntent(Intent intent) {

        // An intent without a tag sends the user back to Main2Activity without writing anything.
        Tag tag1 = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        boolean Exception = false;

        NfcV nfcVtag = null;

        if (tag1 != null) {
            for (int j = 0; j < allCommands.length; j++) {

                try {
                    nfcVtag = NfcV.get(tag1);
                    if (nfcVtag == null) {
                        //tag does not support ISO 15693
                        Exception = true;
                        break;
                    }
                    // Closing and then connecting opens a fresh connection for every block.
                    nfcVtag.close();
                    nfcVtag.connect();
                    // The first IOException stops the loop. Blocks already written stay on the
                    // tag, so a failed write can leave the tag partly updated.
                    nfcVtag.transceive(allCommands[j]);
                } catch (IOException e) {
                    Exception = true;
                    break;
                }
            }
            // Closes the connection left open by the last or the failed block.
            try {
                if (nfcVtag != null) nfcVtag.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (Exception) {

                final MaterialStyledDialog.Builder alert01 = new MaterialStyledDialog.Builder(this);

                alert01.setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.wrt_error))
                        .setIcon(Integer.valueOf(R.drawable.ic_thumb_down_black_24dp))
                        .setPositiveText("Ok")
                        .withDarkerOverlay(false)
                        .setHeaderColor(R.color.colorPrimary_red)
                        .withDialogAnimation(true)
                        .withDivider(true)
                        .withIconAnimation(false)

                        //define a listener
                        .onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                Intent intent = new Intent(SendDataActivity.this, Main2Activity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {

                final MaterialStyledDialog.Builder alert01 = new MaterialStyledDialog.Builder(this);

                alert01.setTitle(getResources().getString(R.string.success))
                        .setDescription(getResources().getString(R.string.success_write))
                        .setIcon(Integer.valueOf(R.drawable.ic_thumb_up_black_24dp))
                        .setPositiveText("Ok")
                        .withDarkerOverlay(false)
                        .setHeaderColor(R.color.colorPrimary_green)
                        .withDialogAnimation(true)
                        .withDivider(true)
                        .withIconAnimation(false)

                        //define a listener
                        .onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                Intent intent = new Intent(SendDataActivity.this, Main2Activity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        } else {

            Intent rtrn = new Intent(this, com.gz.atnfc.activity.Main2Activity.class);
            startActivity(rtrn);
        }
    }

    /**
     * Returns to the main screen when the home (arrow-back) button in the upper corner is pressed
     *
     * @param item Determines what was the selected menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Main2Activity is started, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {

            Intent rtrn = new Intent(this, com.gz.atnfc.activity.Main2Activity.class);
            startActivity(rtrn);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables foreground dispatch while the activity is paused
     */
    @Override
    protected void onPause() {

        super.onPause();
        disableNfcDispatch();
    }

    /**
     * Enables foreground dispatch while the activity is in the foreground
     */
    @Override
    protected void onResume() {

        super.onResume();
        enableNfcDispatch();
    }
}

/*
 * Moves calibration records between NFC tags, text files in the "AT NFC" folder of external
 * storage, and Record objects. saveRecord picks the target file, asks before overwriting, and
 * hands an open writer to writeRecord, which lays out the 23 record lines; checkFormat checks such
 * a file line by line against the same layout. readBlocks sends a raw ISO 15693 read to an NfcV
 * tag. The parse and decode helpers turn hex row strings and single bytes into signed values,
 * index pairs and bit fields. All methods are static and keep no state of their own, though
 * writeRecord reads Main2Activity's static preferences and resources.
 */
package com.gz.atnfc.calibration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Environment;
import android.widget.Toast;

import com.gz.atnfc.R;
import com.gz.atnfc.activity.Main2Activity;
import com.gz.atnfc.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class NfcFileHelper {

    /**
     * Returns 0 when every line read passes its check, 2 once any line fails, and 1 when the file
     * cannot be opened or read. A file with fewer lines is only checked as far as it goes, so an
     * empty file returns 0. The record line index i follows the layout that writeRecord produces,
     * so both must change together.
     */
    public static int checkFormat(String fileName)
    {
        // The name is used as given, with no extension added; saveRecord appends ".rnd" itself, so
        // callers must pass the full name here.
        String archPathString = Environment.getExternalStorageDirectory() + "/AT NFC/" + fileName;

        try {
            FileReader fileReader = new FileReader(archPathString);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String strLine;
            Record.Info myRecord = new Record.Info();

            int result = 0;
            int range = 0;
            int i = 0;

            //cycle each line; once a line is invalid the result stays 2
            while ((strLine = bufferedReader.readLine()) != null)   {

                //check if values are integers as necessary; lines 2 to 21 must not be empty
                try {
                    if (i > 1 && (i < 22 || strLine.length() > 0) && i != 22) {  //exclude the product code and ID, and the personal ID
                        Integer.parseInt(strLine);
                    }
                }
                catch (NumberFormatException ex) {
                    // Stopping here skips the switch, whose Integer.parseInt calls would throw the
                    // same exception with nothing to catch it.
                    result = 2;
                    break;
                }

                switch (i) {
                    case 0:
                        // The product code must contain ATT1 somewhere and be 1 to 20 characters,
                        // so "XATT1" passes and "ATT" fails.
                        if (!(strLine.contains("ATT1") && strLine.length() <= 20 && strLine.length() > 0))
                            result = 2;
                        break;
                    case 1:
                        // The product ID may be empty but is limited to 5 characters.
                        if (strLine.length() > 5) result = 2;
                        break;
                    case 2:
                        if (Integer.parseInt(strLine) == 0 || Integer.parseInt(strLine) == 1);
                        else result = 2;
                        break;
                    case 3:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) > 2) result = 2;
                        break;
                    case 4:
                        if (Integer.parseInt(strLine) == 0 || Integer.parseInt(strLine) == 1);
                        else result = 2;
                        break;
                    case 5:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) > 2) result = 2;
                        break;
                    case 6:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) > 2) result = 2;
                        break;
                    case 7:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) > 3) result = 2;
                        else range = Integer.parseInt(strLine);
                        break;
                    case 8:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) > 16) {
                            result = 2;
                        }
                        else {
                            switch (Integer.parseInt(strLine)) {
                                case 0:
                                    if (range != 0) result = 2;
                                    break;
                                case 1:
                                    if (range != 0) result = 2;
                                    break;
                                case 2:
                                    if (range != 0) result = 2;
                                    break;
                                case 3:
                                    if (range != 1) result = 2;
                                    break;
                                case 4:
                                    if (range != 2) result = 2;
                                    break;
                                case 5:
                                    if (range != 2) result = 2;
                                    break;
                                case 6:
                                    if (range != 2) result = 2;
                                    break;
                                case 7:
                                    if (range != 2) result = 2;
                                    break;
                                case 8:
                                    if (range != 2) result = 2;
                                    break;
                                case 9:
                                    if (range != 2) result = 2;
                                    break;
                                case 10:
                                    if (range != 2) result = 2;
                                    break;
                                case 11:
                                    if (range != 2) result = 2;
                                    break;
                                case 12:
                                    if (range != 2) result = 2;
                                    break;
                                case 13:
                                    if (range != 3) result = 2;
                                    break;
                                case 14:
                                    if (range != 0) result = 2;
                                    break;
                                case 15:
                                    if (range != 1) result = 2;
                                    break;
                                case 16:
                                    if (range != 1) result = 2;
                                    break;
                            }
                        }
                        break;
                    case 9:
                        if (strLine.length() > 6) result = 2;
                        break;
                    case 10:
                        if (strLine.length() > 6) result = 2;
                        break;
                    case 11:
                        if (strLine.length() > 6) result = 2;
                        break;
                    case 12:
                        if (strLine.length() > 6) result = 2;
                        break;
                    case 13:
                        if (strLine.length() <= 0) result = 2;
                        break;
                    case 14:
                        if (Integer.parseInt(strLine) < 8000 || Integer.parseInt(strLine) > 12000) result = 2;
                        break;
                    case 15:
                        if (Integer.parseInt(strLine) < -300 || Integer.parseInt(strLine) > 300) result = 2;
                        break;
                    case 16:
                        if (Integer.parseInt(strLine) < 0 || Integer.parseInt(strLine) >= 5) result = 2;
                        break;
                    // writeRecord stores the checkCalibration preference times ten here, so only a
                    // stored 1 or 2 gives a file that passes.
                    case 17:
                        if (Integer.parseInt(strLine) == 10 || Integer.parseInt(strLine) == 20);
                        else result = 2;
                        break;
                    case 18:
                        break;
                    case 19:
                        break;
                    case 20:
                        break;
                    case 21:
                        break;
                    case 22:
                        break;
                }
                ++i;
            }
            bufferedReader.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Covers a missing or unreadable file; the FileNotFoundException from FileReader lands in
        // the same catch.
        return 1;
    }

    /**
     * Returns 0 when the first tech entry names NfcV and the first entry AppUtils.splitHexRows
     * returns for arr equals the expected signature, 1 when it is NfcV but that entry differs, and
     * 2 for any other technology. Only techList[0] is examined, so the array must not be empty.
     */
    public static int checkTagSignature(String[] techList, Tag tag, byte[] arr, Activity activity) {
        int result = 0;
        if (techList[0].contains("android.nfc.tech.NfcV")) {
            String uid = AppUtils.splitHexRows(arr)[0];
            if (!uid.equals("41545431")) {  //'ATT1'
                result = 1;
            }
        }
        else result = 2;
        return result;
    }



    /**
     * Decodes the bytes as UTF-8; the null return is reached only if the charset name is rejected.
     */
    public static String bytesToUtf8(byte[] byteArray) {
        try {
            return new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); // won't happen, utf-8 is globally supported
        }
        return null;
    }

    /**
     * Joins the two bytes big-endian, the ByteBuffer default, with b1 as the high byte: 0x01, 0x02
     * gives 258 and 0xFF, 0xFE gives -2.
     */
    public static short toShort(byte b1, byte b2) {
        byte[] byteArray = new byte[]{b1, b2};
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        return byteBuffer.getShort();
    }

    /**
     * Writes the 23 record lines in the order checkFormat expects, each followed by "\n", and
     * closes fileWriter. The writer is owned and closed here. If writing fails, the file is
     * deleted so that no partial record is left behind, and a toast tells the user.
     */
    public static void writeRecord(final FileWriter fileWriter, final Record.Params params,
                                   final Record.Info info, final File file, final  Activity activity) {
        //build record data array
        String[] recordData = new String[23];
        // Indexes 0 to 22 match the record line indexes checkFormat checks, so reordering here
        // breaks checking of saved files.
        recordData[0] = info.getProductCode();
        recordData[1] = info.getProductId();
        recordData[2] = Integer.toString(params.getBurnOut());
        recordData[3] = Integer.toString(params.getFilter());
        recordData[4] = Integer.toString(params.getColdJunction());
        recordData[5] = Integer.toString(params.getWire());
        recordData[6] = Integer.toString(params.getFaultOut());
        recordData[7] = Integer.toString(params.getSensorType());
        recordData[8] = Integer.toString(params.getRangeIndex());
        recordData[9] = Integer.toString(params.getMinLevel());
        recordData[10] = Integer.toString(params.getMaxLevel());
        recordData[11] = Integer.toString(params.getRangeMin());
        recordData[12] = Integer.toString(params.getRangeMax());
        recordData[13] = Integer.toString(params.getTableSize());
        recordData[14] = Integer.toString(params.getGain());
        recordData[15] = Integer.toString(params.getOffset());
        recordData[16] = Integer.toString(params.getDecimals());
        // Stored as the preference times ten, so 2 becomes "20"; with the default 0 the line reads
        // "0", which checkFormat rejects.
        recordData[17] = Integer.toString(Main2Activity.brandPreferences.getInt("checkCalibration", 0) * 10);
        recordData[18] = Integer.toString(params.getPoint1());
        recordData[19] = Integer.toString(params.getPoint1Offset());
        recordData[20] = Integer.toString(params.getPoint2());
        recordData[21] = Integer.toString(params.getPoint2Offset());
        recordData[22] = info.getPersonalId();

        //write record to file
        try {
            // Every value, the last one included, is followed by a newline, so each value lands on
            // its own line and the file ends with a line break.
            fileWriter.write(recordData[0]);
            fileWriter.write("\n");
            for (int i = 1; i < recordData.length; i++) {
                fileWriter.append(recordData[i]);
                fileWriter.write("\n");
            }
            fileWriter.flush();
            fileWriter.close();
            Toast.makeText(activity.getApplicationContext(), Main2Activity.resources.getString(R.string.sv_done), Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            // The writer is closed before the delete so the file is no longer held open;
            // getCanonicalFile can throw as well, which the inner catch handles.
            try {
                fileWriter.close();
                file.getCanonicalFile().delete();
            } catch (IOException f) {
                f.printStackTrace();
            }
            Toast.makeText(activity.getApplicationContext(), R.string.sv_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves params and info as "<fileName>.rnd" in the "AT NFC" folder of external storage. A new
     * name is written at once; an existing file brings up a Yes/No dialog, and only Yes rewrites
     * it. Both paths open the FileWriter here and pass it to writeRecord, which closes it.
     */
    public static void saveRecord(final String fileName, final Record.Params params,
                                  final Record.Info info, final Activity activity, Resources resources) {
        final File file = new File(Environment.getExternalStorageDirectory() + "/AT NFC/", fileName + ".rnd");  //create File object
        // A directory with that name takes this branch too; FileWriter then fails with an
        // IOException and the error toast is shown. The same happens if the folder does not exist,
        // since FileWriter creates no parent folders.
        if (!file.exists() || file.isDirectory())    //check if file exists
        {
            try {
                FileWriter fileWriter = new FileWriter(file);
                writeRecord(fileWriter, params, info, file, activity);
            }
            catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), R.string.sv_error, Toast.LENGTH_SHORT).show();
            }
        }
        else            //warn if file exists
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(resources.getString(R.string.sv_attention));
            alertDialog.setMessage(resources.getString(R.string.sv_overwrite));
            // Not cancellable, so the back key or a tap outside cannot close it without a choice.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opening FileWriter without append mode empties the existing file before
                        // writeRecord runs.
                        FileWriter fileWriter = new FileWriter(file);
                        writeRecord(fileWriter, params, info, file, activity);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(activity.getApplicationContext(), R.string.sv_error, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sends an ISO 15693 Read Multiple Blocks request to the tag and returns the raw reply. The
     * reply starts with the response flags byte, followed by the block data. If the tag has no
     * NfcV technology, or an I/O error happens (a toast is shown then), null is returned, so
     * callers must check for null.
     */
    public static byte[] readBlocks(final Tag tag, int firstBlock, int blocksCount, boolean load, Activity activity) {
        byte[] result = null;                                            //null for a failed read
        // Example: firstBlock 10 and blocksCount 4 give 02 23 0A 03. Only the low 8 bits of
        // firstBlock are sent, so block 256 becomes 0, and blocksCount must be 1 to 256, since 0
        // would encode as 0xFF.
        byte[] command = new byte[] {  //command for multiple blocks reading
            (byte) 0x02,       //Request Options
            (byte) 0x23,       //CMD "Read multiple blocks"
            (byte) (firstBlock & 0xFF),           //first block LSB value
            (byte) ((blocksCount - 1) & 0xFF)     //number of blocks to read, minus one
        };

        try {
            NfcV nfcvTag = NfcV.get(tag);
            if (nfcvTag == null) return null;  //not an NfcV tag: a failed read
            NfcV.get(tag).getTag().getId();
            nfcvTag.close();
            nfcvTag.connect();
            // TagLostException is an IOException, so a tag moved away during the read also ends in
            // the toast and a null result.
            result = nfcvTag.transceive(command); //read data
        }
        catch (IOException e) {
            Toast.makeText(activity.getApplicationContext(),"An error occurred while reading!", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static int[] decodeIndexPair(byte b) {
        int[] result = new int[2];

        switch (b) {
            case 0x00:
                result[0] = 0;
                result[1] = 0;
                break;
            case 0x01:
                result[0] = 0;
                result[1] = 1;
                break;
            case 0x02:
                result[0] = 0;
                result[1] = 2;
                break;
            case 0x03:
                result[0] = 1;
                result[1] = 3;
                break;
            case 0x04:
                result[0] = 2;
                result[1] = 4;
                break;
            case 0x05:
                result[0] = 2;
                result[1] = 5;
                break;
            case 0x06:
                result[0] = 2;
                result[1] = 6;
                break;
            case 0x07:
                result[0] = 2;
                result[1] = 7;
                break;
            case 0x08:
                result[0] = 2;
                result[1] = 8;
                break;
            case 0x09:
                result[0] = 2;
                result[1] = 9;
                break;
            case 0x0A:
                result[0] = 2;
                result[1] = 10;
                break;
            case 0x0B:
                result[0] = 2;
                result[1] = 11;
                break;
            case 0x0C:
                result[0] = 2;
                result[1] = 12;
                break;
            case 0x0D:
                result[0] = 3;
                result[1] = 13;
                break;
            case 0x0E:
                result[0] = 0;
                result[1] = 14;
                break;
            case 0x0F:
                result[0] = 1;
                result[1] = 15;
                break;
            case 0x10:
                result[0] = 1;
                result[1] = 16;
                break;
        }

        return result;
    }

    /**
     * Turns eight '0'/'1' characters into five values: bit 7 alone, bits 5-6, bit 4 alone, bits
     * 2-3 and bits 0-1, each pair read with its lower index as the high bit. Example: "00011010"
     * as elements 0 to 7 gives {0, 1, 1, 1, 0}. A single bit counts anything but '0' as 1, a pair
     * matching none of the first three patterns becomes 3, and a null element throws
     * NullPointerException when unboxed.
     */
    public static int[] decodeBits(Character[] bits) {

        int array[] = new int[5];

        if (bits[7] == '0') {
            array[0] = 0;
        }
        else {
            array[0] = 1;
        }

        if (bits[5] == '0' && bits[6] == '0') {
            array[1] = 0;
        }
        else if (bits[5] == '0' && bits[6] == '1') {
            array[1] = 1;
        }
        else if (bits[5] == '1' && bits[6] == '0') {
            array[1] = 2;
        }
        else {
            array[1] = 3;
        }

        if (bits[4] == '0') {
            array[2] = 0;
        }
        else {
            array[2] = 1;
        }

        if (bits[2] == '0' && bits[3] == '0') {
            array[3] = 0;
        }
        else if (bits[2] == '0' && bits[3] == '1') {
            array[3] = 1;
        }
        else if (bits[2] == '1' && bits[3] == '0') {
            array[3] = 2;
        }
        else {
            array[3] = 3;
        }

        if (bits[0] == '0' && bits[1] == '0') {
            array[4] = 0;
        }
        else if (bits[0] == '0' && bits[1] == '1') {
            array[4] = 1;
        }
        else if (bits[0] == '1' && bits[1] == '0') {
            array[4] = 2;
        }
        else {
            array[4] = 3;
        }

        return array;
    }

    /**
     * Reads seven 16-bit words from four hex rows of at least 8 characters each. The first 4
     * characters of row 0 are skipped. Words above 32767 are read as two's complement: "FFFE" is
     * 65534, giving -2. The fourth row's two words, the table size and the CRC-16, are unsigned.
     */
    public static int[] parseRegisters(String[] hexRows) {
        int[] values = new int[7];
        //First Block
        String s = hexRows[0].substring(4, 8);
        if (Integer.parseInt(s, 16) > 32767) {
            // Example: "8000" is 32768, and (65536 - 32768) * -1 gives -32768, the lowest value a
            // word can yield.
            values[0] = (65536 - Integer.parseInt(s, 16)) * -1;
        }
        else values[0] = Integer.parseInt(s, 16);
        //Second Block
        String s1 = hexRows[1].substring(0, 4);
        if (Integer.parseInt(s1, 16) > 32767) {
            values[1] = (65536 - Integer.parseInt(s1, 16)) * -1;
        }
        else values[1] = Integer.parseInt(s1, 16);
        String s2 = hexRows[1].substring(4, 8);
        if (Integer.parseInt(s2, 16) > 32767) {
            values[2] = (65536 - Integer.parseInt(s2, 16)) * -1;
        }
        else values[2] = Integer.parseInt(s2, 16);
        //Third Block
        String s3 = hexRows[2].substring(0, 4);
        if (Integer.parseInt(s3, 16) > 32767) {
            values[3] = (65536 - Integer.parseInt(s3, 16)) * -1;
        }
        else values[3] = Integer.parseInt(s3, 16);
        String s4 = hexRows[2].substring(4, 8);
        // This word alone is not sign-converted: anything above 32767, such as "8000", becomes 10
        // instead of a negative value.
        if (Integer.parseInt(s4, 16) > 32767) {
            values[4] = 10;
        }
        else values[4] = Integer.parseInt(s4, 16);
        //Fourth Block
        values[5] = Integer.parseInt(hexRows[3].substring(0, 4), 16);
        values[6] = Integer.parseInt(hexRows[3].substring(4, 8), 16);

        return values;
    }

    /**
     * Returns five flags where true means a value is out of bounds: flag 0 for wire, flag 1 for
     * minLevel below 4000, flag 2 for maxLevel above 20000, flag 3 for rangeMin below and flag 4
     * for rangeMax above the rangeMin and rangeMax array entries for params' rangeIndex.
     * rangeIndex must be a valid index into all three resource arrays.
     */
    public static boolean[] validateParams(Record.Params params, Resources resources) {
        boolean[] result = new boolean[5];
        int[] vals = new int[] {0, 1, 2};
        // Only the length of arr is used: it is the numWires entry for rangeIndex, and wire passes
        // if it equals one of that many leading values of vals. Example: an entry of 2 accepts
        // wire 0 or 1 and flags 2; an entry of 0 skips the loop and leaves the flag false. Entries
        // must not exceed 3, the length of vals.
        int[] arr = new int[resources.getIntArray(R.array.numWires)[params.getRangeIndex()]];
        for (int i = 0; i < arr.length; i++) {
            if (params.getWire() == vals[i]) {
                result[0] = false;
                break;
            }
            result[0] = true;
        }
        if (params.getMinLevel() < 4000) {
            result[1] = true;
        }
        else {
            result[1] = false;
        }
        if (params.getMaxLevel() > 20000) {
            result[2] = true;
        }
        else {
            result[2] = false;
        }
        int min = resources.getIntArray(R.array.rangeMin)[params.getRangeIndex()];
        int max = resources.getIntArray(R.array.rangeMax)[params.getRangeIndex()];
        if (params.getRangeMin() < min) {
            result[3] = true;
        }
        else {
            result[3] = false;
        }
        if (params.getRangeMax() > max) {
            result[4] = true;
        }
        else {
            result[4] = false;
        }
        return result;
    }

    /**
     * Reads four signed 16-bit words from the first 8 characters of two hex rows, starting at
     * character 0 of each row, unlike parseRegisters. Example: "0064FF9C" in row 0 gives 100 and
     * -100.
     */
    public static int[] parseWords4(String[] hexRows) {
        int[] values = new int[4];
        //First block
        String s = hexRows[0].substring(0, 4);
        if (Integer.parseInt(s, 16) > 32767) {
            values[0] = (65536 - Integer.parseInt(s, 16)) * -1;
        }
        else values[0] = Integer.parseInt(s, 16);
        String s1 = hexRows[0].substring(4, 8);
        if (Integer.parseInt(s1, 16) > 32767) {
            values[1] = (65536 - Integer.parseInt(s1, 16)) * -1;
        }
        else values[1] = Integer.parseInt(s1, 16);
        //Second block
        String s2 = hexRows[1].substring(0, 4);
        if (Integer.parseInt(s2, 16) > 32767) {
            values[2] = (65536 - Integer.parseInt(s2, 16)) * -1;
        }
        else values[2] = Integer.parseInt(s2, 16);
        String s3 = hexRows[1].substring(4, 8);
        if (Integer.parseInt(s3, 16) > 32767) {
            values[3] = (65536 - Integer.parseInt(s3, 16)) * -1;
        }
        else values[3] = Integer.parseInt(s3, 16);
        return values;
    }

    /**
     * Same conversion as parseWords4 over three rows, giving six words in row order, with the
     * first four characters of each row read first.
     */
    public static int[] parseWords6(String[] hexRows) {
        int[] values = new int[6];
        //First block
        String s = hexRows[0].substring(0, 4);
        if (Integer.parseInt(s, 16) > 32767) {
            values[0] = (65536 - Integer.parseInt(s, 16)) * -1;
        }
        else values[0] = Integer.parseInt(s, 16);
        String s1 = hexRows[0].substring(4, 8);
        if (Integer.parseInt(s1, 16) > 32767) {
            values[1] = (65536 - Integer.parseInt(s1, 16)) * -1;
        }
        else values[1] = Integer.parseInt(s1, 16);
        //Second block
        String s2 = hexRows[1].substring(0, 4);
        if (Integer.parseInt(s2, 16) > 32767) {
            values[2] = (65536 - Integer.parseInt(s2, 16)) * -1;
        }
        else values[2] = Integer.parseInt(s2, 16);
        String s3 = hexRows[1].substring(4, 8);
        if (Integer.parseInt(s3, 16) > 32767) {
            values[3] = (65536 - Integer.parseInt(s3, 16)) * -1;
        }
        else values[3] = Integer.parseInt(s3, 16);
        //Third block
        String s4 = hexRows[2].substring(0, 4);
        if (Integer.parseInt(s4, 16) > 32767) {
            values[4] = (65536 - Integer.parseInt(s4, 16)) * -1;
        }
        else values[4] = Integer.parseInt(s4, 16);
        String s5 = hexRows[2].substring(4, 8);
        if (Integer.parseInt(s5, 16) > 32767) {
            values[5] = (65536 - Integer.parseInt(s5, 16)) * -1;
        }
        else values[5] = Integer.parseInt(s5, 16);
        return values;
    }
}

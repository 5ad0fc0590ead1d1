/*
 * Stand-in for an NFC device, used by the tests only: an in-memory ISO 15693 (NfcV) tag of 4-byte
 * blocks. It answers Read Multiple Blocks (0x23) with the reply flags byte and the blocks, and
 * Write Single Block (0x21) by storing the block and replying 0x00. It is reached through the
 * app's own NfcV.get(tag) calls (ShadowNfcV), and can be told to fail a call with IOException.
 */
package com.gz.atnfc.nfcstub;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FakeTag {

    public static final int NFC_A = 1;
    public static final int NFC_V = 5;

    private static final Map<String, FakeTag> TAGS = new HashMap<>();

    public final byte[] uid;
    public final byte[][] blocks = new byte[256][4];
    /** Flags byte put in front of each read reply; anything but 0 tells of an error. */
    public byte replyFlags = 0;
    /** Number of calls that still answer before each later call throws; -1 never fails. */
    public int failAfter = -1;
    /** Blocks written so far. */
    public int writes;

    public FakeTag(byte... uid) {
        this.uid = uid;
        TAGS.put(key(uid), this);
    }

    /** The tag as the system hands it over, listing the given technologies in that order. */
    public Tag tag(int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            if (techs[i] == NFC_V) {
                extras[i].putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0x00);
                extras[i].putByte(NfcV.EXTRA_DSFID, (byte) 0x00);
            }
        }
        return Tag.createMockTag(uid, techs, extras, 0L);
    }

    /** The intent that foreground dispatch delivers for this tag. */
    public Intent intent(int... techs) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(techs));
    }

    /** Copies bytes into memory from the start of the given block on. */
    public void put(int block, byte... data) {
        for (int i = 0; i < data.length; i++) {
            blocks[block + i / 4][i % 4] = data[i];
        }
    }

    static FakeTag of(Tag tag) {
        return TAGS.get(key(tag.getId()));
    }

    byte[] answer(byte[] request) throws IOException {
        if (failAfter == 0) {
            throw new IOException("Tag was lost.");
        }
        if (failAfter > 0) {
            failAfter--;
        }
        // The block number is taken from byte 2, as in a request that carries no UID; a real ISO
        // 15693 tag also accepts addressed requests with the UID before the block number, which
        // this stub would misread.
        int block = request[2] & 0xFF;
        switch (request[1]) {
            case 0x23:
                int count = (request[3] & 0xFF) + 1;
                byte[] reply = new byte[1 + 4 * count];
                reply[0] = replyFlags;
                for (int i = 0; i < count; i++) {
                    // A range past block 255 throws here, where a real tag answers with an error
                    // reply.
                    System.arraycopy(blocks[block + i], 0, reply, 1 + 4 * i, 4);
                }
                return reply;
            case 0x21:
                System.arraycopy(request, 3, blocks[block], 0, 4);
                writes++;
                return new byte[]{0x00};
            default:
                return new byte[]{0x01, 0x01};
        }
    }

    private static String key(byte[] id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the NFC service behind android.nfc.tech.NfcV, used by the tests only: connect and
 * close come from Robolectric, transceive is answered by the FakeTag whose UID the tag carries.
 */
package com.gz.atnfc.nfcstub;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {

    @RealObject
    private NfcV realNfcV;

    /**
     * Answers even before connect(), where the real NfcV throws IllegalStateException.
     */
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return FakeTag.of(realNfcV.getTag()).answer(data);
    }
}

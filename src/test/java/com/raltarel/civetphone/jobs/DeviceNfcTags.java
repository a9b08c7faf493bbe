package com.raltarel.civetphone.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import app.util.NfcHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for NFC tags held to the device (Robolectric's tags reach no tag service): writable
 * NDEF tags keeping what is written to them, and the intent the system hands the screen that
 * asked for tags (its foreground dispatch) when one comes near. Tests that write register the
 * shadows: @Config(shadows = {DeviceNfcTags.Connection.class, DeviceNfcTags.Content.class}).
 */
public final class DeviceNfcTags {

    /** Each tag's NDEF message, by its id. */
    static final Map<String, NdefMessage> content = new HashMap<>();

    /** A writable NDEF tag with the id and message (null: empty). */
    static Tag tag(byte[] id, NdefMessage message) {
        content.put(Arrays.toString(id), message);
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(id, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
    }

    /** The intent the system fills in for the screen that enabled foreground dispatch: the tag and its messages. */
    static Intent discovered(Tag tag) {
        Intent intent = new Intent(shadowOf(shadowOf(NfcHelper.adapter).getIntent()).getSavedIntent());
        NdefMessage message = content.get(Arrays.toString(tag.getId()));
        intent.setAction(message == null ? NfcAdapter.ACTION_TAG_DISCOVERED : NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        }
        return intent;
    }

    /** The tag is in reach: connecting and closing succeed. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class Connection {
        @Implementation
        protected void connect() {
        }

        @Implementation
        protected void close() {
        }
    }

    /** What is written to the tag stays on it. */
    @Implements(Ndef.class)
    public static class Content extends Connection {
        @RealObject
        private Ndef ndef;

        @Implementation
        protected void writeNdefMessage(NdefMessage message) {
            content.put(Arrays.toString(ndef.getTag().getId()), message);
        }
    }
}

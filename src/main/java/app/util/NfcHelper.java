package app.util;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The device's NFC adapter (null without NFC) and NDEF text records on tags. */
public class NfcHelper {
	public static android.nfc.NfcAdapter adapter;
	private final Activity activity;

	public NfcHelper(Activity activity) {
		this.activity = activity;
		adapter = android.nfc.NfcAdapter.getDefaultAdapter(activity);
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) for (byte b : bytes) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	/** An NDEF text record in the device language, UTF-8 or UTF-16. */
	public static NdefRecord createTextRecord(String text, boolean utf8) {
		byte[] lang = Locale.getDefault().getLanguage().getBytes(StandardCharsets.US_ASCII);
		byte[] body = text.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
		byte[] payload = new byte[1 + lang.length + body.length];
		payload[0] = (byte) ((utf8 ? 0 : 0x80) | lang.length);
		System.arraycopy(lang, 0, payload, 1, lang.length);
		System.arraycopy(body, 0, payload, 1 + lang.length, body.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
	}

	/** Writes the message to the tag (formatting it for NDEF first when needed); true on success. */
	public boolean writeTag(NdefMessage message, Tag tag) {
		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				try {
					if (!ndef.isWritable() || ndef.getMaxSize() < message.toByteArray().length) return false;
					ndef.writeNdefMessage(message);
					return true;
				} finally {
					ndef.close();
				}
			}
			NdefFormatable format = NdefFormatable.get(tag);
			if (format == null) return false;
			format.connect();
			try {
				format.format(message);
				return true;
			} finally {
				format.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}

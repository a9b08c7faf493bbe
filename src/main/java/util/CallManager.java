package util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import com.raltarel.civetphone.app.AppContext;

import org.linphone.core.Account;
import org.linphone.core.AccountCreator;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;

import sipcore.CoreManager;

/**
 * The SIP calls of the app on the one SIP engine (CoreManager): the account's registration, placing,
 * answering and ending calls, key tones, and where the call's audio goes (earpiece, speaker,
 * Bluetooth headset).
 */
public class CallManager {

	private static CallManager instance;

	/** The call the call screen is about to show: who (name, number) and whether it is a video call. */
	public String callName;
	public String callNumber;
	public boolean videoCall;
	private ToneGenerator toneGenerator;

	public static synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	private static Core core() {
		return CoreManager.getCore();
	}

	private static AudioManager audio() {
		return (AudioManager) AppContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Registers the SIP account with the server (transport 0 UDP, 1 TCP, 2 TLS). */
	public void registerAccount(String username, String password, String domain, String proxy, String port, int transport,
			String expires, boolean enabled) throws CoreException {
		Core core = core();
		if (core == null) {
			throw new CoreException("The SIP engine is not set up");
		}
		AccountCreator creator = CoreManager.getInstance().getAccountCreator();
		creator.setUsername(username);
		creator.setPassword(password);
		creator.setDomain(port == null || port.length() == 0 ? domain : domain + ":" + port);
		creator.setDisplayName(username);
		creator.setTransport(transport == 2 ? TransportType.Tls : transport == 1 ? TransportType.Tcp : TransportType.Udp);
		ProxyConfig config = creator.createProxyConfig();
		core.setDefaultProxyConfig(enabled ? config : null);
		if (expires != null && expires.length() > 0) {
			setSipExpires(Integer.parseInt(expires.trim()));
		}
	}

	/** How long a registration lasts; 0 drops it. */
	public void setSipExpires(int seconds) {
		Core core = core();
		if (core == null) {
			return;
		}
		for (Account account : core.getAccountList()) {
			AccountParams params = account.getParams().clone();
			params.setExpires(seconds);
			account.setParams(params);
		}
	}

	/**
	 * Places the outgoing call the call screen then shows (the screens name this step setCallInfo,
	 * prepareCall or makeCall): remembers who it is with, and calls the number through the engine,
	 * else the SIP user name; with neither nothing is called.
	 */
	public void makeCall(String name, boolean video, Context context, String number) {
		this.callName = name;
		this.videoCall = video;
		this.callNumber = number;
		String target = number != null && number.length() > 0 ? number : name;
		Core core = core();
		if (core != null && target != null && target.length() > 0) {
			core.invite(target);
		}
	}

	public void setCallInfo(String name, boolean video, Context context, String number) {
		makeCall(name, video, context, number);
	}

	public void prepareCall(String name, boolean video, Context context, String number) {
		makeCall(name, video, context, number);
	}

	public void answer(boolean video) {
		Core core = core();
		if (core != null && core.getCurrentCall() != null) {
			core.getCurrentCall().accept();
		}
	}

	public void hangUp() {
		Core core = core();
		if (core == null) {
			return;
		}
		Call call = core.getCurrentCall();
		if (call != null) {
			call.terminate();
		} else {
			core.terminateAllCalls();
		}
	}

	public void hangUpCall() {
		hangUp();
	}

	/** The other side's name, else its SIP user. */
	public String getDisplayName(Call call) {
		Address address = call == null ? null : call.getRemoteAddress();
		if (address == null) {
			return callName == null ? "" : callName;
		}
		String name = address.getDisplayName();
		return name == null || name.length() == 0 ? address.getUsername() : name;
	}

	/** The other side's number (its SIP user). */
	public String getRemoteNumber(Call call) {
		Address address = call == null ? null : call.getRemoteAddress();
		if (address == null) {
			return callNumber == null ? "" : callNumber;
		}
		return address.getUsername();
	}

	/** Sends a key of the dial pad into the call, with the key tone when the system plays them. */
	public void sendDtmf(ContentResolver resolver, char key) {
		Core core = core();
		if (core != null && core.getCurrentCall() != null) {
			core.getCurrentCall().sendDtmf(key);
		}
		if (Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1) {
			int tone = toneFor(key);
			if (tone >= 0) {
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
				}
				toneGenerator.startTone(tone, 150);
			}
		}
	}

	private static int toneFor(char key) {
		if (key >= '0' && key <= '9') {
			return ToneGenerator.TONE_DTMF_0 + (key - '0');
		}
		if (key == '*') {
			return ToneGenerator.TONE_DTMF_S;
		}
		if (key == '#') {
			return ToneGenerator.TONE_DTMF_P;
		}
		return -1;
	}

	public void setMicrophoneEnabled(boolean enabled) {
		Core core = core();
		if (core != null) {
			core.setMicEnabled(enabled);
		}
		audio().setMicrophoneMute(!enabled);
	}

	public void setSpeakerEnabled(boolean enabled) {
		audio().setSpeakerphoneOn(enabled);
	}

	public void setBluetoothEnabled(boolean enabled) {
		AudioManager audioManager = audio();
		if (enabled) {
			audioManager.startBluetoothSco();
		} else {
			audioManager.stopBluetoothSco();
		}
		audioManager.setBluetoothScoOn(enabled);
	}

	public void routeToBluetooth() {
		setSpeakerEnabled(false);
		setBluetoothEnabled(true);
	}

	/** "ear": a call's audio on the earpiece (or headset); otherwise back to normal audio. */
	public void setAudioMode(String mode) {
		audio().setMode("ear".equals(mode) ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
	}

	public boolean isBluetoothHeadset(BluetoothDevice device) {
		BluetoothClass bluetoothClass = device == null ? null : device.getBluetoothClass();
		return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
	}

	/** The call is being put on hold: its audio leaves the speaker. */
	public void onPausing() {
		setSpeakerEnabled(false);
	}

	/** The call is over: audio back to normal, no pending call. */
	public void release() throws CoreException {
		setBluetoothEnabled(false);
		setSpeakerEnabled(false);
		setAudioMode("phone");
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		callName = null;
		callNumber = null;
	}
}

package app.api;

/**
 * A CallbackSource for the web login: logout, and scanLoginQrCode for a scanned login QR code.
 */
public interface ValidationApi extends CallbackSource {
	public boolean logout(String account);
	public String scanLoginQrCode(String uuid, String jid, String password);
}

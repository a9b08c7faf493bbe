package app.provider;

/**
 * Anything that can name a contact by nickname.
 */
public interface NicknameProvider {
	String getNickname();
}

package app.exception;

/**
 * A received message that cannot be handled; the offline fetch skips it.
 */
public class MessageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}
}

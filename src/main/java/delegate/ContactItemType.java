package delegate;

/**
 * View types of the contacts list: group title rows, contact rows, and the action row shown under
 * the selected contact.
 */
public final class ContactItemType {
    public static final int TOP = 1;
    public static final int MIDDLE = 2;
    public static final int BOTTOM = 3;

    private ContactItemType() {
    }
}

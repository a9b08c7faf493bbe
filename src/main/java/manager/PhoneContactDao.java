package manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import app.model2.ContactDetail;
import app.store.RecommendManager;

/** Names of phone numbers from the phone book. */
public class PhoneContactDao {

    public static PhoneContactDao instance;
    public Context context;

    public PhoneContactDao(Context context) {
        this.context = context;
    }

    public static synchronized PhoneContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneContactDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The phone book's name for the number, or null (also when contacts may not be read). */
    public String getNameByNumber(String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<ContactDetail> contacts = RecommendManager.getInstance(context).getPhoneContacts();
        if (contacts != null) {
            for (ContactDetail contact : contacts) {
                if (number.equals(contact.getPhoneNumber())) {
                    return contact.getNickname();
                }
            }
        }
        return null;
    }
}

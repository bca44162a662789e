// Stand-in for the device's contacts provider (authority com.android.contacts): phone rows added by add().
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Only rows from add() are served, and insert, update and delete change nothing, unlike the real
 * provider.
 */
public class ContactsStandIn extends ContentProvider {
    private static final List<String[]> rows = new ArrayList<String[]>();

    public static synchronized void add(String name, String number, String accountType, String photoUri) {
        rows.add(new String[] {name, number, accountType, photoUri});
    }

    public static synchronized void clear() {
        rows.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!Phone.CONTENT_URI.equals(uri)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
                Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI});
        synchronized (ContactsStandIn.class) {
            for (String[] row : rows) {
                // Selection text, projection and sortOrder are ignored; only selectionArgs[0] is
                // matched to the account type.
                if (selectionArgs == null || selectionArgs.length == 0 || row[2].equals(selectionArgs[0])) {
                    cursor.addRow(new Object[] {row[0], row[1], row[3], row[3]});
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Stand-in for the device's contacts provider (stubs/), which Robolectric lacks. It holds raw
 * contacts in plain Java lists and serves what the app asks of ContactsContract.AUTHORITY:
 * insert of raw contacts with account name and type; query of raw contacts filtered by the
 * account_name / account_type query parameters and a "deleted=N" selection; query of contacts,
 * one per live raw contact; delete of raw contacts filtered the same way, which flags them
 * deleted = 1, or removes them when caller_is_syncadapter=true. The start command and the tests
 * register it with Robolectric, as the host registers the real one.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int CONTACTS = 2;
    private static final String[] COLUMNS = {RawContacts._ID, RawContacts.CONTACT_ID,
            RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.DELETED};
    private static final Pattern DELETED_SELECTION = Pattern.compile("\\s*" + RawContacts.DELETED + "\\s*=\\s*([01])\\s*");

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Object[]> rawContacts = new ArrayList<Object[]>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == RAW_CONTACTS ? RawContacts.CONTENT_TYPE : ContactsContract.Contacts.CONTENT_TYPE;
    }

    /** Adds a live raw contact of the account named in the values; each is its own contact. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // No aggregation happens, so each raw contact's contact id equals its own id. Values other
        // than the account name and type are dropped.
        if (match(uri) != RAW_CONTACTS) {
            throw new UnsupportedOperationException("Insert into " + uri);
        }
        long id = nextId++;
        rawContacts.add(new Object[]{id, id, values.getAsString(RawContacts.ACCOUNT_NAME),
                values.getAsString(RawContacts.ACCOUNT_TYPE), 0});
        return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // The contacts URI ignores the given selection and lists one row per live raw contact,
        // with raw-contact columns, unlike the real provider's aggregated table. sortOrder and
        // selectionArgs are always ignored.
        List<Object[]> rows = match(uri) == RAW_CONTACTS ? select(uri, selection)
                : select(RawContacts.CONTENT_URI, RawContacts.DELETED + "=0");
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[columnIndex(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (match(uri) != RAW_CONTACTS) {
            throw new UnsupportedOperationException("Delete from " + uri);
        }
        List<Object[]> rows = select(uri, selection);
        if (Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER))) {
            rawContacts.removeAll(rows);
        } else {
            for (Object[] row : rows) {
                row[4] = 1;
            }
        }
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas the device's provider accepts them.
        throw new UnsupportedOperationException("Update of " + uri);
    }

    private int match(Uri uri) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static int columnIndex(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column " + column);
    }

    /** The raw contacts of the uri's account parameters (when given) that the selection keeps. */
    private List<Object[]> select(Uri uri, String selection) {
        Integer deleted = null;
        if (selection != null) {
            Matcher matcher = DELETED_SELECTION.matcher(selection);
            // Any selection other than deleted=0 or deleted=1 throws here, whereas the real
            // provider takes general SQL selections.
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Unsupported selection " + selection);
            }
            deleted = Integer.valueOf(matcher.group(1));
        }
        String accountName = uri.getQueryParameter(RawContacts.ACCOUNT_NAME);
        String accountType = uri.getQueryParameter(RawContacts.ACCOUNT_TYPE);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] row : rawContacts) {
            if ((accountName == null || accountName.equals(row[2]))
                    && (accountType == null || accountType.equals(row[3]))
                    && (deleted == null || deleted.equals(row[4]))) {
                rows.add(row);
            }
        }
        return rows;
    }
}

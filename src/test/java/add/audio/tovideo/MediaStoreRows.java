/*
 * serve stores column and value pairs in a static map and registers this provider under the
 * "media" authority. query then returns a one-row MatrixCursor in the requested projection order,
 * filling each column from the map. Columns that were never served come back null. Because the map
 * is static, each serve call replaces the row seen by all later queries.
 */
package add.audio.tovideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The device's media store, served by the test: every query answers one row with the given columns. */
public class MediaStoreRows extends ContentProvider {

    private static final Map<String, String> row = new HashMap<>();

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException when
     * the last name has no value. Earlier rows are cleared first.
     */
    static void serve(String... columnsAndValues) {
        row.clear();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A projection is required, since its length sizes the row; MainActivity always passes
        // one.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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

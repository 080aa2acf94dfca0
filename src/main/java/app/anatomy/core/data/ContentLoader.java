/*
 * Copies the bundled entries database out of the assets once, opens it read-only and reads every
 * entry's title and image name in id order. Calls must run create, open, getEntries, then close,
 * since getEntries and close use the database field that open sets. The static copy and open
 * helpers also serve the quiz database.
 */
package app.anatomy.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the entries of the prebuilt database that ships in the assets.
 */
public class ContentLoader {
    private static final String DATABASE_NAME = "anatomy.db";
    private final Context context;
    private SQLiteDatabase database;

    public ContentLoader(Context context) {
        this.context = context;
    }

    /**
     * Copies the asset of that name into the app's database folder unless it is there already.
     */
    public static void copyDatabase(Context context, String name) {
        // The existence check and the copy share one class lock, so two callers cannot copy the
        // same file at once.
        synchronized (ContentLoader.class) {
            File file = context.getDatabasePath(name);
            if (file.exists()) {
                return;
            }
            // The databases folder may not exist yet on first run.
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static SQLiteDatabase openDatabase(Context context, String name) {
        // NO_LOCALIZED_COLLATORS skips the locale setup that would need an android_metadata table
        // in the prebuilt file.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void create() {
        copyDatabase(context, DATABASE_NAME);
    }

    public void open() {
        database = openDatabase(context, DATABASE_NAME);
    }

    public ArrayList<EntryCache.ContentItem> getEntries() {
        ArrayList<EntryCache.ContentItem> entries = new ArrayList<>();
        // Ordering by _id keeps list index i equal to the entry that the range tables count.
        try (Cursor cursor = database.rawQuery("SELECT title, image_name FROM entries ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                entries.add(new EntryCache.ContentItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        return entries;
    }

    public void close() {
        database.close();
    }
}

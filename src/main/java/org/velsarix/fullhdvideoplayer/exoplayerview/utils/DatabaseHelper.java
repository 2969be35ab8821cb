/*
 * Keeps a recent-files list in one SQLite table, keyed in practice by the pair of media title and
 * path. saveMedia looks that pair up and either inserts a new row, or first deletes the existing
 * rows through removeMedia and then inserts afresh, so the entry gets a new, higher ID. Both
 * public methods open the shared database field, report the outcome as a message through
 * DBSimpleCallbacks, and close the helper when done.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.velsarix.fullhdvideoplayer.data.Media;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName = "ExampleVideoPlayer.db";
    private String tableName = "Recent_Files_T";
    private SQLiteDatabase database;

    /**
     * Constructor
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
    }


    private void openDatabase() {
        database = this.getWritableDatabase();
    }

    /**
     * On the existing-entry path the insert runs inside removeMedia's success callback, before
     * removeMedia's finally closes the database, so the database is still open for it.
     */
    public void saveMedia(Media media, DBSimpleCallbacks callbacks) {

        Cursor cursor = null;

        openDatabase();

        final String video_title = media.getName();

        final String video_path = media.getPath();

        // The lookup takes the raw name and path as parameters, as insertRecord and removeMedia
        // store and match them.
        String query = "Select * from " + tableName +
                " WHERE video_title = ? AND video_path = ?;";

        cursor = database.rawQuery(query, new String[]{video_title, video_path});

        try {
            if (cursor.getCount() != 0) {

                //The same entry already exists: remove it and insert it again.

                removeMedia(media, new DBSimpleCallbacks() {
                    @Override
                    public void onSuccess(String msg) {
                        if (insertRecord(media)) {

                            callbacks.onSuccess("Record Inserted successfully");
                        } else
                            callbacks.onError("Unable to insert record in LocalDB.");
                    }

                    @Override
                    public void onError(String error_msg) {
                        callbacks.onError(error_msg);
                    }
                });

            } else {

                //New entry.

                if (insertRecord(media)) {

                    callbacks.onSuccess("Record Inserted successfully");
                } else
                    callbacks.onError("Unable to insert record in LocalDB.");
            }
        } catch (Exception e) {
            // Failures from the lookup, the removal or the insert end up here and reach the caller
            // as onError with the exception's message.
            e.printStackTrace();
            callbacks.onError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        close();
    }

    /**
     * Expects database to be open already. SQLiteDatabase.insert returns -1 on failure, for
     * example when a null name, path, size or duration meets a NOT NULL column, and that becomes
     * false here.
     */
    private boolean insertRecord(Media media) {
        ContentValues values = new ContentValues();
        values.put("video_title", media.getName());
        values.put("video_path", media.getPath());
        values.put("video_size", media.getSize());
        values.put("video_duration", media.getDuration());
        long result = database.insert(tableName, null, values);
        if (result != -1) {
            return true;

        }
        return false;
    }

    /**
     * Every row matching both title and path is deleted in one call; onSuccess runs when at least
     * one row was removed, and zero matches is reported through onError.
     */
    public void removeMedia(Media media, DBSimpleCallbacks callbacks) {
        try {
            openDatabase();
            if (database.delete(tableName, "video_title = ? AND video_path = ?",
                    new String[]{media.getName(), media.getPath()}) > 0) {
                callbacks.onSuccess("Pending Data Removed Successfully");
            } else {
                callbacks.onError("Unable to remove pending data from LocalDB.");

            }
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onError(e.getMessage());

        } finally {
            close();
        }
        close();
    }

    /**
     * Closes the cached database first when one has been opened, then lets SQLiteOpenHelper close
     * its own handle.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four data columns are NOT NULL; ID comes from AUTOINCREMENT, so a re-inserted entry
        // never reuses its old ID.
        String createRecentFilesTable = "CREATE TABLE " + tableName +
                " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "video_title TEXT NOT NULL," +
                "video_path TEXT NOT NULL," +
                "video_size TEXT NOT NULL," +
                "video_duration TEXT NOT NULL" +
                ");";

        db.execSQL(createRecentFilesTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version passed to the constructor is raised above 1; it drops every
        // stored row and rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    public interface DBSimpleCallbacks {
        void onSuccess(String msg);

        void onError(String error_msg);
    }

}

/*
 * Keeps a read-only copy of a database bundled in the assets in the app's database directory.
 * ensureOpen compares the file's MD5 digest with a fixed value. When the file is missing or does
 * not match, it deletes the file and copies it again from the assets. openConnection opens that
 * file read-only. onUpgrade recopies the file whenever the version increases.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class WordDatabaseHelper extends DatabaseManager.DatabaseHelper {

    private SQLiteDatabase database;
    private final Context context;
    private final String databaseName;
    private final String databasePath;

    public WordDatabaseHelper(Context context, String databaseName, int version) throws SQLException {
        super(context, databaseName, null, version);
        this.databaseName = databaseName;
        this.context = context;
        // Resolved once, so every method reads and writes the same file.
        this.databasePath = context.getDatabasePath(this.databaseName).getPath();
    }

    @Override
    public void ensureOpen() {
        boolean hasDatabase = AppUtils.fileExists(databasePath);
        boolean integrityOk = true;

        if (hasDatabase) {
            // If computing the digest throws, integrityOk becomes false and still forces the
            // rebuild, whatever this starting value is.
            String computedMd5 = "a3fa74cfa48ca4ef8ec0188e0f6ed8ab";

            try {
                computedMd5 = AppUtils.fileMd5(databasePath);
            } catch (IOException e) {
                integrityOk = false;
            }

            if (!integrityOk || !computedMd5.equals("a3fa74cfa48ca4ef8ec0188e0f6ed8ab")) {
                Log.w("WDBManager", "createDatabase >> integrity check failed, removing corrupt database");
                Log.i("WDBManager", "createDatabase >> computed md5 = " + computedMd5);

                deleteDatabaseFile();
                integrityOk = false;
            }
        }

        if (!hasDatabase || !integrityOk) {
            // Let the framework create the database file before it is overwritten from the assets
            getReadableDatabase();
            // Closes the framework's connection so that releaseResources overwrites a file no one
            // holds open.
            close();

            try {
                releaseResources();
            } catch (IOException e) {
                Log.w("WDBManager", "createDatabase >> database copying failed, removing corrupt database");
                // A failed copy removes any partial file before reporting the failure as an
                // SQLException.
                deleteDatabaseFile();
                throw new SQLException(e.getMessage());
            }
        }
    }

    @Override
    public SQLiteDatabase openConnection() throws SQLException {
        // Any earlier handle is closed first, so the helper holds at most one open connection.
        // NO_LOCALIZED_COLLATORS means the copied file needs no locale metadata table.
        close();
        try {
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException exception) {
            throw new SQLException("Failed to open database " + this.databaseName);
        }
        return database;
    }

    @Override
    public synchronized void close() {
        // Errors while closing the helper's own handle are ignored, so the base helper is always
        // closed too.
        if (database != null) {
            try { database.close(); } catch (Exception ignored) {}
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase itemdb) {}
    @Override
    public void onUpgrade(SQLiteDatabase itemdb, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                releaseResources();
                // Any failure while copying or checking is logged, and the database file is
                // deleted.
                checkIntegrity(itemdb);
            } catch (Exception e) {
                Log.e("WDBManager", "onUpgrade >> " + e);
                e.printStackTrace();
                deleteDatabaseFile();
            }
        }
    }

    @Override
    public void releaseResources() throws IOException {
        deleteDatabaseFile();

        // The asset is looked up at the root of the assets under the database's own name.
        InputStream stream = context.getAssets().open("" + this.databaseName);
        OutputStream stream2 = new FileOutputStream(this.databasePath);

        AppUtils.copyStream(stream, stream2);

        stream2.close();
        stream.close();
    }
    /**
     * The result of delete is not checked; a missing file is skipped.
     */
    private void deleteDatabaseFile() {
        File file = new File(this.databasePath);
        if (file.exists()) {
            file.delete();
        }
    }
}

package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database that ships prebuilt in the assets: the file is copied in place before the
 * framework first opens it, so the helper never has to create the tables itself.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Returns whether the copy worked; openConnection ignores the result.
     */
    public abstract boolean copyFromAssets();

    /**
     * Copies the asset when no database file exists yet.
     */
    public void openConnection() {
        if (!context.getDatabasePath(getDatabaseName()).exists()) {
            // Creates the databases folder first, since it may not exist yet on a fresh install.
            context.getDatabasePath(getDatabaseName()).getParentFile().mkdirs();
            copyFromAssets();
        }
    }

    /**
     * Left empty because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

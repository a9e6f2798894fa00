/*
 * Creates and migrates the statistics database (word stats, game scores and favorites) and opens a
 * direct connection to its file. ensureOpen() lets SQLiteOpenHelper run onCreate or onUpgrade.
 * After that, openConnection() closes the helper's handles and opens the file path itself, and
 * close() releases both the direct handle and the helper's.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

final class StatsDatabaseHelper extends DatabaseManager.DatabaseHelper
{
  private SQLiteDatabase database;

  private final String databaseName;

  private final String databasePath;

  public StatsDatabaseHelper(Context context, String name, int version)
    throws SQLException
  {
    super(context, name, null, version);
    this.databaseName = name;
    // The absolute path is resolved once, so ensureOpen() can test for the file and
    // openConnection() can open it without going through the helper.
    this.databasePath = context.getDatabasePath(this.databaseName).getPath();
  }

  @Override
  public void ensureOpen()
  {
    if (AppUtils.fileExists(this.databasePath)) {
      getWritableDatabase();
    }
    // This is checked again after the first branch: when the file is missing,
    // getReadableDatabase() makes the helper create it and run onCreate.
    if (!AppUtils.fileExists(this.databasePath)) {
      getReadableDatabase();
    }
  }

  @Override
  public SQLiteDatabase openConnection() throws SQLException
  {
    close();
    // Flag 16 is SQLiteDatabase.NO_LOCALIZED_COLLATORS; since OPEN_READWRITE is 0, the file opens
    // read-write without the localized collator.
    this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 16);
    return this.database;
  }

  @Override
  public synchronized void close()
  {
    if (this.database != null) {
      try {
        this.database.close();
      }
      catch (Exception localException) {}
    }

    super.close();
  }

  @Override
  public void onCreate(SQLiteDatabase database)
  {
    database.execSQL("CREATE TABLE WordStats (    WordID    integer PRIMARY KEY NOT NULL,    ParentID  integer NOT NULL,    Stat      integer NOT NULL DEFAULT 0 )");

    database.execSQL("CREATE TABLE GameStats (    GameStatID  integer PRIMARY KEY AUTOINCREMENT NOT NULL,    GameID      integer NOT NULL,    SCatID      integer NOT NULL,    Score       integer NOT NULL DEFAULT 0 )");

    database.execSQL("CREATE TABLE FavoriteStats (    WordID     integer PRIMARY KEY NOT NULL,    Difficulty integer NOT NULL )");
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int targetVersion)
  {
    // Applies each step after the stored version up to the target, in order. Upgrading from 1 to 3
    // runs case 2 then case 3, while upgrading from 2 to 3 only creates FavoriteStats; a fresh
    // install gets FavoriteStats from onCreate.
    for (int i = oldVersion + 1; i <= targetVersion; i++) {
      switch (i) {
      case 2:
        database.execSQL("UPDATE WordStats SET Stat = 858993459");
        break;
      case 3:
        database.execSQL("CREATE TABLE FavoriteStats (    WordID     integer PRIMARY KEY NOT NULL,    Difficulty integer NOT NULL )");
      }
    }

  }
}

/*
 * Picks a SQLiteOpenHelper subclass by DatabaseType and hands out a SQLiteDatabase through it.
 * Callers construct the manager, then call open() so the helper can create or upgrade its file.
 * They then call getDatabase(), which asks openConnection() for a new handle whenever the cached
 * one is null or closed, and finally call close() to shut the helper down.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public final class DatabaseManager
{
  private DatabaseHelper helper;
  private SQLiteDatabase database;

  /**
   * Subclasses supply ensureOpen() for first-time preparation and openConnection() for the handle
   * that getDatabase() caches.
   */
  abstract static class DatabaseHelper
    extends SQLiteOpenHelper
  {
    DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
      super(context, name, factory, version);
    }

    public abstract void ensureOpen();

    public void releaseResources() throws IOException {}

    public abstract SQLiteDatabase openConnection();

    /**
     * Turns a failed SQLite integrity check into a SQLException, so callers handle it like any
     * other database error.
     */
    static void checkIntegrity(SQLiteDatabase database) {
      if (!database.isDatabaseIntegrityOk()) {
        throw new SQLException("Database integrity check failed");
      }
    }
  }

  public enum DatabaseType
  {
    DB_WORDS,
    DB_STATS;
  }

  public DatabaseManager(Context context, DatabaseType type, String databaseName, int version)
    throws SQLException
  {
    try
    {
      switch (type) {
      case DB_STATS:
        this.helper = new StatsDatabaseHelper(context, databaseName, version);
        break;
      case DB_WORDS:
        this.helper = new WordDatabaseHelper(context, databaseName, version);
        break;
      default:
        this.helper = null;
      }
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception localException) {}
  }

  public DatabaseManager open()
    throws SQLException
  {
    try {
      this.helper.ensureOpen();
    }
    catch (SQLException e) {
      throw e;
    }
    return this;
  }

  private boolean openDatabase() throws SQLException
  {
    try {
      this.database = this.helper.openConnection();
    } catch (SQLException e) {
      throw e;
    }
    return true;
  }

  public void close()
  {
    if (this.helper != null) {
      try {
        this.helper.close();
      }
      catch (SQLiteException localSQLiteException) {}
    }
  }

  public SQLiteDatabase getDatabase()
  {
    // A connection closed elsewhere, for example by the helper's own close(), fails isOpen() here
    // and is replaced on the next call.
    if ((this.database == null) || (!this.database.isOpen())) {
      openDatabase();
    }
    return this.database;
  }
}

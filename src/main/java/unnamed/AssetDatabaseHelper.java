/*
 * Replaces the app's local database file with a copy of the database bundled in the assets,
 * reporting success as a boolean. The constructor opens a connection straight away.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends BaseDatabaseHelper {
    private Context context;

    public AssetDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);

        this.context = context;

        openConnection();
    }

    public boolean copyFromAssets ()
    {
	    String databaseName = getDatabaseName ();
	    // The target is the platform's database path for the helper's own database name, so the
	    // copy lands where the helper will open it.
	    String databasePath = context.getDatabasePath (databaseName).getPath();

	    File file = new File (databasePath);
	    // The old file is removed before copying, so a failed copy leaves no database file rather
	    // than the previous one. The result of delete is not checked.
	    if (file.exists ()) file.delete ();

	    try {
		    // The source is read from the "databases" folder inside the assets, under the same
		    // name as the database.
		    String path = "databases" + File.separator + databaseName;
		    InputStream input = context.getAssets ().open (path);
		    OutputStream output = new FileOutputStream (databasePath);

		    AppUtils.copyStream (input, output);

		    output.close ();
		    input.close ();

		    return (true);
	    }
	    catch (IOException exception) {return (false);}
    }
}

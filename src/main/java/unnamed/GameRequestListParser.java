/*
 * Reads the "requests" entry of a Bundle as a list and copies it into a new list of GameRequest. A
 * null bundle or a missing key gives an empty list.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public final class GameRequestListParser implements GameRequestParser
{
    @Override
    public final ArrayList<GameRequest> parseGameRequests(Bundle bundle)
    {
        if (bundle == null || !bundle.containsKey("requests"))
            return new ArrayList<>();
        // Each element is cast, so an entry that is not a GameRequest throws ClassCastException in
        // the loop below.
        ArrayList list = (ArrayList)bundle.get("requests");
        ArrayList<GameRequest> arraylist = new ArrayList<>();
        int j = list.size();
        for (int i = 0; i < j; i++)
            arraylist.add((GameRequest)list.get(i));

        return arraylist;
    }

    public GameRequestListParser()
    {
    }
}

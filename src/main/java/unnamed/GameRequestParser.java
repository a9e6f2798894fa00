/*
 * Deprecated interface that turns a Bundle into a list of game requests.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

@Deprecated
public abstract interface GameRequestParser
{
  public abstract ArrayList<GameRequest> parseGameRequests(Bundle paramBundle);
}

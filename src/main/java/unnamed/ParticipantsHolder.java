/*
 * Interface for types that return their participants as an ArrayList.
 */
package unnamed;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public abstract interface ParticipantsHolder
{
  public abstract ArrayList<Participant> getParticipants();
}

/*
 * Implements FusedLocationApi with no members of its own.
 */
package unnamed;

public final class LocationMarker
    implements FusedLocationApi
{

    public LocationMarker()
    {
    }
}

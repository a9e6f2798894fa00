package unnamed;

/**
 * Has no members; LocationMarker implements it.
 */
public interface FusedLocationApi
{
}

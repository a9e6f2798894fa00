/*
 * A geofence callback stub with no members of its own; ListenerRegistry keeps these per listener
 * key.
 */
package unnamed;

final class GeofenceCallbackHolder extends GeofenceCallbackStub
{
}

package unnamed;

/**
 * Has no members; GeofenceCallbackHolder extends it.
 */
class GeofenceCallbackStub
{
}

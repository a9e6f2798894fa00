/*
 * Deprecated interface that is empty, so implementing types owe nothing.
 */
package unnamed;

@Deprecated
public abstract interface LegacyStatusCallbacks
{
}

/*
 * Deprecated empty marker interface that declares no methods.
 */
package unnamed;

@Deprecated
public interface MediationMarker {}

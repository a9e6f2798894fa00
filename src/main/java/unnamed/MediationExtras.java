/*
 * Deprecated empty marker interface for mediation extras; it declares no methods.
 */
package unnamed;

@Deprecated
public interface MediationExtras {}

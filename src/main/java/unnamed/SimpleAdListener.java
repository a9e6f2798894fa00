/*
 * Deprecated callback interface with a single method for an ad closing.
 */
package unnamed;

@Deprecated
public interface SimpleAdListener {
	void onAdClosed();
}

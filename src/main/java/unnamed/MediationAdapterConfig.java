/*
 * Deprecated contract exposing a mediation adapter's server and additional parameter classes, plus
 * a destroy step.
 */
package unnamed;

@Deprecated
public interface MediationAdapterConfig<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends BaseServerParameters> {
	Class<SERVER_PARAMETERS> getServerParametersType();
	Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();
	void destroy();
}

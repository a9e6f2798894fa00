/*
 * Mediation server parameters, with each field tagged by its parameter name: label and class_name
 * are required, while parameter is optional and defaults to null.
 */
package unnamed;

public final class MediationServerParams extends BaseServerParameters {

    @BaseServerParameters.Parameter(name = "label", required = true)
    public String label;

    @BaseServerParameters.Parameter(name = "class_name", required = true)
    public String className;

    @BaseServerParameters.Parameter(name = "parameter", required = false)
    public String parameter = null;

}

package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of an adapter's server parameters; each field names its server key in @Parameter.
 */
public abstract class BaseServerParameters {

    /**
     * RUNTIME retention lets the parameter names be read by reflection while the app runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Parameter {
        String name();
        boolean required();
    }

}

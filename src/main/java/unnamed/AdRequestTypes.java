package unnamed;

/**
 * The request enums the mediation listeners and targeting info name.
 */
public final class AdRequestTypes {

    /**
     * Neither enum has constants, so null is the only value either type can hold.
     */
    public enum Gender {
    }

    public enum ErrorCode {
    }

}

/*
 * Checked exception with an optional message and no added state.
 */
package unnamed;

class DataException extends Exception {
    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }
}

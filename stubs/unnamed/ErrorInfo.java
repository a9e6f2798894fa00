// Stand-in for the in-app billing helper's result type (IabResult): a response code and a message.
package unnamed;

public class ErrorInfo {
    private final int response;
    private final String message;

    public ErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == BillingHelper.RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "billing result " + response + ": " + message; }
}

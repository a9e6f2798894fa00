/*
 * Exception carrying an ErrorInfo built from a code and message, whose message becomes the
 * exception's message; the public constructors optionally attach a cause.
 */
package unnamed;

class ErrorCodeException extends Exception
{
    private final ErrorInfo error;

    private ErrorCodeException(ErrorInfo error){
        this(error, null);
    }

    public ErrorCodeException(int code, String message){
        this(new ErrorInfo(code, message));
    }

    private ErrorCodeException(ErrorInfo error, Exception cause){
        super(error.getMessage(), cause);
        this.error = error;
    }

    public ErrorCodeException(int code, String message, Exception cause){
        this(new ErrorInfo(code, message),cause);
    }

    public ErrorInfo getError(){
        return error;
    }
}

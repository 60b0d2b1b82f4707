package stub.server;

/** A failure the server answers as {"code": code, "msg": message} (code "1" unless given). */
public class ApiError extends RuntimeException {
    final String code;

    public ApiError(String message) {
        this("1", message);
    }

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}

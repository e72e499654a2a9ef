// Stand-in for the app's backend server (not the real one): an error answer.
package stub.server;

/**
 * Thrown by a handler to answer {"code":code,"message":message} (HTTP status stays 200).
 * 400 = bad request, 403 = not logged in.
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, message);
    }

    public static ApiError notLoggedIn() {
        return new ApiError(403, "请先登录");
    }
}

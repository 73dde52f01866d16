/*
 * Stand-in for the app's server (not reachable here). This file is the error a handler throws to
 * answer 400, 401 or 404 with the body {"code":<status>,"msg":"..."}.
 */
package stubs.server;

/** An HTTP error answer; the status is also the body's "code". */
final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    static ApiError badRequest(String message) {
        return new ApiError(400, message);
    }

    static ApiError unauthorized(String message) {
        return new ApiError(401, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, message);
    }
}

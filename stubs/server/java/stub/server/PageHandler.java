// Stand-in for the app's backend server (not the real one): one page endpoint's handler.
package stub.server;

/**
 * Answers one endpoint whose answer the app shows as a web page (the detail pages it loads into
 * a WebView). Return the HTML; throw {@link ApiError} to answer its message as plain text with
 * the error's code as the HTTP status (400 bad request, 404 no such entry). Runs under the
 * state's lock, like {@link Handler}.
 */
public interface PageHandler {
    String page(Request req);
}

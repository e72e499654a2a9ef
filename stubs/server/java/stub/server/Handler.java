// Stand-in for the app's backend server (not the real one): one endpoint's handler.
package stub.server;

import com.google.gson.JsonObject;

/**
 * Answers one endpoint. Return the JSON answer (start it with {@link Json#ok(String)});
 * throw {@link ApiError} for a 400 / 403 answer. Handlers run one at a time (the server
 * holds the state's lock), so they may read and change {@link State} freely.
 */
public interface Handler {
    JsonObject handle(Request req);
}

// Stand-in for the app's backend server (not the real one): JSON helpers.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/** The answer envelope {"code":..,"message":..} and the shared Gson. */
public final class Json {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** {"code":200,"message":message}; the handler adds its fields. */
    public static JsonObject ok(String message) {
        return answer(200, message);
    }

    public static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}

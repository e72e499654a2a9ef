// Stand-in for the app's backend server (not the real one): system endpoints.
package stub.server;

import com.google.gson.JsonObject;

/** system/getAndroidVersion. */
public final class SystemEndpoints {

    private SystemEndpoints() {
    }

    public static void register(final StubServer server) {
        // POST version -> latestVersion, needUpdate (>0 = forced), url (the APK on this server)
        server.route("system/getAndroidVersion", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                String version = req.require("version", "缺少版本号");
                State s = req.state();
                // Picks the message only; the app compares the versions itself.
                boolean newer = s.latestVersion.compareTo(version) > 0;
                JsonObject a = Json.ok(newer ? "发现新版本" : "已是最新版本");
                a.addProperty("latestVersion", s.latestVersion);
                a.addProperty("needUpdate", s.needUpdate);
                a.addProperty("url", server.rootUrl() + "/" + StubServer.APK_PATH);
                return a;
            }
        });
    }
}

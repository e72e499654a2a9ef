// Stand-in for the app's backend server (not the real one): news endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** news/category. */
public final class NewsEndpoints {

    private NewsEndpoints() {
    }

    public static void register(StubServer server) {
        // GET -> categoryList[{category_id (int), category_title}] (data/IndicatorBeen)
        server.route("news/category", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonArray list = new JsonArray();
                for (State.NewsCategory c : req.state().newsCategories) {
                    JsonObject o = new JsonObject();
                    o.addProperty("category_id", c.category_id);
                    o.addProperty("category_title", c.category_title);
                    list.add(o);
                }
                JsonObject a = Json.ok("获取成功");
                a.add("categoryList", list);
                return a;
            }
        });
    }
}

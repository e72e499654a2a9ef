// Stand-in for the app's backend server (not the real one): home tab endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** home (banners + recommended doctors). */
public final class HomeEndpoints {

    private HomeEndpoints() {
    }

    public static void register(final StubServer server) {
        // GET -> bannerList[{picture, banner_id, url}], doctorList[doctorRow]
        server.route("home", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                JsonArray banners = new JsonArray();
                for (State.Banner b : s.banners) {
                    JsonObject o = new JsonObject();
                    o.addProperty("picture", server.fileUrl(b.picture));
                    o.addProperty("banner_id", String.valueOf(b.banner_id));
                    o.addProperty("url", server.fileUrl(b.url));
                    banners.add(o);
                }
                JsonArray doctors = new JsonArray();
                for (State.Doctor d : s.doctors) {
                    if (d.recommend) {
                        doctors.add(doctorRow(server, d));
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bannerList", banners);
                a.add("doctorList", doctors);
                return a;
            }
        });
    }

    /**
     * A doctor as list rows carry it: the keys of data/HomeDoctorBeen and ClassicDoctorBeen,
     * all strings. user_id is what the app passes on as doctor_id.
     */
    public static JsonObject doctorRow(StubServer server, State.Doctor d) {
        State.Department dep = server.state.department(d.department_id);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(d.user_id));
        o.addProperty("department_id", String.valueOf(d.department_id));
        o.addProperty("realname", d.realname);
        o.addProperty("department", dep == null ? "" : dep.name);
        o.addProperty("title", d.title);
        o.addProperty("skills", d.skills);
        o.addProperty("area", d.area);
        o.addProperty("price", d.price);
        o.addProperty("buy_num", String.valueOf(d.buy_num));
        o.addProperty("score", d.score);
        o.addProperty("picture", server.fileUrl(d.picture));
        return o;
    }
}

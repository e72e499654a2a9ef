// Stand-in for the app's backend server (not the real one): feedback, help centre, system messages.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** user/sendFeedBack, help, message/getMessages, message/deleteMessage. */
public final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    public static void register(StubServer server) {
        // POST content, needs login -> stores the feedback (FeedbackActivity)
        server.route("user/sendFeedBack", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                String content = req.require("content", "请填写反馈内容");
                State s = req.state();
                State.Feedback f = new State.Feedback();
                f.feedback_id = s.feedbacks.size() + 1;
                f.user_id = user.user_id;
                f.content = content;
                f.created_time = now();
                s.feedbacks.add(f);
                return Json.ok("反馈成功");
            }
        });

        // POST curpage (pagesize 10) -> helpList[{id, title, content}], curpage, pagecount (HelpFragment)
        server.route("help", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Help h : Paging.page(req, req.state().helps, a)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", h.id);
                    o.addProperty("title", h.title);
                    o.addProperty("content", h.content);
                    list.add(o);
                }
                a.add("helpList", list);
                return a;
            }
        });

        // POST curpage, pagesize, needs login -> messageList[{message_id, content, created_time,
        // is_read "1"|"0"}] of this user, newest first; the page is read from then on
        server.route("message/getMessages", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                List<State.Message> mine = new ArrayList<State.Message>();
                for (State.Message m : req.state().messages) {
                    if (m.user_id == user.user_id) {
                        mine.add(0, m);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                JsonArray list = new JsonArray();
                for (State.Message m : Paging.page(req, mine, a)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("message_id", String.valueOf(m.message_id));
                    o.addProperty("content", m.content);
                    o.addProperty("created_time", m.created_time);
                    o.addProperty("is_read", m.is_read ? "1" : "0");
                    list.add(o);
                    m.is_read = true;
                }
                a.add("messageList", list);
                return a;
            }
        });

        // POST message_id ("3" or "3,5,8"), needs login -> deletes those messages of this user
        server.route("message/deleteMessage", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.User user = req.user();
                Set<Integer> ids = new LinkedHashSet<Integer>();
                for (String part : req.require("message_id", "请选择要删除的消息").split(",")) {
                    State.Message m;
                    try {
                        m = req.state().message(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException e) {
                        m = null;
                    }
                    if (m == null || m.user_id != user.user_id) {
                        throw ApiError.badRequest("消息不存在");
                    }
                    ids.add(m.message_id);
                }
                for (int id : ids) {
                    req.state().messages.remove(req.state().message(id));
                }
                return Json.ok("删除成功");
            }
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}

// Stand-in for the app's backend server (not the real one): news endpoints.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * news/category, news/banner, news (a category's articles, or a keyword search), news/detail,
 * likes (news/addFavor, news/deleteFavor), collections (news/addCollection, news/deleteCollection,
 * news/collectionList) and comments (news/addComment, news/commentList). Likes, collections and
 * comments are stored per user and need a logged-in user (403 otherwise); reading does not.
 */
public final class NewsEndpoints {

    private NewsEndpoints() {
    }

    public static void register(final StubServer server) {
        for (State.News n : server.state.news) {
            server.placeholderPicture(n.cover, 120, 90, 0.5f, 0.8f);
            server.placeholderPicture(n.banner_picture, 120, 90, 0.5f, 0.8f);
        }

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

        // POST category_id -> bannerList[{news_id, banner_picture, title}] (data/NewsBannerBeen)
        server.route("news/banner", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State.NewsCategory category = category(req, req.require("category_id"));
                JsonArray list = new JsonArray();
                for (State.News n : newest(req.state().news)) {
                    if (n.category_id == category.category_id && !n.banner_picture.isEmpty()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("news_id", String.valueOf(n.news_id));
                        o.addProperty("banner_picture", server.fileUrl(n.banner_picture));
                        o.addProperty("title", n.title);
                        list.add(o);
                    }
                }
                JsonObject a = Json.ok("获取成功");
                a.add("bannerList", list);
                return a;
            }
        });

        // POST category_id and/or keywords, curpage, pagesize -> newsList[row], curpage, pagecount
        server.route("news", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                String categoryId = req.param("category_id");
                State.NewsCategory category = categoryId == null ? null : category(req, categoryId);
                String keywords = req.param("keywords");
                List<State.News> found = new ArrayList<State.News>();
                for (State.News n : newest(s.news)) {
                    if (category != null && n.category_id != category.category_id) {
                        continue;
                    }
                    if (keywords != null && !matches(n, keywords)) {
                        continue;
                    }
                    found.add(n);
                }
                return Paging.list(req, found, "newsList", new Paging.Row<State.News>() {
                    @Override
                    public JsonObject row(State.News n) {
                        return NewsEndpoints.row(server, n);
                    }
                });
            }
        });

        // GET news_id -> the article; is_collection / is_favor for the user of the api_token, if any
        server.route("news/detail", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                State.News n = article(req);
                String token = req.headers.getFirst("api_token");
                State.User user = token == null ? null : s.tokens.get(token);
                JsonObject a = Json.ok("获取成功");
                a.addProperty("news_id", String.valueOf(n.news_id));
                a.addProperty("title", n.title);
                a.addProperty("summary", n.summary);
                a.addProperty("cover", server.fileUrl(n.cover));
                a.addProperty("category", categoryTitle(s, n));
                a.addProperty("created_time", n.created_time);
                a.addProperty("content", n.content);
                a.addProperty("collection_num", String.valueOf(count(s.newsCollections, n.news_id)));
                a.addProperty("favor_num", String.valueOf(count(s.newsFavors, n.news_id)));
                a.addProperty("comment_num", String.valueOf(commentCount(s, n.news_id)));
                a.addProperty("is_collection", user != null && mark(s.newsCollections, n.news_id, user.user_id) != null ? 1 : 0);
                a.addProperty("is_favor", user != null && mark(s.newsFavors, n.news_id, user.user_id) != null ? 1 : 0);
                return a;
            }
        });

        // POST news_id: likes and collections of the logged-in user
        markRoute(server, "news/addFavor", true, true, "已经点过赞了", "点赞成功");
        markRoute(server, "news/deleteFavor", true, false, "还没有点赞", "已取消点赞");
        markRoute(server, "news/addCollection", false, true, "已经收藏过了", "收藏成功");
        markRoute(server, "news/deleteCollection", false, false, "还没有收藏该资讯", "已取消收藏");

        // POST curpage -> collectionList[row + news_collection_id], newest collection first
        server.route("news/collectionList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                final State s = req.state();
                State.User user = req.user();
                List<State.NewsMark> mine = new ArrayList<State.NewsMark>();
                for (State.NewsMark m : s.newsCollections) {
                    if (m.user_id == user.user_id) {
                        mine.add(0, m);
                    }
                }
                return Paging.list(req, mine, "collectionList", new Paging.Row<State.NewsMark>() {
                    @Override
                    public JsonObject row(State.NewsMark m) {
                        JsonObject o = NewsEndpoints.row(server, news(s, m.news_id));
                        o.addProperty("news_collection_id", String.valueOf(m.id));
                        return o;
                    }
                });
            }
        });

        // POST news_id, comment ("$$nickname$$user_id$$text") -> comment_id
        server.route("news/addComment", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                State s = req.state();
                State.User user = req.user();
                State.News n = article(req);
                String text = req.require("comment", "评论内容为空");
                int at = text.lastIndexOf("$$");
                if (text.startsWith("$$") && text.substring(at < 0 ? 0 : at + 2).trim().isEmpty()) {
                    throw ApiError.badRequest("评论内容为空");
                }
                State.NewsComment c = new State.NewsComment();
                c.comment_id = ++s.lastNewsMarkId;
                c.news_id = n.news_id;
                c.user_id = user.user_id;
                c.comment = text;
                c.created_time = now();
                s.newsComments.add(c);
                JsonObject a = Json.ok("评论成功");
                a.addProperty("comment_id", String.valueOf(c.comment_id));
                return a;
            }
        });

        // GET news_id, curpage -> commentList[{comment_id, user_id, nickname, avatar, comment, created_time}]
        server.route("news/commentList", new Handler() {
            @Override
            public JsonObject handle(Request req) {
                final State s = req.state();
                State.News n = article(req);
                List<State.NewsComment> comments = new ArrayList<State.NewsComment>();
                for (State.NewsComment c : s.newsComments) {
                    if (c.news_id == n.news_id) {
                        comments.add(0, c);
                    }
                }
                return Paging.list(req, comments, "commentList", new Paging.Row<State.NewsComment>() {
                    @Override
                    public JsonObject row(State.NewsComment c) {
                        State.User author = s.userById(c.user_id);
                        JsonObject o = new JsonObject();
                        o.addProperty("comment_id", String.valueOf(c.comment_id));
                        o.addProperty("news_id", String.valueOf(c.news_id));
                        o.addProperty("user_id", String.valueOf(c.user_id));
                        o.addProperty("nickname", author == null ? "" : author.nickname);
                        o.addProperty("avatar", author == null ? "" : server.fileUrl(author.avatar));
                        o.addProperty("comment", c.comment);
                        o.addProperty("created_time", c.created_time);
                        return o;
                    }
                });
            }
        });
    }

    /** An article as the lists carry it: the keys of data/NewsChildBeen, all strings. */
    private static JsonObject row(StubServer server, State.News n) {
        State s = server.state;
        JsonObject o = new JsonObject();
        o.addProperty("news_id", String.valueOf(n.news_id));
        o.addProperty("title", n.title);
        o.addProperty("summary", n.summary);
        o.addProperty("category_id", String.valueOf(n.category_id));
        o.addProperty("category_title", categoryTitle(s, n));
        o.addProperty("cover", server.fileUrl(n.cover));
        o.addProperty("collection_num", String.valueOf(count(s.newsCollections, n.news_id)));
        o.addProperty("comment_num", String.valueOf(commentCount(s, n.news_id)));
        o.addProperty("favor_num", String.valueOf(count(s.newsFavors, n.news_id)));
        o.addProperty("created_time", n.created_time);
        return o;
    }

    /**
     * Stores (add) or removes the logged-in user's like (favors) or collection of the request's
     * article and answers done; 400 with error when it already is / is not there.
     */
    private static void markRoute(StubServer server, String path, final boolean favors, final boolean add,
            final String error, final String done) {
        server.route(path, new Handler() {
            @Override
            public JsonObject handle(Request req) {
                List<State.NewsMark> marks = favors ? req.state().newsFavors : req.state().newsCollections;
                State.User user = req.user();
                State.News n = article(req);
                State.NewsMark m = mark(marks, n.news_id, user.user_id);
                if ((m != null) == add) {
                    throw ApiError.badRequest(error);
                }
                if (add) {
                    m = new State.NewsMark();
                    m.id = ++req.state().lastNewsMarkId;
                    m.news_id = n.news_id;
                    m.user_id = user.user_id;
                    m.created_time = now();
                    marks.add(m);
                } else {
                    marks.remove(m);
                }
                return Json.ok(done);
            }
        });
    }

    private static State.NewsMark mark(List<State.NewsMark> marks, int newsId, int userId) {
        for (State.NewsMark m : marks) {
            if (m.news_id == newsId && m.user_id == userId) {
                return m;
            }
        }
        return null;
    }

    private static int count(List<State.NewsMark> marks, int newsId) {
        int n = 0;
        for (State.NewsMark m : marks) {
            if (m.news_id == newsId) {
                n++;
            }
        }
        return n;
    }

    private static int commentCount(State s, int newsId) {
        int n = 0;
        for (State.NewsComment c : s.newsComments) {
            if (c.news_id == newsId) {
                n++;
            }
        }
        return n;
    }

    /** The article named by news_id; 400 when missing or unknown. */
    private static State.News article(Request req) {
        State.News n = news(req.state(), req.intParam("news_id", 0));
        if (n == null) {
            throw ApiError.badRequest(req.param("news_id") == null ? "缺少参数：news_id" : "资讯不存在");
        }
        return n;
    }

    private static State.News news(State s, int newsId) {
        for (State.News n : s.news) {
            if (n.news_id == newsId) {
                return n;
            }
        }
        return null;
    }

    /** The category of this id; 400 when unknown. */
    private static State.NewsCategory category(Request req, String categoryId) {
        int id;
        try {
            id = Integer.parseInt(categoryId);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数错误：category_id");
        }
        for (State.NewsCategory c : req.state().newsCategories) {
            if (c.category_id == id) {
                return c;
            }
        }
        throw ApiError.badRequest("资讯分类不存在");
    }

    private static String categoryTitle(State s, State.News n) {
        for (State.NewsCategory c : s.newsCategories) {
            if (c.category_id == n.category_id) {
                return c.category_title;
            }
        }
        return "";
    }

    /** Every keyword (split by blanks) occurs in the title or the summary. */
    private static boolean matches(State.News n, String keywords) {
        String text = (n.title + " " + n.summary).toLowerCase(Locale.ROOT);
        for (String k : keywords.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!k.isEmpty() && !text.contains(k)) {
                return false;
            }
        }
        return true;
    }

    /** Newest first (created_time, then the later id). */
    private static List<State.News> newest(List<State.News> all) {
        List<State.News> sorted = new ArrayList<State.News>(all);
        Collections.sort(sorted, new Comparator<State.News>() {
            @Override
            public int compare(State.News a, State.News b) {
                int c = b.created_time.compareTo(a.created_time);
                return c != 0 ? c : b.news_id - a.news_id;
            }
        });
        return sorted;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}

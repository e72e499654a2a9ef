// Stand-in for the app's backend server (not the real one): list paging.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Pages lists by the request's curpage (1-based, default 1) and pagesize (default 10). */
public final class Paging {

    public static final int DEFAULT_PAGESIZE = 10;

    private Paging() {
    }

    /**
     * Returns the requested page of {@code all} and puts "curpage" and "pagecount" into
     * {@code answer}. A page past the end is empty. Bad curpage / pagesize: 400.
     */
    public static <T> List<T> page(Request req, List<T> all, JsonObject answer) {
        int curpage = req.intParam("curpage", 1);
        int pagesize = req.intParam("pagesize", DEFAULT_PAGESIZE);
        if (curpage < 1 || pagesize < 1) {
            throw ApiError.badRequest("分页参数错误");
        }
        int pagecount = (int) ((all.size() + (long) pagesize - 1) / pagesize);
        answer.addProperty("curpage", curpage);
        answer.addProperty("pagecount", pagecount);
        long from = Math.min((long) (curpage - 1) * pagesize, all.size());
        long to = Math.min(from + pagesize, all.size());
        return new ArrayList<T>(all.subList((int) from, (int) to));
    }

    /** Turns one entry into its row of a list answer. */
    public interface Row<T> {
        JsonObject row(T item);
    }

    /** The entries as rows, in their order. */
    public static <T> JsonArray rows(List<T> items, Row<T> row) {
        JsonArray list = new JsonArray();
        for (T item : items) {
            list.add(row.row(item));
        }
        return list;
    }

    /** {@link Json#ok(String)} "获取成功", "curpage", "pagecount", then listKey: the requested page of all as rows. */
    public static <T> JsonObject list(Request req, List<T> all, String listKey, Row<T> row) {
        JsonObject a = Json.ok("获取成功");
        a.add(listKey, rows(page(req, all, a), row));
        return a;
    }
}

// Stand-in for the app's backend server (not the real one): one parsed request.
package stub.server;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request as a handler sees it: the query string and the form-urlencoded body merged into
 * {@link #params} (body wins), the headers, and the server (for its state and URLs).
 */
public final class Request {

    public final String method;
    /** The full path, e.g. "/ver100/user/login". */
    public final String path;
    public final Map<String, String> params;
    public final Headers headers;
    public final StubServer server;

    public Request(String method, String path, Map<String, String> params, Headers headers, StubServer server) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.server = server;
    }

    public State state() {
        return server.state;
    }

    /** The trimmed value, or null when missing or blank. */
    public String param(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        return v.trim();
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** The trimmed value; 400 "缺少参数：name" when missing or blank. */
    public String require(String name) {
        return require(name, "缺少参数：" + name);
    }

    /** The trimmed value; 400 with the given message when missing or blank. */
    public String require(String name, String message) {
        String v = param(name);
        if (v == null) {
            throw ApiError.badRequest(message);
        }
        return v;
    }

    /** An integer parameter; the fallback when missing, 400 when not a number. */
    public int intParam(String name, int fallback) {
        String v = param(name);
        if (v == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数错误：" + name);
        }
    }

    /** The logged-in user (by the api_token header); 403 "请先登录" otherwise. */
    public State.User user() {
        return server.state.requireUser(headers);
    }

    /** Parses "a=1&b=%E4%B8%AD" (UTF-8) into {@code into}; 400 when malformed. */
    public static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw ApiError.badRequest("请求格式错误");
        }
    }

    public static Map<String, String> newParams() {
        return new LinkedHashMap<String, String>();
    }
}

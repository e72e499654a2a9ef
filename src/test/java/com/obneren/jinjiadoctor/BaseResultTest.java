/*
 * Robolectric tests for BaseResult and UserHelper. result(handles) builds a BaseResult whose three
 * callbacks append their names to calls and return handles, so a test checks which callbacks ran
 * and in what order, plus whatever toast appears. user builds entities for the store, which setUp
 * empties before each test.
 */
package com.obneren.jinjiadoctor;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.base.BaseResult;

import greendao.entity.User;
import greendao.util.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BaseResult routes every answer by its code; UserHelper keeps the one local user store.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseResultTest {

    /**
     * JUnit makes a new instance for each test, so this log starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        UserHelper.getInstance().clear();
    }

    private BaseResult result(final boolean handles) {
        return new BaseResult() {
            @Override
            protected void onSuccess(JsonObject o) {
                calls.add("onSuccess");
            }

            @Override
            protected boolean onErrorCode(JsonObject o) {
                calls.add("onErrorCode");
                return handles;
            }

            @Override
            protected boolean onNotLoggedIn() {
                calls.add("onNotLoggedIn");
                return handles;
            }
        };
    }

    private static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /**
     * Toasts may be posted, so the looper runs before reading. Null means no toast was shown.
     */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codesRouteToTheirCallbacksOrAToast() {
        // Code 200 calls onSuccess and shows no toast.
        result(false).onNext(answer(200, "ok"));
        assertEquals("[onSuccess]", calls.toString());
        assertNull(toast());

        // A 400 handled by onErrorCode shows nothing. The unhandled 401 toasts the answer's own
        // message.
        result(true).onNext(answer(400, "密码错误"));
        assertNull(toast());
        result(false).onNext(answer(401, "缺少参数"));
        assertEquals("缺少参数", toast());

        // Code 500 calls no callback and shows a fixed failure text; the log still holds only the
        // 400 and 401 calls.
        result(false).onNext(answer(500, "boom"));
        assertEquals("请求失败", toast());
        assertEquals("[onSuccess, onErrorCode, onErrorCode]", calls.toString());
    }

    @Test
    public void notLoggedInLogsTheUserOutBeforeHaku() {
        UserHelper.getInstance().insert(user(7, "13800000007", true));
        assertTrue(UserHelper.checkOnline());

        // Code 403 calls onNotLoggedIn. Left unhandled, it toasts the message and marks the stored
        // user offline.
        result(false).onNext(answer(403, "请先登录"));
        assertEquals("[onNotLoggedIn]", calls.toString());
        assertEquals("请先登录", toast());
        assertFalse(UserHelper.checkOnline());
        assertFalse(UserHelper.getInstance().findByID(7).getIsOnline());
    }

    @Test
    public void insertIsAnUpsertThatKeepsStoredValuesOverEmptyOnes() {
        UserHelper helper = UserHelper.getInstance();
        User first = user(5, "13800000005", true);
        first.setApiToken("t1");
        first.setIs_doctor("1");
        helper.insert(first);

        // The same id with an empty mobile and a new token: the count stays 1, the mobile and
        // is_doctor keep their stored values, and the token and offline state are replaced.
        User again = user(5, "", false);
        again.setApiToken("t2");
        again.setIs_doctor("0");
        helper.insert(again);

        assertEquals(1, helper.getAllUser().size());
        User stored = helper.findByID(5);
        assertEquals("13800000005", stored.getMobile());
        assertEquals("t2", stored.getApiToken());
        assertEquals("1", stored.getIs_doctor());
        assertFalse(stored.getIsOnline());
        assertNull(helper.getOnLineUser());
        // A null argument counts as not online.
        assertFalse(UserHelper.checkOnline(null));
    }

    /**
     * Each user is stamped with the current date.
     */
    private static User user(long id, String mobile, boolean online) {
        User user = new User();
        user.setUser_id(id);
        user.setMobile(mobile);
        user.setIsOnline(online);
        user.setDate(new Date());
        return user;
    }
}

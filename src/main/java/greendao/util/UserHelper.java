/*
 * Singleton over a greenDAO UserDao backed by jjd_user.db. Rows are matched by user_id, while
 * greenDAO's own key is getId. insert works as an upsert that merges non-empty fields. The
 * isOnline flag marks the signed-in user, which getOnLineUser reads and setLoginOut clears.
 */
package greendao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obneren.jinjiadoctor.App;

import greendao.dao.DaoMaster;
import greendao.dao.UserDao;
import greendao.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class UserHelper extends BaseBeanHelper<User> {

    private UserDao mUserDao;
    private static final String DB_NAME = "jjd_user.db";
    public static final long NO_ID = -1L;

    private static class UserHelperLoader {
        /**
         * The holder class is initialised on first access, which gives exactly one instance.
         * App.getAppContext must already be usable at that moment.
         */
        private static final UserHelper HELPER = new UserHelper(App.getAppContext());
    }

    public static UserHelper getInstance() {
        return UserHelperLoader.HELPER;
    }

    /**
     * Each call queries the database.
     */
    public static boolean checkOnline() {
        User user = UserHelperLoader.HELPER.getOnLineUser();
        if (user == null)
            return false;
        return user.getIsOnline();
    }

    public static boolean checkOnline(User user) {
        if (user == null)
            return false;
        return user.getIsOnline();
    }


    private UserHelper(Context mContext) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored users are lost on an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        mUserDao = new DaoMaster(db).newSession().getUserDao();
    }


    @Override
    public void insert(User user) {
        User oldUser = findByID(user.getUser_id());
        if (oldUser == null) {
            // The local key is nulled so that greenDAO assigns a new one.
            user.setId(null);
            mUserDao.insert(user);
        } else {
            // Null or empty incoming fields leave the stored values unchanged.
            if (!TextUtils.isEmpty(user.getMobile())) {
                oldUser.setMobile(user.getMobile());
            }
            if (!TextUtils.isEmpty(user.getNickname())) {
                oldUser.setNickname(user.getNickname());
            }
            if (!TextUtils.isEmpty(user.getAvatar())) {
                oldUser.setAvatar(user.getAvatar());
            }
            if (!TextUtils.isEmpty(user.getApiToken())) {
                oldUser.setApiToken(user.getApiToken());
            }
            if (!TextUtils.isEmpty(user.getRcloud_token())) {
                oldUser.setRcloud_token(user.getRcloud_token());
            }
            if (!TextUtils.isEmpty(user.getPassword())) {
                oldUser.setPassword(user.getPassword());
            }
            // is_doctor is overwritten unless the incoming value is exactly "0". A null value is
            // not "0", so it does overwrite.
            if (!TextUtils.equals(user.getIs_doctor(), "0")) {
                oldUser.setIs_doctor(user.getIs_doctor());
            }
            // The online flag and the date are always copied, even when they are false or null.
            oldUser.setIsOnline(user.getIsOnline());
            oldUser.setDate(user.getDate());
            mUserDao.update(oldUser);
        }
    }

    @Override
    public void delete(User user) {
        // Delete looks up the row by user_id to get its local key. It does nothing when no row
        // matches.
        User oldUser = findByID(user.getUser_id());
        if(oldUser!=null)
            mUserDao.deleteByKey(oldUser.getId());
    }

    @Override
    public void clear() {
        mUserDao.deleteAll();
    }

    @Override
    public void update(User user) {
        // The update is by local key, so the user must carry the id from an earlier load.
        mUserDao.update(user);
    }

    @Override
    public User findByID(long id) {
        // unique() returns null when nothing matches, and limit(1) stops it from failing when
        // several rows match.
        return mUserDao.queryBuilder()
                .where(UserDao.Properties.User_id.eq(id))
                .limit(1)
                .unique();
    }

    @Override
    public User find(WhereCondition condition) {
        return mUserDao.queryBuilder()
                .where(condition)
                .limit(1)
                .unique();
    }

    @Override
    public List<User> findList(WhereCondition condition) {

        return mUserDao.queryBuilder()
                .where(condition)
                .list();
    }

    /**
     * If several rows are online, only one of them is returned.
     */
    public User getOnLineUser() {
        return mUserDao.queryBuilder()
                .where(UserDao.Properties.IsOnline.eq(true))
                .limit(1)
                .unique();
    }

    /**
     * 查询全部数据
     */
    public List<User> getAllUser() {
        List<User> list = mUserDao.queryBuilder()
                .orderDesc(UserDao.Properties.Date)
                .list();
        // A null result becomes an empty list, so callers never get null.
        return list == null ? new ArrayList<User>(0) : list;
    }

    public void setLoginOut() {
        User oldUser = mUserDao.queryBuilder()
                .where(UserDao.Properties.IsOnline.eq(true))
                .limit(1)
                .unique();

        // Only one online row is switched off per call.
        if (oldUser != null) {
            oldUser.setIsOnline(false);
            mUserDao.update(oldUser);
        }
    }
}

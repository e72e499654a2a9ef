/*
 * Maps User objects to rows of the USER table and back for greenDAO. DaoMaster calls createTable
 * and dropTable. bindValues fills insert and update statements in column order, and readEntity and
 * readKey read cursor columns at matching positions. updateKeyAfterInsert copies the generated row
 * id back into the entity. The Property ordinals, the CREATE TABLE columns, the bind indexes
 * (ordinal plus one) and the cursor offsets must stay in step.
 */
package greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import greendao.entity.User;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Quoted wherever it appears in SQL, so the name is taken literally.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name; Id is the only key and uses the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The primitive long type matches the NOT NULL column; a NULL here would read back as 0
         * through getLong.
         */
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property ApiToken = new Property(5, String.class, "apiToken", false, "API_TOKEN");
        public final static Property Rcloud_token = new Property(6, String.class, "rcloud_token", false, "RCLOUD_TOKEN");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property Is_doctor = new Property(8, String.class, "is_doctor", false, "IS_DOCTOR");
        /**
         * Stored as INTEGER 1 or 0, written in bindValues and read back as non-zero in readEntity.
         */
        public final static Property IsOnline = new Property(9, boolean.class, "isOnline", false, "IS_ONLINE");
        /**
         * Stored as epoch milliseconds in an INTEGER column, or NULL when there is no date.
         */
        public final static Property Date = new Property(10, java.util.Date.class, "date", false, "DATE");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement succeeds quietly when USER already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's rowid, and AUTOINCREMENT keeps ids of
        // deleted rows from being reused. Only USER_ID and IS_ONLINE are NOT NULL, matching the
        // primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: user_id
                "\"MOBILE\" TEXT," + // 2: mobile
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"API_TOKEN\" TEXT," + // 5: apiToken
                "\"RCLOUD_TOKEN\" TEXT," + // 6: rcloud_token
                "\"PASSWORD\" TEXT," + // 7: password
                "\"IS_DOCTOR\" TEXT," + // 8: is_doctor
                "\"IS_ONLINE\" INTEGER NOT NULL ," + // 9: isOnline
                "\"DATE\" INTEGER);"); // 10: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities; clearing first makes every skipped null field
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        bindString(stmt, 3, entity.getMobile());
        bindString(stmt, 4, entity.getNickname());
        bindString(stmt, 5, entity.getAvatar());
        bindString(stmt, 6, entity.getApiToken());
        bindString(stmt, 7, entity.getRcloud_token());
        bindString(stmt, 8, entity.getPassword());
        bindString(stmt, 9, entity.getIs_doctor());
        stmt.bindLong(10, entity.getIsOnline() ? 1L : 0L);
        java.util.Date date = entity.getDate();
        if (date != null) {
            // getTime gives milliseconds, which readEntity turns back into a Date.
            stmt.bindLong(11, date.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        bindString(stmt, 3, entity.getMobile());
        bindString(stmt, 4, entity.getNickname());
        bindString(stmt, 5, entity.getAvatar());
        bindString(stmt, 6, entity.getApiToken());
        bindString(stmt, 7, entity.getRcloud_token());
        bindString(stmt, 8, entity.getPassword());
        bindString(stmt, 9, entity.getIs_doctor());
        stmt.bindLong(10, entity.getIsOnline() ? 1L : 0L);
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(11, date.getTime());
        }
    }

    /**
     * Skips null so the slot keeps the NULL left by clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order 0..10 and must match the User constructor's parameter
        // order.
        return new User(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // user_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // apiToken
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // rcloud_token
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // password
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // is_doctor
                cursor.getShort(offset + 9) != 0, // isOnline
                cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // date
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing entity in place from the same column positions as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApiToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRcloud_token(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIs_doctor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsOnline(cursor.getShort(offset + 9) != 0);
        entity.setDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // For an INTEGER PRIMARY KEY the new rowId is the _id value, so the entity gets the key
        // SQLite chose.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this reads the id without a null check on the entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update rows and refresh entities through this DAO.
        return true;
    }
}

/*
 * Abstract contract for storing one greenDAO entity type: insert, delete, clear, update, and
 * lookups by id, by one condition, or as a list.
 */
package greendao.util;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public abstract class BaseBeanHelper<T> {

    public abstract void insert(T t);

    public abstract void delete(T t);

    public abstract void clear();

    public abstract void update(T t);

    public abstract T findByID(long id);

    public abstract T find(WhereCondition condition);

    public abstract List<T> findList(WhereCondition condition);
}

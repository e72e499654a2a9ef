/*
 * Base RecyclerView adapter that inflates one layout for every row and delegates binding to
 * convert. It is backed by a list it holds directly and edits through addAll, replace and remove,
 * each followed by a notify call. It also keeps page counters for paged loading: callers set
 * curpage and pagecount and ask nextIndex for the next request's page string. The row count equals
 * the list size, so the extra-row convert overload only runs when a subclass overrides
 * getItemCount.
 */
package me.oo.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *           : 通用Adapter，单一item布局，带分页状态（curpage / pagecount）
 * </pre>
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {
    // 数据源，子类可直接读写，改动后自行 notify
    protected List<T> mDatas;
    private final int mLayoutId;
    // 当前已加载到的页码，0 表示还没加载过
    private int curpage;
    // 总页数，未设置前按 10 页算
    private int pagecount = 10;

    /**
     * @param datas    数据源，Adapter 直接持有这个列表（不复制）
     * @param layoutId item布局的资源ID
     */
    public CommonAdapter(@NonNull List<T> datas, @LayoutRes int layoutId) {
        // A null list is replaced by a new empty list, so later calls need no null checks.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is never consulted.
        return CommonHolder.get(parent.getContext(), parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        // 数据范围内的行走 convert(holder, item, position)；子类在数据之后多加的行（如 footer）走
        // convert(holder, position)
        if (position < mDatas.size()) {
            convert(holder, mDatas.get(position), position);
        } else {
            convert(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 绑定一条数据
     */
    public abstract void convert(CommonHolder holder, T item, int position);

    /**
     * 绑定数据之外的行（position >= 数据条数），默认什么都不做
     */
    public void convert(CommonHolder holder, int position) {
    }

    public List<T> getDataList() {
        return mDatas;
    }

    public T getItemData(int position) {
        return mDatas.get(position);
    }

    /**
     * 追加数据（加载更多）
     */
    public void addAll(List<T> list) {
        if (list != null && !list.isEmpty()) {
            mDatas.addAll(list);
            // Notifies a full data change rather than just the appended range, so every visible
            // row rebinds.
            notifyDataSetChanged();
        }
    }

    /**
     * 用新数据替换全部数据（刷新）；null 当作空列表
     */
    public void replace(List<T> list) {
        // 传入的就是自己的列表时不能先 clear
        if (list != mDatas) {
            mDatas.clear();
            if (list != null) {
                mDatas.addAll(list);
            }
        }
        // Notifies even when the argument is the adapter's own list, so passing getDataList()
        // after editing it in place just refreshes.
        notifyDataSetChanged();
    }

    /**
     * 删除一条数据，后面的行重新绑定以更新 position
     */
    public void remove(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyItemRemoved(position);
            // E.g. remove(1) on 5 items leaves 4, and rows 1..3 rebind so their positions shift
            // down by one.
            notifyItemRangeChanged(position, mDatas.size() - position);
        }
    }

    /**
     * 下一次请求的页码：刷新时为 "1"，否则为 curpage + 1，但不超过 pagecount + 1
     */
    public String nextIndex(boolean isRefresh) {
        // With pagecount 10: curpage 3 gives "4", curpage 10 gives "11" and curpage 12 gives "11".
        if (isRefresh) {
            return "1";
        } else {
            if (curpage > pagecount) {
                return String.valueOf(pagecount + 1);
            } else {
                return String.valueOf(curpage + 1);
            }
        }
    }

    public int getCurpage() {
        return curpage;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }
}

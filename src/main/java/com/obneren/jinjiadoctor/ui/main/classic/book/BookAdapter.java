/*
 * Lists book content items in a RecyclerView, one item_book_content row each. Each row puts an
 * item's content text into its title TextView, which is made scrollable once per holder when the
 * holder is created.
 */
package com.obneren.jinjiadoctor.ui.main.classic.book;

import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.BookContentBeen;

import java.util.List;

import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public class BookAdapter extends CommonAdapter<BookContentBeen> {

    public BookAdapter(@NonNull List<BookContentBeen> mDatas) {
        super(mDatas, R.layout.item_book_content);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonHolder holder = super.onCreateViewHolder(parent, viewType);
        // Set here, not in convert, so it runs once per holder rather than on every rebind of a
        // reused holder. The TextView then scrolls its own text when the text overflows.
        TextView content = (TextView) holder.getView(R.id.title);
        content.setMovementMethod(new ScrollingMovementMethod());
        return holder;
    }

    @Override
    public void convert(CommonHolder holder, BookContentBeen object, int position) {
        holder.setText(R.id.title, object.content);

    }
}

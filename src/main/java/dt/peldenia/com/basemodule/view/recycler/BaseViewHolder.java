/*
 * Holds one row's view; subclasses override onBind, which does nothing here, to show the item
 * BaseAdapter passes.
 */
package dt.peldenia.com.basemodule.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 一行的 ViewHolder：onBind 显示该行数据
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(T data, int position) {
    }
}

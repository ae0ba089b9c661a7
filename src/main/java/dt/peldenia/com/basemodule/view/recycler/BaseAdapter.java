/*
 * Keeps the rows in one list that the adapter owns. Callers change it through getList and must
 * notify the adapter themselves. Each bind hands the row's item and its position to the holder's
 * onBind.
 */
package dt.peldenia.com.basemodule.view.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表，每行交给 BaseViewHolder.onBind
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    private final ArrayList<T> list = new ArrayList<>();

    public ArrayList<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.onBind(list.get(position), position);
    }
}

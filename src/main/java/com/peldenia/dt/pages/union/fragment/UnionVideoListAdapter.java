/*
 * Supplies the category video list: BaseAdapter holds the rows the fragment fills through getList,
 * and each new row gets a UnionVideoItemHolder with the app id given at construction.
 */
package com.peldenia.dt.pages.union.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.association.UnionVideolistEntity;

import dt.peldenia.com.basemodule.view.recycler.BaseAdapter;
import dt.peldenia.com.basemodule.view.recycler.BaseViewHolder;

public class UnionVideoListAdapter extends BaseAdapter<UnionVideolistEntity> {

    private String appid ;

    public UnionVideoListAdapter(String appid){
        this.appid = appid;
    }

    @Override
    public BaseViewHolder<UnionVideolistEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnionVideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_union_list_item, parent, false),appid);
    }
}

/*
 * A ViewPager of emoji pages built from Emoparser's resource list: setAdapter() splits the ids
 * into pages of PAGE_SIZE, and each page is a seven-column GridView made on demand, with one
 * delete cell after its faces. Clicks go to the listener held in onEmoGridViewItemClick, which is
 * read at click time, so it can be set before or after setAdapter().
 */
package com.peldenia.dt.view.emogrid;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldenia.dt.R;

/**
 * 表情面板：每页20个表情，最后一格为删除键；点击时回调表情的序号（页号*20+格号）和页号
 */
public class EmoGridView extends ViewPager {

    private static final int PAGE_SIZE = 20;
    private static final int COLUMNS = 7;

    public interface OnEmoGridViewItemClick {
        void onItemClick(int facesPos, int viewIndex);
    }

    private OnEmoGridViewItemClick onEmoGridViewItemClick;

    public EmoGridView(Context context) {
        super(context);
    }

    public EmoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmoGridViewItemClick(OnEmoGridViewItemClick onEmoGridViewItemClick) {
        this.onEmoGridViewItemClick = onEmoGridViewItemClick;
    }

    public void setAdapter() {
        final int[] resIds = Emoparser.getInstance(getContext()).getResIdList();
        // Ceiling division: 16 ids give 1 page, and 45 give 3.
        final int pages = (resIds.length + PAGE_SIZE - 1) / PAGE_SIZE;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the grid itself as its key, so identity is the right
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridView grid = createPage(resIds, position);
                // The page must be added to the container here and removed in destroyItem, or the
                // pager has no view to show.
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private GridView createPage(final int[] resIds, final int page) {
        final int start = page * PAGE_SIZE;
        // The last page may be short: with 45 ids, page 2 starts at 40 and holds 5 faces.
        final int faces = Math.min(PAGE_SIZE, resIds.length - start);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell holds the delete key; it sits right after the faces, so on a
                // short page it comes before the 21st slot.
                return faces + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid hands one back.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setImageResource(position == faces ? R.drawable.emoji_delete : resIds[start + position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmoGridViewItemClick != null) {
                    // The delete cell reports start + faces, one past the page's last face: on the
                    // only page of 16 faces it reports 16.
                    onEmoGridViewItemClick.onItemClick(start + position, page);
                }
            }
        });
        return grid;
    }
}

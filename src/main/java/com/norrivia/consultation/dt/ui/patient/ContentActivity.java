/*
 * Shows the complaint text and a grid of picture URLs, both taken from the "content" and
 * "pictures" intent extras. Tapping a picture opens the image pager at that position over the
 * adapter's full list.
 */
package com.norrivia.consultation.dt.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.base.ui.Bar;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.R;

import java.util.ArrayList;

/**
 * 病情描述
 */
public class ContentActivity extends AppCompatActivity {

    private static final String TAG = ContentActivity.class.getSimpleName();

    /**
     * Request code the picture preview is launched with.
     */
    public static final int REQUEST_CODE_PREVIEW = 1;

    private GridView mPictureGridView;

    private TextView mContentEditText;

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    /**
     * Created empty and filled once in onCreate; the item listener reads its pictures and count.
     */
    private PictureAdapter mAdapter = new PictureAdapter();

    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The pager receives the adapter's own list, the tapped index and the total count.
            // With three pictures, tapping the second passes position 1 and count 3, along with
            // false and the private bucket type.
            Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(
                    parent.getContext(),
                    new ImagePagerActivity.Data(mAdapter.getPictures(), position, mAdapter.getCount(), false, BucketType.PRIVATE));
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        mPictureGridView = (GridView) findViewById(R.id.grid_view);

        mContentEditText = (TextView) findViewById(R.id.text_content);

        Bar bar = new Bar(this);
        bar.setTitle("病情描述");
        bar.setNavigationOnClickListener(mBackListener);

        String content = getIntent().getStringExtra("content");
        // An empty or absent extra leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            mContentEditText.setText(content);
        }

        ArrayList<String> pictures = getIntent().getStringArrayListExtra("pictures");
        // Without pictures the grid is hidden, but it still gets the empty adapter and listener.
        if (pictures != null && pictures.size() > 0) {
            mAdapter.getPictures().addAll(pictures);
        } else {
            mPictureGridView.setVisibility(View.GONE);
        }
        mPictureGridView.setAdapter(mAdapter);
        mPictureGridView.setOnItemClickListener(mItemListener);
    }
}

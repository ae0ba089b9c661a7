/*
 * Gives activities a standard action bar with a left image, a title, a right image and right-hand
 * text. setMyActionBarView inflates the bar, keeps its four views in fields and routes their
 * clicks to overridable hooks. The set, show and hide methods then change those views. Each of
 * them does nothing while the fields are still null, that is, before setMyActionBarView has run.
 * By default the left image finishes the activity, and the other three hooks do nothing until a
 * subclass overrides them.
 */
package com.peldenia.dt.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

public abstract class BaseActionBarActivity extends BaseDtActivity {
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private TextView textViewRight;
    private TextView textViewTitle;

    @Override
    protected View setMyActionBarView() {
        // The view is inflated without a parent; the caller places the returned view.
        View view = getLayoutInflater().inflate(R.layout.actionbar_normal_layout, null);
        imageViewLeft = (ImageView) view.findViewById(R.id.image_left);
        imageViewRight = (ImageView) view.findViewById(R.id.image_right);
        textViewRight = (TextView) view.findViewById(R.id.text_right);
        textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        // A TextView must be selected for marquee scrolling to run, so a long title can scroll if
        // the layout asks for marquee ellipsizing.
        textViewTitle.setSelected(true);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Each listener reports the click to VdsAgent first and then calls its hook.
                VdsAgent.onClick(this, v);
                clickMyLeftView();
            }
        });
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyRightView();
            }
        });
        textViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyTitleView();
            }
        });
        textViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickMyTextViewRight();
            }
        });
        return view;
    }

    /**
     * 设置title内容
     */
    public void setMyActionBarTitle(String title) {
        // A null or empty title is ignored, so the current text stays.
        if (textViewTitle!=null&&!TextUtils.isEmpty(title))
            textViewTitle.setText(title);
    }

    public void setMyImageViewLeft(int res) {
        // Negative ids are ignored. A valid id also makes the image visible again after
        // hideMyLeftView.
        if (imageViewLeft != null && res >= 0) {
            imageViewLeft.setImageResource(res);
            imageViewLeft.setVisibility(View.VISIBLE);
        }
    }

    public void setMyImageViewRight(int res) {
        if (imageViewRight != null && res >= 0) {
            imageViewRight.setImageResource(res);
            imageViewRight.setVisibility(View.VISIBLE);
        }
    }

    public void setMyTextViewRight(String text) {
        if (textViewRight != null && !TextUtils.isEmpty(text)) {
            textViewRight.setVisibility(View.VISIBLE);
            textViewRight.setText(text);
        }
    }

    /**
     * INVISIBLE keeps the view's space, so hiding an icon does not shift the title.
     */
    public void hideMyLeftView() {
        if (imageViewLeft != null) {
            imageViewLeft.setVisibility(View.INVISIBLE);
        }
    }

    public void hideMyRightView() {
        if (imageViewRight != null) {
            imageViewRight.setVisibility(View.INVISIBLE);
        }
    }

    public void hideMyRightText() {
        if (textViewRight != null) {
            textViewRight.setVisibility(View.INVISIBLE);
        }
    }

    public void showMyLeftView() {
        if (imageViewLeft != null) {
            imageViewLeft.setVisibility(View.VISIBLE);
        }
    }

    public void showMyRightView() {
        if (imageViewRight != null) {
            imageViewRight.setVisibility(View.VISIBLE);
        }
    }

    public void showMyRightText() {
        if (textViewRight != null) {
            textViewRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the default back action; override it to intercept the left image.
     */
    public void clickMyLeftView() {
        finish();
    }

    public void clickMyRightView() {

    }

    public void clickMyTextViewRight() {

    }

    public void clickMyTitleView() {

    }

    protected ImageView getImageViewLeft() {
        return imageViewLeft;
    }

    protected ImageView getImageViewRight() {
        return imageViewRight;
    }

    protected TextView getTextViewTitle() {
        return textViewTitle;
    }

    protected TextView getTextViewRight() {
        return textViewRight;
    }
}

/*
 * A label showing one of four sign-up states: join, signed up, live now or finished. Each state
 * has its own background, text colour, padding and fixed Chinese label. The initial state comes
 * from a layout attribute or defaults to Join, and setType changes it later. Click listeners set
 * on the view are wrapped so they fire only while the state is Join.
 */
package com.peldenia.dt.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

/**
 * 用于表示用户点击的自定义Text
 * 不同的类型的展示样式会有差别
 */
public class LiveItemActionTextView extends TextView {

    /**
     * Each constant's int matches the attribute value that init maps to it.
     */
    public enum Type {
        /**未报名状态*/
        Join(0),
        /**已报名状态*/
        Signed(1),
        /**正在直播状态*/
        Living(2),
        /**已经结束状态*/
        Finish(3);

        final int type;

        Type(int type) {
            this.type = type;
        }
    }

    /**
     * Defaults to Join, which also applies when the attribute is missing or outside 0 to 3.
     */
    private Type type = Type.Join;

    private int paddingV;
    private int paddingH;
    private OnClickListener clickListener;

    public LiveItemActionTextView(Context context) {
        super(context);
        init(context, null);
    }

    public LiveItemActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LiveItemActionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveItemActionTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveItemActionTextView);
            // Reads the first attribute of the LiveItemActionTextView styleable as an int. Values
            // 0 to 3 pick the matching Type, and any other value keeps the current one.
            int type = a.getInt(0, 0);
            switch (type) {
                case 0:
                    this.type = Type.Join;
                    break;
                case 1:
                    this.type = Type.Signed;
                    break;
                case 2:
                    this.type = Type.Living;
                    break;
                case 3:
                    this.type = Type.Finish;
            }
            // Recycled right after reading, because TypedArray instances are pooled.
            a.recycle();
        }

        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converted from dp to pixels once here; at density 2 this gives 12 px horizontal and 10
        // px vertical padding, used only by the Join style.
        paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

        // Applies the style even without attributes, so a view built in code starts with the Join
        // look.
        setType(type);
    }

    /**
     * Changes the appearance (background, text colour, padding and label) and assigns
     * the type field.
     */
    public void setType(Type type) {
        this.type = type;
        switch (type) {
            case Finish:
                setTypeFinish();
                break;
            case Living:
                setTypeLiving();
                break;
            case Signed:
                setTypeSigned();
                break;
            case Join:
                setTypeJoin();
                break;
            default:
                setTypeJoin();
                break;
        }
    }

    private void setTypeLiving() {
        setBackgroundColor(0xFFDAEFFF);
        setTextColor(0xFF007AFF);
        // Zero padding here and in the other non-Join styles undoes the padding that Join adds,
        // since the view can move between states.
        setPadding(0, 0, 0, 0);
        setText("正在直播");
    }

    private void setTypeFinish() {
        setBackgroundColor(0xFFF2F2F2);
        setTextColor(0xFF666666);
        setPadding(0, 0, 0, 0);
        setText("已结束");
    }

    private void setTypeSigned() {
        setBackgroundColor(0xFFDAEFFF);
        setTextColor(0xFF007AFF);
        setPadding(0, 0, 0, 0);
        setText("已报名");
    }

    private void setTypeJoin() {
        // Join is the only style with a drawable background and padding; the others use flat
        // colours.
        setBackgroundResource(R.drawable.bg_live_item_action_join);
        setTextColor(Color.WHITE);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setText("我要报名");
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The caller's listener is stored and a wrapper is registered in its place. A null
        // listener still installs the wrapper, which keeps the view clickable.
        clickListener = l;
        super.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // The type is checked at click time, so a state change through setType takes
                // effect without registering the listener again.
                if (clickListener != null && type ==Type.Join) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}

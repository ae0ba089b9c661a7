/*
 * Builds one popup row: the constructor reads an icon, label, divider flag, tint color and text
 * size from XML attributes, then initView inflates tool_popup_item, applies those values to its
 * views and adds it as this layout's child. Only the divider stays reachable afterwards, through
 * hideDivider and showDivider.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenia.dt.R;

/**
 * 对话框条目控件
 */
public class ToolPopupItem extends RelativeLayout {
    private final Drawable iconDrawable;
    private final String itemText;
    private final boolean isShowDivider;
    private View divider;
    /**
     * -1 means no tint; as an ARGB int it equals opaque white, so a white tint is treated as none.
     */
    private int tintColor = -1;
    private float textSize;

    public ToolPopupItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolPopupStyle);
    }
    public ToolPopupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolPopupItem, defStyleAttr, 0);
        iconDrawable = typedArray.getDrawable(1);
        itemText = typedArray.getString(3);
        isShowDivider = typedArray.getBoolean(0, true);
        tintColor = typedArray.getColor(2, -1);
        // The size is read as a plain float and applied in sp, defaulting to 14sp.
        textSize = typedArray.getFloat(4, 14);
        if(typedArray != null) {
            typedArray.recycle();
        }
        initView(context);

    }

    public void hideDivider(){
        // GONE also frees the divider's space, unlike the INVISIBLE used when the XML flag is
        // false.
        divider.setVisibility(View.GONE);
    }

    public void showDivider(){
        divider.setVisibility(View.VISIBLE);
    }
    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own XML layout params are dropped and
        // replaced by the MATCH_PARENT/WRAP_CONTENT params added below.
        View rootView = inflater.inflate(R.layout.tool_popup_item, null);
        ImageView iconImg = (ImageView)rootView.findViewById(R.id.tool_popup_img);
        TextView nameTxt = (TextView)rootView.findViewById(R.id.tool_popup_text);
        divider = rootView.findViewById(R.id.tool_popup_divider);

        if(tintColor != -1 && iconDrawable != null){
            // mutate() gives this drawable its own state so the color filter does not spread to
            // other drawables loaded from the same resource.
            iconDrawable.mutate().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        }
        iconImg.setImageDrawable(iconDrawable);
        nameTxt.setText(itemText);
        nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if(isShowDivider){
            divider.setVisibility(VISIBLE);
        }else{
            divider.setVisibility(INVISIBLE);
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

    }

}

/*
 * Inflates the tool_popup_header layout into this RelativeLayout and fills its text view with a
 * string read once from XML attributes during construction; the text cannot be changed afterwards.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenia.dt.R;

/**
 * 对话框页头控件
 */
public class ToolPopupHeader extends RelativeLayout {
    private final String itemText;

    public ToolPopupHeader(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolPopupStyle);
    }

    public ToolPopupHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The toolPopupStyle theme attribute supplies defaults; index 0 is the first entry of the
        // ToolPopupHeader styleable, and getString yields null when it is unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolPopupHeader, defStyleAttr, 0);
        itemText = typedArray.getString(0);
        typedArray.recycle();

        initView(context);
    }


    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.tool_popup_header, this, true);
        TextView nameTxt = (TextView)rootView.findViewById(R.id.tool_popup_header_text);
        nameTxt.setText(itemText);
    }
}

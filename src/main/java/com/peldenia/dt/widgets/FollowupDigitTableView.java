/*
 * Shows one follow-up item read-only as a name label and a value label. The constructor adds both
 * labels side by side with equal weights. One of the three display methods is then called to fill
 * and arrange them: a number with its unit, a date, or multi-line text placed under the name.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenia.dt.entities.visit.FollowupData;

/**
 * 随访项目的一行：项目名与患者填写的数字（带单位）、日期或多行文本，只读显示
 */
public class FollowupDigitTableView extends LinearLayout {
    private TextView nameText;
    private TextView valueText;

    public FollowupDigitTableView(Context context) {
        super(context);
        // Converts 12 dp to pixels for the current screen density, for example 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        nameText = new TextView(context);
        valueText = new TextView(context);
        // Both labels have zero width and weight 1, so in horizontal mode each one takes half of
        // the row.
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void displayInputDigit(FollowupData.Stuffs stuff) {
        setOrientation(HORIZONTAL);
        valueText.setGravity(Gravity.END);
        String unit = stuff.getConstraint().getUnit();
        nameText.setText(stuff.getStuffname());
        // The unit is added only when it is non-empty and the value is not the "未填写" placeholder.
        // For example, value "60" with unit "kg" shows "60kg", while the placeholder stays as it
        // is.
        valueText.setText(TextUtils.isEmpty(unit) || "未填写".equals(stuff.getValue()) ? stuff.getValue() : stuff.getValue() + unit);
    }

    public void displayInputDate(FollowupData.Stuffs stuff, FragmentManager fragmentManager) {
        setOrientation(HORIZONTAL);
        valueText.setGravity(Gravity.END);
        nameText.setText(stuff.getStuffname());
        valueText.setText(stuff.getValue());
    }

    public void displayInputMulTxt(FollowupData.Stuffs stuff) {
        // Switches to a vertical stack, with the name above the value and each at full width.
        setOrientation(VERTICAL);
        nameText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The value label is removed and added again with new params, so it stays the last child
        // under the name.
        removeView(valueText);
        addView(valueText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameText.setText(stuff.getStuffname());
        valueText.setText(stuff.getValue());
    }
}

/*
 * Shows a follow-up choice item read-only: the item name, then one disabled button for each
 * option, checked when the saved value contains it. setStuff clears and rebuilds the children on
 * every call, so a view can be reused for another item.
 */
package com.peldenia.dt.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldenia.dt.entities.visit.FollowupData;

import java.util.Arrays;
import java.util.List;

/**
 * 随访的选择项目：项目名与全部选项，患者选中的选项打勾（valtype 3 单选，4 多选，多选的值以逗号分隔），只读显示
 */
public class FollowupSelectGroup extends LinearLayout {

    public FollowupSelectGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public void setStuff(FollowupData.Stuffs stuff) {
        // Drops any buttons from an earlier item before the new ones are built.
        removeAllViews();
        TextView nameText = new TextView(getContext());
        nameText.setText(stuff.getStuffname());
        addView(nameText);
        // An empty or null value means nothing is checked. "A,B" splits into ["A", "B"]. There is
        // no trimming, so options must match the split parts exactly.
        List<String> chosen = TextUtils.isEmpty(stuff.getValue()) ? null : Arrays.asList(stuff.getValue().split(","));
        List<String> options = stuff.getConstraint().getOptions();
        // With no options, only the name label is shown.
        if (options == null) {
            return;
        }
        // valtype "4" gives checkboxes; any other valtype gives radio buttons. The buttons are
        // never put in a RadioGroup.
        boolean multiple = "4".equals(stuff.getConstraint().getValtype());
        for (String option : options) {
            CompoundButton button = multiple ? new CheckBox(getContext()) : new RadioButton(getContext());
            button.setText(option);
            button.setChecked(chosen != null && chosen.contains(option));
            // Disabled buttons keep their checked state but cannot be changed by the user.
            button.setEnabled(false);
            addView(button);
        }
    }
}

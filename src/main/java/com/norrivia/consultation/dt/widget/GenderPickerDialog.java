/*
 * Shows a dialog fragment with a two-value number picker for choosing gender, and reports the
 * choice through OnGenderListener when OK is pressed. newDateInstance stores the starting
 * selection in the arguments, onViewCreated reads it back to set up the picker, and the OK handler
 * maps the picker value 1 or 2 onto the matching label.
 */
package com.norrivia.consultation.dt.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.consultation.dt.R;

public class GenderPickerDialog extends DialogFragment {

    /**
     * Labels are indexed by picker value minus one: value 1 gives GENDER[0] and value 2 gives
     * GENDER[1].
     */
    private final String[] GENDER = new String[]{"男", "女"};

    private NumberPicker genderPicker;
    private OnGenderListener onGenderListener;

    public GenderPickerDialog() {

    }

    /**
     * Stores init under "current" in the arguments, which onViewCreated reads to preselect the
     * picker; any value other than 2, such as 0, ends up selecting 1.
     */
    public static GenderPickerDialog newDateInstance(int init) {
        Bundle bundle = new Bundle();
        bundle.putInt("current", init);
        GenderPickerDialog genderPickerDialog = new GenderPickerDialog();
        genderPickerDialog.setArguments(bundle);
        return genderPickerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gender_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_ok).setOnClickListener(okClickListener);
        genderPicker = (NumberPicker) view.findViewById(R.id.picker_gender);
        genderPicker.setDisplayedValues(new String[]{"男", "女"});
        // Keeps the picker's inner text field from taking focus, so the value changes only by
        // scrolling and no keyboard appears.
        genderPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Values 1 and 2 line up with the two displayed labels, and this same numbering is what
        // the listener receives as gender.
        genderPicker.setMinValue(1);
        genderPicker.setMaxValue(2);

        int value = getArguments().getInt("current");
        if (value == 2) {
            genderPicker.setValue(2);
        } else {
            genderPicker.setValue(1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requesting no title has to happen before the dialog's content is set, which the base
        // onCreateDialog has not yet done.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            dismiss();
            // The listener is optional; without one, OK only closes the dialog.
            if (onGenderListener != null) {
                onGenderListener.onGender(GenderPickerDialog.this, genderPicker.getValue(),
                        GENDER[genderPicker.getValue() - 1]);
            }
        }
    };

    public void setOnGenderListener(OnGenderListener onGenderListener) {
        this.onGenderListener = onGenderListener;
    }

    public interface OnGenderListener {
        void onGender(GenderPickerDialog dialog, int gender, String genderText);
    }
}

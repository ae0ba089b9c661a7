/*
 * Shows a dialog without a title that offers two choices: forever or a specific date. Tapping
 * either one calls the matching OnItemClick method and then dismisses the dialog. The clicks call
 * the listener directly, so setOnItemClick must be called before the dialog can be tapped.
 */
package com.peldenia.dt.pages.userspace;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;

public class ObligationDateChoose extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, so this runs
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.userspace_obligation_date_choose, null);
        rootView.findViewById(R.id.ll_forever).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is told about the choice before dismiss, so the caller can act on
                // it, for example by opening a date picker.
                onItemClick.foreverClick();
                dismiss();
            }
        });
        rootView.findViewById(R.id.ll_specific_date).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onItemClick.specificDateClick();
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * One method per option row. The dialog passes no data, only which row was tapped.
     */
    public interface OnItemClick {
        void foreverClick();
        void specificDateClick();
    }
    private OnItemClick onItemClick;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}

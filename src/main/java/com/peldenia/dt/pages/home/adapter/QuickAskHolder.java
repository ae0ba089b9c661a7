/*
 * Sets up the quick-ask section of the home list: an inner list backed by a QuickAskAdapter, an
 * empty tip, and three tappable areas. Every click is forwarded to the
 * HomeAdapter.OnQuickAskListener given at construction. Item taps become onGrabOrderDetail, the
 * quick-ask box onGrabOrder and the consult box onMorePatientConsult. Both the load-another button
 * and the empty tip call onAnotherBatch. onBindView only pushes new data into the adapter.
 */
package com.peldenia.dt.pages.home.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.QuickAskEntity;
import com.peldenia.dt.widgets.ExpandRecyclerView;

import java.util.List;

public class QuickAskHolder extends RecyclerView.ViewHolder {
    private QuickAskAdapter adapter;
    private View btnLoadAnother;
    private ExpandRecyclerView recyclerView;
    private HomeAdapter.OnQuickAskListener listener;
    private View boxQuickAsk;
    private View boxPatientConsult;

    /**
     * Each listener reads the listener field when clicked, not when created, so the assignment
     * later in the constructor still takes effect; while it is null, taps are ignored.
     */
    private View.OnClickListener onAnotherBatchClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onAnotherBatch();
            }
        }
    };
    private View.OnClickListener onGrabOrderClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onGrabOrder();
            }
        }
    };
    private View.OnClickListener onPatientConsultMoreClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onMorePatientConsult();
            }
        }
    };

    private QuickAskAdapter.OnItemClickListener onItemClickListener = new QuickAskAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(QuickAskEntity entity) {
            if (listener != null) {
                listener.onGrabOrderDetail(entity);
            }
        }
    };
    /**
     * Tapping the empty tip retries by asking for another batch, the same as the load-another
     * button.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (listener != null) {
                listener.onAnotherBatch();
            }
        }
    };

    public QuickAskHolder(View itemView, HomeAdapter.OnQuickAskListener l) {
        super(itemView);

        // The empty tip must be found and wired before setEmptyView, which shows it immediately
        // because the new adapter has no data yet.
        View emtpyView = itemView.findViewById(R.id.empty_tip);
        TextView msgView = (TextView) itemView.findViewById(R.id.tv_empty_msg);
        msgView.setText("订单飞去火星了，请点击重试！");
        emtpyView.setOnClickListener(emptyClickListener);

        adapter = new QuickAskAdapter(itemView.getContext(), onItemClickListener);
        adapter.setEmptyView(emtpyView);

        recyclerView = (ExpandRecyclerView) itemView.findViewById(R.id.quick_ask_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Turns off the inner list's nested scrolling so scroll gestures go to the enclosing list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        listener = l;

        boxQuickAsk = itemView.findViewById(R.id.box_quick_ask);
        boxQuickAsk.setOnClickListener(onGrabOrderClickListener);
        boxPatientConsult = itemView.findViewById(R.id.box_patient_consult);
        boxPatientConsult.setOnClickListener(onPatientConsultMoreClickListener);
        btnLoadAnother = itemView.findViewById(R.id.btn_load_another);
        btnLoadAnother.setOnClickListener(onAnotherBatchClickListener);
    }

    /**
     * Passing null shows the empty tip, since setData treats it as an empty list.
     */
    public void onBindView(List<QuickAskEntity> quickAskList) {
        adapter.setData(quickAskList);
    }

}

/*
 * Shows one consultation request: it reads a service detail id from the launching intent, builds
 * the screen, then loads the request through the subclass's onLoadData and fills the views from
 * the result. The subclass supplies the header view, the footer view, the load call and the
 * default action text, and each create hook runs before its matching on-created hook inside
 * initView. A countdown built from the response's time reloads the data once it runs out, and a
 * one-time notice is shown per service detail id. The loaded record is kept in a field so the
 * image grid listener can open its complaint images.
 */
package com.norrivia.consultation.dt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.view.EmptyLayout;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.entities.Consultation;
import com.norrivia.consulation.entities.ConsultationPatient;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consulation.widget.Chronometer;
import com.norrivia.consultation.dt.R;

import rx.Observer;
import rx.Subscription;

public abstract class BaseConsultationRequestActivity<T extends ConsultationPatient> extends BaseActivity {

    public static final String SERVICEDETAIL_ID = "servicedetailid";

    protected String serviceDetailId;

    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private TextView tipsTextView;
    private Chronometer timeRemainTextView;
    private PatientInfoAdapter adapter;

    private Consultation consultation;

    private TextView expandTextView;
    private View customFooterView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A query parameter on the intent's data URI takes precedence; if a URI is present but
        // lacks the parameter, the string extra is not consulted.
        Uri data = getIntent().getData();
        if (data != null) {
            serviceDetailId = data.getQueryParameter(SERVICEDETAIL_ID);
        } else {
            serviceDetailId = getIntent().getStringExtra(SERVICEDETAIL_ID);
        }
        // Without an id the activity finishes before setContentView, so initView and loadData
        // never run and none of the view fields are assigned.
        if (TextUtils.isEmpty(serviceDetailId)) {
            Log.d(getClass().getSimpleName(), "service_id is null");
            finish();
        } else {
            setContentView(R.layout.activity_base_consultation_request);
            Bar bar = new Bar(this);
            onBarCreated(bar);

            initView();
            loadData();
        }
    }

    protected void onBarCreated(Bar bar) {

    }

    /**
     * Looks up views, runs the subclass's view hooks and wires the adapter; onResponse and the
     * listeners use these fields, so this must run before the first load.
     */
    protected void initView() {
        tipsTextView = (TextView) findViewById(R.id.text_tips);
        timeRemainTextView = (Chronometer) findViewById(R.id.text_time_remain);
        timeRemainTextView.setOnChronometerTickListener(chronometerTickListener);
        LayoutInflater layoutInflater = getLayoutInflater();

        // The subclass builds the view with the container passed as its parent, and the view is
        // added to that container here only after onFooterViewCreated has had a chance to set it
        // up.
        customFooterView = createFooterView(layoutInflater, ((ViewGroup) findViewById(R.id.foot_content)));
        onFooterViewCreated(customFooterView);
        ((ViewGroup) findViewById(R.id.foot_content)).addView(customFooterView);

        adapter = new PatientInfoAdapter();
        View headerView = createHeaderView(layoutInflater);
        adapter.addHeaderView(headerView);
        onHeaderViewCreated(headerView);
        // The adapter's footer layout is passed only to supply layout params; attaching is left to
        // addFooterView.
        View footerView = layoutInflater.inflate(R.layout.layout_consultation_request_footer, adapter.getFooterLayout(), false);
        expandTextView = (TextView) footerView.findViewById(R.id.text_expand);
        expandTextView.setOnClickListener(expandListener);
        adapter.addFooterView(footerView);
        adapter.getFooterLayout().setBackgroundColor(Color.WHITE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        emptyLayout = (EmptyLayout) findViewById(R.id.lay_empty);
        emptyLayout.setOnLayoutClickListener(emptyLayoutListener);
    }

    protected abstract View createHeaderView(LayoutInflater layoutInflater);

    protected abstract View createFooterView(LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract void onHeaderViewCreated(View headerView);

    protected abstract void onFooterViewCreated(View footerView);

    private View.OnClickListener emptyLayoutListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            loadData();
        }
    };

    /**
     * A new subscriber is built for every load, so each retry or reload gets a fresh one. The
     * setType codes switch the empty layout between its states at start, completion and error.
     */
    private ObserverSubscriber<T> createLoadDataObserverSubscriber() {
        //noinspection unchecked
        return new ObserverSubscriber<T>(ResonseObserver.<T>defaultObserver()) {
            @Override
            public void onStart() {
                super.onStart();
                emptyLayout.setType(2);
            }

            @Override
            public void onCompleted() {
                emptyLayout.setType(4);
            }

            @Override
            public void onNext(T consultationPatient) {
                super.onNext(consultationPatient);
                assert consultationPatient != null;
                // Kept so descGridViewItemClickListener can read the complaint image URLs after
                // the load.
                consultation = consultationPatient;
                onResponse(consultationPatient);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                emptyLayout.setType(1);
            }
        };
    }

    /**
     * Fills the tip, the countdown, the record list and the expand control from a loaded record,
     * then shows the notice dialog if this id has not seen it.
     */
    protected void onResponse(T consultationPatient) {
        tipsTextView.setText(consultationPatient.getTip());

        long time = consultationPatient.getTime();
        if (time > 0) {
            // The base is placed time ahead of now, so the clock counts down. For example, a time
            // of 60000 puts the base one minute ahead, and the tick listener reloads once the real
            // clock passes it.
            timeRemainTextView.setBase(SystemClock.elapsedRealtime() + time);
            timeRemainTextView.start();
            customFooterView.setVisibility(View.VISIBLE);
        } else {
            customFooterView.setVisibility(View.GONE);
            timeRemainTextView.setVisibility(View.GONE);
        }

        // The expand control only appears when there are more than two medical records.
        expandTextView.setVisibility(consultationPatient.getMedicalrecords().size() > 2 ? View.VISIBLE : View.GONE);
        adapter.setNewData(new WrappedList<>(consultationPatient.getMedicalrecords(), false));
        // Resets the label and arrow to the true state after new data is set.
        onExpandChanged(true);

        final SharedPreferences sharedPreferences = getSharedPreferences("consultation", MODE_PRIVATE);
        // Keyed by serviceDetailId with a default of true, so the dialog shows only for ids that
        // have not yet been marked. Dismissing it writes false, and setCancelable(false) leaves
        // the button as the way to dismiss it.
        if (sharedPreferences.getBoolean(serviceDetailId, true)) {
            new AlertDialog.Builder(BaseConsultationRequestActivity.this, R.style.dialog_with_one_button_theme)
                    .setTitle("温馨提示")
                    .setMessage(String.format("该订单有效时间为24小时\n若24小时内您未处理\n系统将为您做%s", defualtAction()))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            sharedPreferences.edit().putBoolean(serviceDetailId, false).apply();
                        }
                    })
                    .setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    protected abstract Subscription onLoadData(String serviceDetailId, Observer<T> observerSubscriber);

    protected abstract String defualtAction();

    /**
     * The subscription is handed to addSubscription. This runs from onCreate, from a tap on the
     * empty layout and when the countdown expires.
     */
    private void loadData() {
        addSubscription(onLoadData(serviceDetailId, createLoadDataObserverSubscriber()));
    }

    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // onExpandChanged receives the state from before the toggle, so the label and arrow
            // match the adapter's new state.
            boolean expand = adapter.isExpand();
            adapter.setExpand(!expand);
            onExpandChanged(expand);
        }
    };

    /**
     * When expand is true, the text reads 展开 and the down arrow is tinted with the theme color.
     * When it is false, the text reads 收起 with the untinted up arrow.
     */
    private void onExpandChanged(boolean expand) {
        expandTextView.setText(expand ? "展开" : "收起");
        DrawableWrapper drawableWrapper = new DrawableWrapper(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_green_arrow_down, getTheme()));
        drawableWrapper.setTint(getResources().getColor(R.color.theme_color));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(expandTextView, null, null, !expand ? ResourcesCompat.getDrawable(getResources(), R.drawable.icon_green_arrow_up, getTheme()) : drawableWrapper, null);
    }

    protected AdapterView.OnItemClickListener descGridViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The clicked position and the grid adapter's count are passed with the complaint URLs
            // of the record stored by onNext.
            Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(parent.getContext(), new ImagePagerActivity.Data(consultation.getComplaint().getUrls(), position, parent.getAdapter().getCount(), false, BucketType.PRIVATE));
            startActivity(intent);
        }
    };

    private Chronometer.OnChronometerTickListener chronometerTickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Fires on every tick, but only after the real clock has passed the base set in
            // onResponse; stopping first keeps later ticks from starting more reloads.
            if (SystemClock.elapsedRealtime() > chronometer.getBase()) {
                chronometer.stop();
                loadData();
            }
        }
    };
}

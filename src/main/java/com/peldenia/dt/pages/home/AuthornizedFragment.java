/*
 * Fragment form of the doctor-number screen, with its own action bar whose title and optional
 * settings and message icons come from arguments written by the two factory methods. initView
 * reads those arguments, shows the icons only when setting is true, binds the number view and
 * keeps it in step with CacheManager through RxBus. onClick sends taps to a see-more listener
 * supplied by the host, to DoctorIdentifyActivity, to SettingListActivity or to
 * HomeMyMessageActivity. A see-more tap does nothing until setOnSeeMoreClickedListener has been
 * called.
 */
package com.peldenia.dt.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.app.RxBus;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.DocMainInfoEntity;
import com.peldenia.dt.pages.login.DoctorIdentifyActivity;
import com.peldenia.dt.pages.userspace.SettingListActivity;

import rx.functions.Action1;

public class AuthornizedFragment extends BaseDtFragment implements View.OnClickListener {
    private Button btnAuthor;
    private TextView tvSeeMore;
    private TextView tvDoctorNum;
    private OnSeeMoreClickedListener mSeeMoreClickedListener;
    /**
     * Copied from the "setting" argument in initView; it stays false when there are no arguments.
     */
    private boolean setting;


    @Override
    protected View setMyActionBarView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.authorfragment_actionbar_layout, null);
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.activity_authorized, null);
    }


    @Override
    protected void initView() {
        super.initView();
        // Arguments are null when the fragment is built with the bare constructor, leaving the
        // title empty and the icons hidden.
        Bundle args = getArguments();
        String title = "";
        if (args != null) {
            title = args.getString("title", "");
            setting = args.getBoolean("setting", false);
        }

        // The two icons are made visible and clickable only here, so without the flag their
        // onClick cases are never reached.
        if (setting) {
            // This local ImageView shadows the boolean field of the same name for the rest of the
            // block.
            ImageView setting = (ImageView) findViewById(R.id.imageView_set);
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(this);
            ImageView message = (ImageView) findViewById(R.id.imageView_message);
            message.setVisibility(View.VISIBLE);
            message.setOnClickListener(this);
        }

        TextView tvTitle = (TextView) findViewById(R.id.textView_title);
        tvTitle.setText(title);

        tvDoctorNum = (TextView) findViewById(R.id.authorized_tv_doctor_num);
        tvSeeMore = (TextView) findViewById(R.id.aurthorized_tv_see_more);
        btnAuthor = (Button) findViewById(R.id.authorized_btn);
        tvSeeMore.setOnClickListener(this);
        btnAuthor.setOnClickListener(this);
        // Any DocMainInfoEntity on the bus causes the cached number to be read again; all other
        // event types are ignored.
        addSubscription(RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof DocMainInfoEntity) {
                    updateDoctorNum();
                }
            }
        }));
        updateDoctorNum();
    }

    /**
     * Skips the update when the cached entity, its number or the view is missing, and trims the
     * text before showing it, so " 88 " appears as "88".
     */
    private void updateDoctorNum() {
        DocMainInfoEntity docMainInfoEntity = CacheManager.getInstance().getDocMainInfo();
        if (docMainInfoEntity != null) {
            String doctorNum = docMainInfoEntity.getDoctornum();
            if (!TextUtils.isEmpty(doctorNum) && tvDoctorNum != null) {
                doctorNum = doctorNum.trim();
                tvDoctorNum.setText(doctorNum);
            }
        }
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, and the title
     * and flag come back from the saved arguments Bundle rather than from constructor parameters.
     */
    public AuthornizedFragment() {

    }

    /**
     * Writes setting as false explicitly, which gives the same result as leaving the key out.
     */
    public static AuthornizedFragment newInstance(String title) {
        AuthornizedFragment fragment = new AuthornizedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("setting", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newInstance except that the settings and message icons are shown.
     */
    public static AuthornizedFragment newInstanceWithSetting(String title) {
        AuthornizedFragment fragment = new AuthornizedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("setting", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // The click goes to VdsAgent first, and the switch has no default, so unknown ids are
        // ignored.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.aurthorized_tv_see_more:
                // The listener is optional, and when it is unset the see-more tap has no effect.
                if (mSeeMoreClickedListener != null) {
                    mSeeMoreClickedListener.OnSeeMoreClicked();
                }
                break;
            case R.id.authorized_btn:
                DoctorIdentifyActivity.startActivityNormal(getActivity());
                break;
            case R.id.imageView_set:
                startActivity(new Intent(getActivity(), SettingListActivity.class));
                break;
            case R.id.imageView_message:
                startActivity(new Intent(getActivity(), HomeMyMessageActivity.class));
                break;
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the see-more tap off.
     */
    public void setOnSeeMoreClickedListener(OnSeeMoreClickedListener listener) {
        mSeeMoreClickedListener = listener;
    }
}

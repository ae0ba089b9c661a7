/*
 * Lists patients from the local database and lets the user pick one, either from the list or
 * through SearchMemberActivity, to start a proxy consultation. loadDataFromDB reads PatientDao on
 * an IO thread, and mObserver hands the result to MyAdapter on the main thread. Both pick paths
 * end in getPatientInfo, which fetches the full Patient through ConsultationDao while a progress
 * dialog is shown. observer then opens ProxyConsultationActivity with the patient's id, name, sex
 * and birthday.
 */
package com.peldenia.dt.pages.patient2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.base.api.ResonseObserver;
import com.norrivia.base.ui.Bar;
import com.norrivia.base.ui.BaseActivity;
import com.norrivia.base.utils.DialogUtils;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.entities.Patient;
import com.peldenia.dt.api.ConsultationDao;
import com.norrivia.consultation.dt.ui.ProxyConsultationActivity;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.patient.PatientEntity;
import com.peldenia.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PickPatientActivity extends BaseActivity {

    private MyAdapter mAdapter;

    /**
     * Receives the database list on the main thread and replaces the adapter's rows with it.
     */
    private ResonseObserver<List<PatientItem>> mObserver = new ResonseObserver<List<PatientItem>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(List<PatientItem> patients) {
            mAdapter.setData(patients);
        }
    };

    /**
     * Launcher that needs only a Context and passes no extras.
     */
    public static void startPickPatientActivity(Context c){
        Intent intent = new Intent(c,PickPatientActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_patient);
        initParams();
        initView();
        loadDataFromDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code the search click starts with. The search screen returns the
        // chosen PatientEntity under "DATA", and its rId is used to fetch the full details.
        if (requestCode == 1 && resultCode == RESULT_OK) {// 搜索患者
            PatientEntity entity = (PatientEntity) data.getParcelableExtra("DATA");
            getPatientInfo(entity.getrId(), observer);
        }
    }

    private void initParams() {
    }

    private View.OnClickListener mSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes "TYPE_PATIENT_SELECT" as the type extra; overridePendingTransition(0, 0)
            // opens the search screen without a transition animation.
            Intent intent = new Intent(PickPatientActivity.this, SearchMemberActivity.class);
            intent.putExtra("type", "TYPE_PATIENT_SELECT");
            startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        }
    };

    private View.OnClickListener mNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initView() {
        Bar bar = new Bar(this);
        bar.setTitle("我的患者");
        bar.setNavigationOnClickListener(mNavigationListener);
        findViewById(R.id.search_layout).setOnClickListener(mSearchClickListener);

        // The adapter is created here, before onCreate calls loadDataFromDB, because mObserver
        // writes into it.
        mAdapter = new MyAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(mItemClickListener);
    }

    private void loadDataFromDB() {
        // Runs the synchronous database read inside an Observable so that it executes on the IO
        // scheduler; a SQLException is printed and passed to onError.
        addSubscription(Observable.create(new Observable.OnSubscribe<List<PatientItem>>() {
            @Override
            public void call(Subscriber<? super List<PatientItem>> subscriber) {
                try {
                    List<PatientItem> patient = PatientDao.getPatientItems(getApplicationContext());
                    subscriber.onNext(patient);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mObserver));
    }


    private interface OnItemClickListener{
        void OnItemClick(PatientItem patient);
    }

    private static class Holder extends RecyclerView.ViewHolder{
        SimpleDraweeView avatar;
        TextView name;
        TextView sex;
        TextView hint;
        View divider;
        TextView time;

        public Holder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_icon);
            name = (TextView) itemView.findViewById(R.id.user_name);
            sex = (TextView) itemView.findViewById(R.id.user_gender);
            hint = (TextView) itemView.findViewById(R.id.hint);
            time = (TextView) itemView.findViewById(R.id.time);
            divider = itemView.findViewById(R.id.depart_line);
        }
    }

    /**
     * RecyclerView adapter that keeps its own copy of the rows; avatars are requested resized to
     * 48x48 dp.
     */
    private static class MyAdapter extends RecyclerView.Adapter<Holder>{

        private List<PatientItem> patients;
        private ResizeOptions options;
        private Context context;
        private OnItemClickListener mItemClickListener;


        public void setItemClickListener(OnItemClickListener l){
            mItemClickListener = l;
        }

        public MyAdapter(Context context) {
            this.context = context;
            patients = new ArrayList<>();
            options = ResizeOptionsUtils.createWithDP(context, 48, 48);
        }

        /**
         * Copies the given rows into the adapter's own list, so later structural changes to the
         * caller's list do not alter the rows. A null argument leaves the list empty.
         */
        public void setData(List<PatientItem> patients){
            this.patients.clear();
            if (patients != null){
                this.patients.addAll(patients);
            }
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.item_pick_patient_list,parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final PatientItem entity = patients.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null){
                        // Reads the holder's adapter position at click time, not the position
                        // bound earlier, so the click picks the right patient even after the list
                        // has changed.
                        int pos = holder.getAdapterPosition();
                        mItemClickListener.OnItemClick(patients.get(pos));
                    }
                }
            });

            FrescoImageLoader.displayImagePublic(holder.avatar, entity.getAvatar(), options, options);
            // A name longer than six characters is cut to six and followed by an ellipsis; an
            // eight-character name shows its first six characters and "…".
            if (!TextUtils.isEmpty(entity.getName()) && entity.getName().length()>6){
                holder.name.setText(String.format("%s\u2026",entity.getName().substring(0,6)));
            }else{
                holder.name.setText(entity.getName());
            }
            // The gender view is enabled only for a gender of "1", and its text is the patient's
            // age.
            holder.sex.setEnabled("1".equals(entity.getGender()));
            holder.sex.setText(entity.getAge());
            if (TextUtils.isEmpty(entity.getRemark())){
                holder.hint.setText("");
                holder.hint.setVisibility(View.GONE);
            }else{
                holder.hint.setText(entity.getRemark());
                holder.hint.setVisibility(View.VISIBLE);
            }
            // createtime is taken as milliseconds since the epoch, which is what java.util.Date
            // expects.
            Date date = new Date(entity.getCreatetime());
            String time = DateUtils.DATE_FORMAT_7.get().format(date);
            holder.time.setText(time);

            // Only the last row hides its divider. The visible case must also be set explicitly,
            // because a recycled row may arrive with its divider hidden.
            if (position == patients.size() - 1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return patients.size();
        }
    }

    /**
     * Field initializers run when the activity is constructed, so this listener exists before
     * initView registers it; observer is read only when a row is tapped.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void OnItemClick(PatientItem patient) {
            getPatientInfo(patient.getPatientid(), observer);
        }
    };

    /**
     * Progress dialog of the latest getPatientInfo call; null until the first call.
     */
    private Dialog dialog;

    private ResonseObserver<Patient> observer = new ResonseObserver<Patient>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Patient patient) {
            // Dashes in the birthday become slashes, so "1990-05-01" is passed as "1990/05/01".
            startActivity(new Intent(PickPatientActivity.this, ProxyConsultationActivity.class)
                    .putExtra("pid", patient.getRid())
                    .putExtra("name", patient.getName())
                    .putExtra("gender", patient.getSex())
                    .putExtra("birthday", patient.getBirthday().replace("-", "/"))
            );
        }
    };

    /**
     * Each call registers a new subscription. onStart closes any dialog still showing from an
     * earlier call before opening a new indeterminate one, and error or completion closes it.
     */
    private void getPatientInfo(String patientId,Observer<Patient> observer){
        addSubscription(ConsultationDao.dgetpatientinfobyid(patientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverSubscriber<Patient>(observer){

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (dialog != null) {
                            DialogUtils.dismiss(dialog);
                        }
                        dialog = DialogUtils.progressIndeterminateDialog(PickPatientActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        DialogUtils.dismiss(dialog);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        DialogUtils.dismiss(dialog);
                    }
                }));
    }
}

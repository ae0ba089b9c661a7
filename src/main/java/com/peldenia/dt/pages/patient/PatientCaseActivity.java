/*
 * Shows one patient's medical record as a vertical list with a header of patient details, one row
 * per course entry and a footer with the creation and update times. The screen is opened with a
 * relation id or a patient id, and loadMedicalrecord fetches the record on every resume unless an
 * edit request is still pending. resonseObserver builds the adapter on the first result: a
 * clickable variant with add-case, revisit and a popup menu when a relation id is known, otherwise
 * a read-only variant with an accept button. Header and course clicks start editor, tag or chat
 * screens, and onActivityResult either patches the loaded record and refreshes row 0 or reloads
 * the whole record. Every menu and button handler reads adapter.patientMedical, so it needs a
 * record to have been loaded first.
 */
package com.peldenia.dt.pages.patient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.DraweeView;
import com.norrivia.android.library.fresco.BucketType;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.android.library.fresco.ResizeOptionsUtils;
import com.norrivia.consulation.api.ObserverSubscriber;
import com.norrivia.consulation.ui.preview.ImagePagerActivity;
import com.norrivia.consultation.dt.ui.ProxyConsultationActivity;
import com.norrivia.consultation.dt.ui.patient.PatientHistoryListActivity;
import com.leleyun.widget.TagGroup;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.DoctorUpcomingEntiry;
import com.peldenia.dt.entities.PatientAcceptEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.patient3.CourseItem;
import com.peldenia.dt.entities.patient3.Patient;
import com.peldenia.dt.entities.patient3.PatientMedical;
import com.peldenia.dt.entities.patient3.PatientTagItemEntity;
import com.peldenia.dt.pages.doctor.IntroduceActivity;
import com.peldenia.dt.pages.followup.FollowUpTemplateActivity;
import com.peldenia.dt.pages.im.ChatActivity;
import com.peldenia.dt.pages.im.ChatHistoryActivity;
import com.peldenia.dt.pages.visit.FollowUpWebActivity;
import com.peldenia.dt.pages.visit.VisitPlanActivity;
import com.peldenia.dt.utils.Utils;
import com.peldenia.dt.widgets.image.AsyncCircleImageView;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds its screen through the base-class hooks it overrides here: initParam reads the ids,
 * setMyContentView supplies the layout, initView sets up the list, and clickMyRightView opens the
 * popup menu.
 */
public class PatientCaseActivity extends BaseActionBarActivity{
    /**
     * Values compared with CourseItem.getCoursetype() in the clickable row holders: a create-type
     * course opens the case editor, and an order-type course opens a live chat or the chat
     * history, depending on its status.
     */
    private static final int TYPE_COURSE_CREATE = 1;
    private static final int TYPE_COURSE_ORDER = 2;

    private RecyclerView recyclerView;
    private PopupWindow menuPopupWindow;

    /**
     * Relation id, read from the launching intent and then replaced by the relaId of each loaded
     * record. Whether it is empty decides which load endpoint is called, which adapter initView2
     * builds, and the id that delete sends.
     */
    private String rId;
    /**
     * Read only when no relation id was passed, so an intent carrying both ids always loads by
     * relation.
     */
    private String patientid;
    /**
     * Stays null until the first record arrives. initView2 creates it once, and later loads only
     * replace its patientMedical.
     */
    private AbsPatientCaseAdapter adapter;
    /**
     * Source tag passed on to the follow-up screens as activity_from. When it is empty the literal
     * "4" is sent instead.
     */
    private String linkFrom;

    /**
     * Cleared while a diagnosis or condition edit is in flight, so the onResume that follows the
     * return from the input screen does not start a reload that races the edit. Both the success
     * and the error paths set it back to true.
     */
    private boolean shouldLoad = true;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They are a
     * separate set from the course type constants, even where the numbers match.
     */
    public static final int REQUEST_CODE_EDIT_PATIENT = 1;
    public static final int REQUEST_CODE_EDIT_DIAGNOSIS = 2;
    public static final int REQUEST_CODE_EDIT_PATIENTS_CONDITION = 3;
    public static final int REQUEST_CODE_CREATE_CASE = 4;
    public static final int REQUEST_CODE_TAG = 5;


    private static final String ITEM_KEY = "item";
    /**
     * Intent extra names written by the static intent builders below and read back in initParam.
     */
    private static final String RID_KEY = "rid";
    private static final String PATIENT_ID_KEY = "patientid";
    private static final String LINK_FROM = "LINK_FROM";
    private static final String QUESTID = "QUESTID";

    /**
     * Shared observer for every record load. loadMedicalrecord forwards into it from a new
     * Subscriber on each call, so this one object handles the first load and every reload.
     */
    private ResonseObserver<PatientMedical> resonseObserver = new ResonseObserver<PatientMedical>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Whatever the base observer does with the error, the loading view is hidden and the
            // accept button is hidden too.
            super.onError(e);
            hideLoadingView();
            hideAcceptBtnIfNeeded();
        }

        @Override
        public void onNext(PatientMedical patientMedical) {
            hideLoadingView();
            // rId is overwritten before initView2 runs. A record opened by patient id that comes
            // back with a relaId therefore gets the clickable adapter and the menu, not the accept
            // button.
            PatientCaseActivity.this.rId=patientMedical.getRelaId();
            // Builds the adapter only once. Later results reuse it and only swap the record, so
            // the view setup in initView2 also runs once.
            if(adapter == null) {
                initView2();
            }
            // A record that already has a relation id cannot be accepted again, so the accept
            // button is removed even if initView2 had shown it.
            if(!TextUtils.isEmpty(patientMedical.getRelaId())){
                hideAcceptBtnIfNeeded();
            }
            // The record is assigned before the notify call, so getItemCount and getItemViewType
            // already see the new course list when the RecyclerView rebinds.
            adapter.patientMedical = patientMedical;
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Intent for opening an existing record by relation id. initParam gives this id priority over
     * a patient id.
     */
    public static Intent getStartIntentForCreate(Context context,String relald) {
        Intent intent = new Intent(context, PatientCaseActivity.class);
        intent.putExtra(RID_KEY,relald);
        return intent;
    }

    /**
     * 通过patientid加载病例
     */
    public static Intent getStartIntentForCreateByPatientId(Context context,String patientid) {
        // Only the patient id is set, so the record is fetched with medicalrecordByPatientId, and
        // the accept layout is used unless the result carries a relaId.
        Intent intent = new Intent(context, PatientCaseActivity.class);
        intent.putExtra(PATIENT_ID_KEY,patientid);
        return intent;
    }

    /**
     * 通过patientid加载病例，并带上来源
     */
    public static Intent getStartIntentForCreateByPatientId(Context context,String patientid,String from) {
        // Same as the two-argument form, plus a source tag that soothingClickListener forwards as
        // activity_from.
        Intent intent = new Intent(context, PatientCaseActivity.class);
        intent.putExtra(PATIENT_ID_KEY,patientid);
        intent.putExtra(LINK_FROM, from);
        return intent;
    }

    /**
     * 通过patientid和questid加载待添加的患者
     */
    public static Intent getStartIntentForAddPatient(Context context,String patientid,String questid) {
        // Opens by patient id and also stores a QUESTID extra next to it.
        Intent intent = new Intent(context, PatientCaseActivity.class);
        intent.putExtra(PATIENT_ID_KEY,patientid);
        intent.putExtra(QUESTID,questid);

        return intent;
    }

    /**
     * Loads the ids before the view is built. The patient id is read only when rId is empty, and
     * with neither id present a toast is shown and the activity finishes.
     */
    @Override
    protected void initParam() {
        super.initParam();
        rId = getIntent().getStringExtra(RID_KEY);

        if(TextUtils.isEmpty(rId)){
            patientid = getIntent().getStringExtra(PATIENT_ID_KEY);
        }

        linkFrom = getIntent().getStringExtra(LINK_FROM);

        // finish() only asks for the activity to close, so the rest of this method still returns
        // normally.
        if(TextUtils.isEmpty(rId) && TextUtils.isEmpty(patientid)){
            ToastUtils.makeText(getApplicationContext(), "获取患者信息失败:NO ID");
            finish();
        }

    }

    /**
     * Handles only RESULT_OK. Patient edits are applied locally, diagnosis and condition text are
     * sent to the server by the edit methods, and new cases or changed tags trigger a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_PATIENT:
                    // With RESULT_OK the editor is expected to return an intent that holds the
                    // edited Patient under PatientInfoEditActivity.EXTRA_PATIENT_KEY. data is used
                    // directly.
                    Patient patient = data.getParcelableExtra(PatientInfoEditActivity.EXTRA_PATIENT_KEY);
                    onPatientEdited(patient);
                    break;
                case REQUEST_CODE_EDIT_DIAGNOSIS:
                    // "text" is the same key DiagnosisClickListener and
                    // PatientsConditionClickListener use to prefill the input screen.
                    String diagnosis = data.getStringExtra("text");
                    editDiagnosis(diagnosis);
                    break;
                case REQUEST_CODE_EDIT_PATIENTS_CONDITION:
                    String patientsCondition = data.getStringExtra("text");
                    editPatientsCondition(patientsCondition);
                    break;
                // A new or edited course changes the list itself, so the record is fetched again
                // rather than patched in place.
                case REQUEST_CODE_CREATE_CASE:
                    loadMedicalrecord();
                    break;
                case REQUEST_CODE_TAG:
                    loadMedicalrecord();
                    break;
            }
        }

    }

    /**
     * Sets the title, the menu icon and the layout manager. The adapter is not set here because
     * its kind depends on the record that loads later.
     */
    @Override
    protected void initView() {
        super.initView();
        getTextViewTitle().setText(com.peldenia.dt.R.string.patient_case);
        getImageViewRight().setImageResource(com.peldenia.dt.R.drawable.ic_common_more);
        recyclerView = (RecyclerView) findViewById(com.peldenia.dt.R.id.patient_case_info_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size is off because the number of rows changes with the number of courses in each
        // loaded record.
        recyclerView.setHasFixedSize(false);
    }

    /**
     * Called once, from the first successful load. The branch depends on rId, which
     * resonseObserver has just updated from the record.
     */
    private void initView2() {
        // A related patient gets clickable rows, the add-case and revisit buttons, and the popup
        // menu. The accept button is hidden.
        if(!TextUtils.isEmpty(rId)) {
            adapter = new ClickablePatientAdapter();
            setMyImageViewRight(com.peldenia.dt.R.drawable.ic_common_more);
            findViewById(com.peldenia.dt.R.id.btn_add_case).setOnClickListener(addCaseClickListener);
            findViewById(com.peldenia.dt.R.id.btn_revisit).setOnClickListener(revisitClickListener);
            findViewById(com.peldenia.dt.R.id.ll_btn_add).setVisibility(View.VISIBLE);
            findViewById(com.peldenia.dt.R.id.btn_accept).setVisibility(View.GONE);
            initMenuPopupWindowIfNeeded();
        }else {
            // Without a relation id the rows are read-only and only the accept button is offered.
            // The menu is never created in this branch.
            adapter = new PatientAdapter();
            findViewById(com.peldenia.dt.R.id.btn_accept).setOnClickListener(recieveClickListener);
            findViewById(com.peldenia.dt.R.id.ll_btn_add).setVisibility(View.GONE);
            findViewById(com.peldenia.dt.R.id.btn_accept).setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on first show and again each time the screen returns to the front, including after a
     * child activity finishes, so the record is normally refreshed then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLoad) {
            loadMedicalrecord();
        }
    }

    /**
     * Builds the popup menu only once and wires each entry to its listener. clickMyRightView
     * depends on this having run.
     */
    private void initMenuPopupWindowIfNeeded() {
        if (menuPopupWindow == null) {
            View menu = LayoutInflater.from(this).inflate(com.peldenia.dt.R.layout.layout_patient_case_info_menus, null);
            menu.findViewById(com.peldenia.dt.R.id.menu_invite_consultation).setOnClickListener(inviteConsultationClickListener);
            menu.findViewById(com.peldenia.dt.R.id.menu_patient_pop_introduction).setOnClickListener(introductionClickListener);
            menu.findViewById(com.peldenia.dt.R.id.menu_patient_pop_archives).setOnClickListener(archivesClickListener);
            menu.findViewById(com.peldenia.dt.R.id.menu_patient_pop_soothing).setOnClickListener(soothingClickListener);
            menu.findViewById(com.peldenia.dt.R.id.menu_delete).setOnClickListener(deleteClickListener);

            // Converts 150dp to pixels. For example, at a density of 2.0 this gives a popup 300px
            // wide.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            menuPopupWindow = new PopupWindow(menu, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopupWindow.setFocusable(true);
            // A background drawable is set because on older platform versions a PopupWindow only
            // closes on an outside touch when it has one. It is used together with focusable and
            // outside-touchable.
            menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            menuPopupWindow.setOutsideTouchable(true);
        }
    }

    private void dismissMenuPopupWindow() {
        if (menuPopupWindow != null) {
            menuPopupWindow.dismiss();
        }
    }

    /**
     * Opens the case editor with no course item, which makes it a new entry for this relation. It
     * does nothing until a record is loaded.
     */
    private View.OnClickListener addCaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(adapter.patientMedical!=null) {
                Intent intent = PatientCaseCreateActivity.getStartIntent(v.getContext(), null,adapter.patientMedical.getRelaId());
                startActivityForResult(intent, REQUEST_CODE_CREATE_CASE);
            }
        }
    };

    private View.OnClickListener revisitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When hasservice is "0", the user is asked to confirm before the follow-up request is
            // sent. Any other value sends it at once.
            if("0".equals(adapter.patientMedical.getHasservice())) {
                showPromptDialog("提示!", "你确定向'" + adapter.patientMedical.getName() + "'发起回访？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        obtainSendAsk();
                        hidePromptDialog();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hidePromptDialog();
                    }
                }, true);
            }else{
                obtainSendAsk();
            }

        }
    };

    /**
     * Accepts the patient only when a record with a patient id has been loaded. The accept
     * observer finishes the screen on success.
     */
    private View.OnClickListener recieveClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(adapter.patientMedical != null && adapter.patientMedical.getPatientid()!= null){
                handleAcceptNewPatient(adapter.patientMedical.getPatientid());
            }
        }
    };

    /**
     * On a successful accept, shows a toast and closes this screen. No result code is set.
     */
    private Observer<PatientAcceptEntity> acceptNewPatientObserver = new ResonseObserver<PatientAcceptEntity>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(PatientAcceptEntity patientAcceptEntity) {
            showToast("添加患者成功", Toast.LENGTH_SHORT);
            finish();
        }
    };

    /**
     * Closes the menu first, then passes the patient's id, name, gender and birthday to the
     * consultation screen.
     */
    private View.OnClickListener inviteConsultationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMenuPopupWindow();
            startActivity(new Intent(v.getContext(), ProxyConsultationActivity.class)
                    .putExtra("pid", adapter.patientMedical.getPatientid())
                    .putExtra("name", adapter.patientMedical.getName())
                    .putExtra("gender", adapter.patientMedical.getGender())
                    .putExtra("birthday", adapter.patientMedical.getBirthday()));
        }
    };

    /**
     * Opens the introduction screen with a fixed type of "doctor" and the record's agent and
     * patient ids.
     */
    private View.OnClickListener introductionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMenuPopupWindow();
            Intent intent = new Intent(v.getContext(), IntroduceActivity.class);
            intent.putExtra("type", "doctor");
            intent.putExtra("arg_agent_id", adapter.patientMedical.getAgentId());
            intent.putExtra("patient_id", adapter.patientMedical.getPatientid());
            startActivity(intent);
        }
    };
    /**
     * Opens the patient history list with the record's patient id.
     */
    private View.OnClickListener archivesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMenuPopupWindow();
            Intent intent = new Intent(v.getContext(), PatientHistoryListActivity.class);
            intent.putExtra("patientId", adapter.patientMedical.getPatientid());
            startActivity(intent);
        }
    };
    /**
     * Chooses a follow-up screen from the record. With no follow-up id it opens the template
     * screen. With a follow-up id and no URL it opens the visit plan. With both it opens the web
     * page with the URL.
     */
    private View.OnClickListener soothingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMenuPopupWindow();
            if (adapter.patientMedical != null) {
                PatientMedical patientMedical = adapter.patientMedical;
                Intent intent = new Intent();
                intent.putExtra("arg_name", patientMedical.getName());
                intent.putExtra("arg_avatar", patientMedical.getAvatar());
                intent.putExtra("arg_patient_id", patientMedical.getPatientid());
                intent.putExtra("arg_agent_id", patientMedical.getAgentId());
                intent.putExtra("arg_age", patientMedical.getAge());
                intent.putExtra("arg_gender", patientMedical.getGender());
                // This value comes from the intent that launched this screen, not from the record.
                // None of the static builders above add it.
                String hasservice = getIntent().getStringExtra("has_service");
                intent.putExtra("arg_has_service", hasservice);
                // An empty link source falls back to the literal "4" as activity_from.
                if (TextUtils.isEmpty(linkFrom)) {
                    intent.putExtra("activity_from", "4");
                } else {
                    intent.putExtra("activity_from", linkFrom);
                }
                ComponentName componentName;
                if (TextUtils.isEmpty(patientMedical.getFlowupid())) {
                    componentName = new ComponentName(v.getContext(), FollowUpTemplateActivity.class);

                } else {
                    String flowupId = patientMedical.getFlowupid();
                    if (!TextUtils.isEmpty(flowupId)) {
                        intent.putExtra("arg_followup_id", flowupId);
                    }
                    String url = patientMedical.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        componentName = new ComponentName(v.getContext(), VisitPlanActivity.class); // component name for the visit plan
                    } else {
                        componentName = new ComponentName(v.getContext(), FollowUpWebActivity.class); // component name for the follow up web page
                        intent.putExtra("URL", url);
                    }
                }
                // The component is set only after the branch has chosen it, so the extras added
                // above go to whichever screen was picked.
                intent.setComponent(componentName);
                startActivity(intent);
            }
        }
    };
    /**
     * Asks for confirmation with the patient's name, and only on the positive button sends the
     * delete request for rId.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissMenuPopupWindow();
            showPromptDialog("提示!", "你确定删除好友'" + adapter.patientMedical.getName() + "'？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    obtainDataFromDelete();
                    hidePromptDialog();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hidePromptDialog();
                }
            }, true);
        }
    };

    /**
     * Sends the follow-up service request for the loaded patient and agent. The wrapper shows the
     * loading view on start and hides it on completion or error, while originateserviceObserver
     * handles the result.
     */
    private void obtainSendAsk(){
        if(adapter.patientMedical!=null) {
            UserDao.originateservice(adapter.patientMedical.getPatientid(), adapter.patientMedical.getAgentId())
                    .subscribe(new ObserverSubscriber<DoctorUpcomingEntiry>(originateserviceObserver) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            hideLoadingView();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            hideLoadingView();
                        }
                    });
        }
    }

    /**
     * Turns the returned upcoming-service entity into ChatActivity arguments, adds a fixed service
     * type "22" and inChatType 1, and opens the chat.
     */
    private Observer<DoctorUpcomingEntiry> originateserviceObserver = new com.norrivia.base.api.ResonseObserver<DoctorUpcomingEntiry>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(DoctorUpcomingEntiry doctorUpcomingEntiry) {

            Bundle bundle = ChatActivity.buildArgs(doctorUpcomingEntiry);

            bundle.putString("arg_service_type", "22");

            bundle.putInt("inChatType", 1);

            Intent intent = new Intent(PatientCaseActivity.this,ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };

    /**
     * Deletes the friend relation for the current rId. On error a toast is shown here, on top of
     * the base observer's handling.
     */
    private void obtainDataFromDelete() {
        DoctorContactDao.doctortofrienddelete(rId)
                .subscribe(new ObserverSubscriber<EmptyEntity>(deletePatientObserver) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingView();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        showToast("访问服务器异常！请稍后再试！", Toast.LENGTH_SHORT);
                    }

                });
    }

    /**
     * On success, removes the local patient entry for rId, reports RESULT_OK to the caller and
     * finishes.
     */
    private ResonseObserver<EmptyEntity> deletePatientObserver = new ResonseObserver<EmptyEntity>() {

        @Override
        public void onCompleted() {
            hidePromptDialog();
        }

        @Override
        public void onNext(EmptyEntity result) {
            showToast("删除成功！", Toast.LENGTH_SHORT);
            PatientDao.deletePatientByRelaId(PatientCaseActivity.this, rId);
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * The inflated layout is returned without being attached (attachToRoot false), so the base
     * class decides where it goes.
     */
    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(com.peldenia.dt.R.layout.activity_patient_case, getMyRootView(), false);
    }

    /**
     * menuPopupWindow is created only when initView2 took the relation-id branch. Example: popup
     * 300px, icon 96px, margin 32px gives xoff 236, so the popup's right edge ends 32px to the
     * left of the icon's right edge.
     */
    @Override
    public void clickMyRightView() {
        // align the right edge of the menu with the right margin of the action bar
        int xoff = (int) (menuPopupWindow.getWidth() - getImageViewRight().getWidth()
                + getResources().getDimension(com.peldenia.dt.R.dimen.activity_vertical_margin));
        menuPopupWindow.showAsDropDown(getImageViewRight(), -xoff, 0);
    }

    /**
     * List model: position 0 is the header, positions 1..n are the n courses in order, and n+1 is
     * the footer. First, middle and last rows each come with and without an image grid, and
     * subclasses only supply the layouts and holder classes for each kind.
     */
    private abstract static class AbsPatientCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Eight view types: header, footer, and first, middle and last course rows, each with and
         * without photos. onCreateViewHolder and onBindViewHolder must both handle every value.
         */
        private static final int HEADER_VIEW_TYPE = 1;
        private static final int FIRST_ITEM_VIEW_TYPE = 2;
        private static final int FIRST_ITEM_WITH_IMAGE_VIEW_TYPE = 3;
        private static final int MIDDLE_ITEM_VIEW_TYPE = 4;
        private static final int MIDDLE_ITEM_WITH_IMAGE_VIEW_TYPE = 5;
        private static final int LAST_ITEM_VIEW_TYPE = 6;
        private static final int LAST_ITEM_VIEW_WITH_IMAGE_TYPE = 7;
        private static final int FOOTER_VIEW_TYPE = 8;

        /**
         * Set directly by the activity before each notify call. Null means nothing is shown.
         */
        PatientMedical patientMedical;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            final RecyclerView.ViewHolder holder;
            // Each course type goes to its abstract factory. The footer is the same in both
            // subclasses, so it is built here.
            switch (viewType) {
                case HEADER_VIEW_TYPE:
                    holder = onCreateHeaderViewHolder(layoutInflater, parent);
                    break;
                case FIRST_ITEM_VIEW_TYPE:
                    holder = onCreateFirstViewHolder(layoutInflater, parent);
                    break;
                case FIRST_ITEM_WITH_IMAGE_VIEW_TYPE:
                    holder = onCreateFirstWithImageViewHolder(layoutInflater, parent);
                    break;
                case MIDDLE_ITEM_VIEW_TYPE:
                    holder = onCreateMiddleViewHolder(layoutInflater, parent);
                    break;
                case MIDDLE_ITEM_WITH_IMAGE_VIEW_TYPE:
                    holder = onCreateMiddleWithImageViewHolder(layoutInflater, parent);
                    break;
                case LAST_ITEM_VIEW_TYPE:
                    holder = onCreateLastViewHolder(layoutInflater, parent);
                    break;
                case LAST_ITEM_VIEW_WITH_IMAGE_TYPE:
                    holder = onCreateLastWithImageViewHolder(layoutInflater, parent);
                    break;
                case FOOTER_VIEW_TYPE:
                    holder = new FooterViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_footer_1, parent, false));
                    break;
                default:
                    throw new IllegalArgumentException("Error view type");
            }

            return holder;
        }

        protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateFirstViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateFirstWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateMiddleViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateMiddleWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateLastViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        protected abstract RecyclerView.ViewHolder onCreateLastWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts hold because every clickable holder extends its plain counterpart. Image
            // rows bind through onBindItemViewWithImageHolder, which also does the text binding.
            switch (getItemViewType(position)) {
                case HEADER_VIEW_TYPE:
                    onBindHeaderViewHolder((HeaderViewHolder) holder, position);
                    break;
                case FIRST_ITEM_VIEW_TYPE:
                case MIDDLE_ITEM_VIEW_TYPE:
                case LAST_ITEM_VIEW_TYPE:
                    onBindItemViewHolder((ItemViewHolder) holder, position);
                    break;
                case FIRST_ITEM_WITH_IMAGE_VIEW_TYPE:
                case MIDDLE_ITEM_WITH_IMAGE_VIEW_TYPE:
                case LAST_ITEM_VIEW_WITH_IMAGE_TYPE:
                    onBindItemViewWithImageHolder((ItemWithImageViewHolder) holder, position);
                    break;
                case FOOTER_VIEW_TYPE:
                    onBindFooterViewHolder((FooterViewHolder) holder, position);
                    break;
                default:
                    throw new IllegalArgumentException("Error view type");
            }
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the header and footer. Example: 3 courses give 5 rows. Before the first
            // load the list is empty, and getCourses is assumed non-null once a record is set.
            return patientMedical == null ? 0 : patientMedical.getCourses().size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Example with 3 courses: 0 is the header, 1 first, 2 middle, 3 last, 4 footer. With
            // exactly one course, position 1 is tested first and becomes a first row. With no
            // courses, position 1 is already greater than 0 and becomes the footer.
            if(position == 0) {
                type = HEADER_VIEW_TYPE;
            } else if(position > patientMedical.getCourses().size()) {
                type = FOOTER_VIEW_TYPE;
            } else {
                // A row gets the image variant only when its course has at least one photo. A null
                // or empty list selects the plain layout.
                List<String> photos = patientMedical.getCourses().get(position - 1).getPhotos();
                if(position == 1) {
                    type = (photos != null && photos.size() > 0) ? FIRST_ITEM_WITH_IMAGE_VIEW_TYPE : FIRST_ITEM_VIEW_TYPE;
                } else if(position == patientMedical.getCourses().size()) {
                    type = (photos != null && photos.size() > 0) ? LAST_ITEM_VIEW_WITH_IMAGE_TYPE : LAST_ITEM_VIEW_TYPE;
                } else {
                    type = (photos != null && photos.size() > 0) ? MIDDLE_ITEM_WITH_IMAGE_VIEW_TYPE : MIDDLE_ITEM_VIEW_TYPE;
                }
            }

            return type;
        }

        /**
         * Fills each labelled header row from the record. The titles were set once when the holder
         * was created, so only the hint children change here.
         */
        protected void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
            ((AsyncCircleImageView)holder.mUserLine.findViewById(R.id.user_icon)).loadImageFromURL(patientMedical.getAvatar(), R.drawable.default_list_user_portrait_ic);
            ((TextView)holder.mUserLine.findViewById(R.id.user_name)).setText(patientMedical.getName());
            Resources resources = holder.itemView.getResources();
            ((TextView)holder.mUserLine.findViewById(R.id.user_gender)).setText(Utils.getAge(holder.itemView.getContext(), patientMedical.getBirthday()));
            holder.mUserLine.findViewById(R.id.user_gender).setEnabled("1".equals(patientMedical.getGender()));
            ((TextView)holder.mUserLine.findViewById(R.id.user_birthday)).setText(resources.getString(R.string.user_birthday_format, patientMedical.getBirthday()));
            ((TextView)holder.mTreatmentCard.findViewById(R.id.hint)).setText(patientMedical.getViscard());
            ((TextView)holder.mHospitalNumber.findViewById(R.id.hint)).setText(patientMedical.getHospno());
            // The tag list is cleared before it is refilled, so rebinding the same holder does not
            // repeat tags.
            holder.adapter.getList().clear();
            holder.adapter.getList().addAll(patientMedical.getTags());
            holder.adapter.notifyDataSetChanged();
            ((TextView)holder.mDiagnosis.findViewById(R.id.hint)).setText(patientMedical.getDiagnosis());
            ((TextView)holder.mPatientsCondition.findViewById(R.id.hint)).setText(patientMedical.getIllnessdesc());
        }

        /**
         * Course index is position minus one, because the header takes position 0. The remark row
         * is hidden when the remark is empty.
         */
        void onBindItemViewHolder(ItemViewHolder holder, int position) {
            CourseItem courseItem = patientMedical.getCourses().get(position - 1);
            holder.mTitle.setText(courseItem.getType());
            if(!TextUtils.isEmpty(courseItem.getRemark())) {
                holder.mHint.setVisibility(View.VISIBLE);
                holder.mHint.setText(courseItem.getRemark());
            } else {
                holder.mHint.setVisibility(View.GONE);
            }
            holder.mTime.setText(courseItem.getDate());
            // Only the first row changes the connecting line: it is hidden when there is a single
            // course and shown otherwise. Other rows keep their layout's own line.
            if(position==1){
                if(patientMedical.getCourses().size()<2){
                    holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                }else{
                    holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
            }

            // The course and relation id are kept on the holder so the clickable subclasses can
            // act on the row clicked without reaching back into the adapter.
            holder.courseItem = courseItem;
            holder.relaId = patientMedical.getRelaId();
        }

        /**
         * Binds the shared text fields first, then hands the photos to the grid. requestLayout
         * asks the grid to measure again for the new photo count.
         */
        void onBindItemViewWithImageHolder(ItemWithImageViewHolder holder, int position) {
            onBindItemViewHolder(holder, position);
            CourseItem courseItem = patientMedical.getCourses().get(position - 1);
            holder.adapter.setPhotos(courseItem.getPhotos());
            holder.gridView.requestLayout();
        }

        /**
         * Both times are epoch milliseconds formatted with DateUtils.DATE_FORMAT_2. An update time
         * of 0 hides the update line.
         */
        void onBindFooterViewHolder(FooterViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            holder.createTime.setText(context.getString(R.string.create_time_format, DateUtils.DATE_FORMAT_2.get().format(new Date(patientMedical.getCreatetime()))));
            if(patientMedical.getUpdatetime() == 0) {
                holder.updateTime.setVisibility(View.GONE);
            } else {
                holder.updateTime.setVisibility(View.VISIBLE);
                holder.updateTime.setText(context.getString(R.string.update_time_format, DateUtils.DATE_FORMAT_2.get().format(new Date(patientMedical.getUpdatetime()))));
            }
        }
    }

    /**
     * Read-only variant: it uses the layouts with the _1 suffix and the plain holders, which have
     * no click handlers.
     */
    static class PatientAdapter extends AbsPatientCaseAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_header_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFirstViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_first_item_view_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFirstWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_first_item_view_with_image_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateMiddleViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_item_view_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateMiddleWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_item_view_with_image_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateLastViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_last_item_view_1, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateLastWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_last_item_view_with_image_1, parent, false));
        }
    }

    /**
     * Clickable variant: same row kinds, but each holder opens an editor or chat on click. The
     * header listeners get the current record on every bind.
     */
    static class ClickablePatientAdapter extends AbsPatientCaseAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableHeaderViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_header, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFirstViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_first_item_view, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFirstWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_first_item_view_with_image, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateMiddleViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_item_view, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateMiddleWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_item_view_with_image, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateLastViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_last_item_view, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateLastWithImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ClickableItemWithImageViewHolder(layoutInflater.inflate(R.layout.layout_patient_case_info_last_item_view_with_image, parent, false));
        }

        @Override
        protected void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
            super.onBindHeaderViewHolder(holder, position);
            // Guards the casts, since the click listeners exist only on ClickableHeaderViewHolder.
            if(holder instanceof ClickableHeaderViewHolder) {
                ((ClickableHeaderViewHolder) holder).patientInfoClickListener.setPatient(patientMedical);
                ((ClickableHeaderViewHolder) holder).diagnosisClickListener.setPatient(patientMedical);
                ((ClickableHeaderViewHolder) holder).patientsConditionClickListener.setPatient(patientMedical);
                ((ClickableHeaderViewHolder) holder).tagClickListener.setPatient(patientMedical);
            }
        }
    }

    /**
     * Each header row is a view with a title child and a hint child. Titles are set once here, and
     * the hint text, or the TagGroup for the tags row, is filled on bind.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TagAdapter adapter = new TagAdapter();
        final View mUserLine;
        final View mTreatmentCard;
        final View mHospitalNumber;
        final View mTags;
        final View mDiagnosis;
        final View mPatientsCondition;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mUserLine = itemView.findViewById(R.id.user_line);
            mTreatmentCard = itemView.findViewById(R.id.treatment_card);
            ((TextView)mTreatmentCard.findViewById(R.id.title)).setText(R.string.treatment_card);
            mHospitalNumber = itemView.findViewById(R.id.hospital_number);
            ((TextView)mHospitalNumber.findViewById(R.id.title)).setText(R.string.hospital_number);
            mTags = itemView.findViewById(R.id.tags);
            ((TextView)mTags.findViewById(R.id.title)).setText(R.string.tag);
            ((TagGroup)mTags.findViewById(R.id.hint)).setAdapter(adapter);
            mDiagnosis = itemView.findViewById(R.id.diagnosis);
            ((TextView)mDiagnosis.findViewById(R.id.title)).setText(R.string.diagnosis);
            mPatientsCondition = itemView.findViewById(R.id.patients_condition);
            ((TextView)mPatientsCondition.findViewById(R.id.title)).setText(R.string.patients_condition);
        }

        /**
         * Backs the tags row. getList exposes the mutable list so onBindHeaderViewHolder can clear
         * and refill it before notifying.
         */
        private static class TagAdapter extends TagGroup.Adapter<PatientTagItemEntity> {
            private final List<PatientTagItemEntity> patientTagItems = new ArrayList<>();

            @Override
            public List<PatientTagItemEntity> getList() {
                return patientTagItems;
            }

            @Override
            public int getCount() {
                return patientTagItems.size();
            }

            @Override
            public View getView(int position, View convertView, TagGroup parent) {
                // Reuses the recycled view when there is one. The inflated root is a TextView that
                // shows the tag name.
                if(convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_tag_item_select, parent, false);
                }
                PatientTagItemEntity tag = patientTagItems.get(position);
                ((TextView)convertView).setText(tag.tagname);

                return convertView;
            }

            @Override
            public PatientTagItemEntity getItem(int position) {
                return patientTagItems.get(position);
            }
        }
    }

    /**
     * Creates one listener per header section when the holder is built. Each bind passes the
     * current record to it through setPatient, so a click acts on the latest data.
     */
    private static class ClickableHeaderViewHolder extends HeaderViewHolder {
        final PatientHeaderItemClickListener patientInfoClickListener = new HeaderItemClickListener();
        final PatientHeaderItemClickListener diagnosisClickListener = new DiagnosisClickListener();
        final PatientHeaderItemClickListener patientsConditionClickListener = new PatientsConditionClickListener();
        final PatientHeaderItemClickListener tagClickListener = new PatientTagClickListener();

        ClickableHeaderViewHolder(View itemView) {
            super(itemView);
            // The user line, treatment card and hospital number rows all open the same patient
            // info editor.
            mUserLine.setOnClickListener(patientInfoClickListener);
            mTreatmentCard.setOnClickListener(patientInfoClickListener);
            mHospitalNumber.setOnClickListener(patientInfoClickListener);
            mTags.setOnClickListener(tagClickListener);
            mDiagnosis.setOnClickListener(diagnosisClickListener);
            mPatientsCondition.setOnClickListener(patientsConditionClickListener);
        }

        interface PatientHeaderItemClickListener extends View.OnClickListener {
            void setPatient(PatientMedical patient);
        }

        /**
         * Keeps the record in a Patient field; the assignment from PatientMedical compiles, so
         * PatientMedical is a Patient subtype. The editor's result comes back as
         * REQUEST_CODE_EDIT_PATIENT.
         */
        static class HeaderItemClickListener implements PatientHeaderItemClickListener {
            private Patient patient;

            @Override
            public void setPatient(PatientMedical patient) {
                this.patient = patient;
            }

            @Override
            public void onClick(View v) {
                // The cast works because the holder's view was inflated from the RecyclerView
                // inside this activity, so its context is the activity.
                PatientCaseActivity activity = (PatientCaseActivity) v.getContext();
                Intent intent = PatientInfoEditActivity.getStartIntent(activity, patient);
                activity.startActivityForResult(intent, REQUEST_CODE_EDIT_PATIENT);
            }
        }

        /**
         * Prefills the multi-line input with the current diagnosis when a record is set. The
         * edited text comes back under "text" and goes to editDiagnosis.
         */
        static class DiagnosisClickListener implements PatientHeaderItemClickListener {
            private PatientMedical patient;

            @Override
            public void setPatient(PatientMedical patient) {
                this.patient = patient;
            }

            @Override
            public void onClick(View v){
                PatientCaseActivity activity = (PatientCaseActivity) v.getContext();
                Intent intent = new Intent(activity, PatientMultiLineInputActivity.class);
                intent.putExtra("title", "诊断");
                intent.putExtra("text_label", "诊断");
                if(patient != null) {
                    intent.putExtra("text", patient.getDiagnosis());
                }
                activity.startActivityForResult(intent, REQUEST_CODE_EDIT_DIAGNOSIS);
            }
        }

        /**
         * Same flow as the diagnosis listener, but for the illness description, returned under
         * REQUEST_CODE_EDIT_PATIENTS_CONDITION.
         */
        static class PatientsConditionClickListener implements PatientHeaderItemClickListener {
            private PatientMedical patient;

            @Override
            public void setPatient(PatientMedical patient) {
                this.patient = patient;
            }

            @Override
            public void onClick(View v){
                PatientCaseActivity activity = (PatientCaseActivity) v.getContext();
                Intent intent = new Intent(activity, PatientMultiLineInputActivity.class);
                intent.putExtra("title", "病情信息");
                intent.putExtra("text_label", "病情信息");
                if(patient != null) {
                    intent.putExtra("text", patient.getIllnessdesc());
                }
                activity.startActivityForResult(intent, REQUEST_CODE_EDIT_PATIENTS_CONDITION);
            }
        }

        /**
         * Passes the current tags and relation id to the tag screen. A RESULT_OK return reloads
         * the whole record rather than patching the tags.
         */
        static class PatientTagClickListener implements PatientHeaderItemClickListener {
            private PatientMedical patient;

            @Override
            public void setPatient(PatientMedical patient) {
                this.patient = patient;
            }

            @Override
            public void onClick(View v) {
                PatientCaseActivity activity = (PatientCaseActivity) v.getContext();
                Intent intent = PatientCaseTagActivity.getStartIntent(activity, this.patient.getTags(), this.patient.getRelaId());
                activity.startActivityForResult(intent, REQUEST_CODE_TAG);
            }
        }
    }

    /**
     * Holds the two time labels that onBindFooterViewHolder fills.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView createTime;
        final TextView updateTime;

        FooterViewHolder(View itemView) {
            super(itemView);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
        }
    }

    /**
     * courseItem and relaId are filled by onBindItemViewHolder and read by the click handlers of
     * the clickable subclasses.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mHint;
        final TextView mTime;
        CourseItem courseItem;
        String relaId;
        ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mHint = (TextView) itemView.findViewById(R.id.hint);
            mTime = (TextView) itemView.findViewById(R.id.time);
        }
    }

    private static class ItemWithImageViewHolder extends ItemViewHolder {
        final GridView gridView;
        final ImageAdapter adapter;

        ItemWithImageViewHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView.findViewById(R.id.images);
            // four images per row, after subtracting 62dp of horizontal spacing
            float width = itemView.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, itemView.getResources().getDisplayMetrics());
            // The cast comes before the division, so the pixel width is truncated and then
            // integer-divided. Example: 1080px screen at density 3 means 62dp is 186px, and (1080
            // - 186) / 4 gives 223px per cell.
            adapter = new ImageAdapter((int) width / 4);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * A create-type course opens the case editor for a result. An order-type course opens
     * ChatActivity by course id when its status is "1", and the chat history when it is "2". Any
     * other status does nothing.
     */
    private static class ClickableItemViewHolder extends ItemViewHolder {
        ClickableItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseItem != null  ){
                        if(courseItem.getCoursetype()==TYPE_COURSE_CREATE){
                            Intent intent =PatientCaseCreateActivity.getStartIntent(v.getContext(),courseItem,relaId);
                            ((Activity) v.getContext()).startActivityForResult(intent,REQUEST_CODE_CREATE_CASE);
                        }else if(courseItem.getCoursetype()== TYPE_COURSE_ORDER){
                            if(courseItem.getCoursestatus().equals("1")){
                                Intent intent =new Intent();
                                intent.setClass(v.getContext(), ChatActivity.class);
                                intent.putExtra("SERVICE_ID",courseItem.getCourseid());
                                intent.putExtra("IS_FROM",4103+3);
                                v.getContext().startActivity(intent);
                            }else if(courseItem.getCoursestatus().equals("2")){
                                Intent intent = ChatHistoryActivity.getStartIntentForCreate(v.getContext(),courseItem.getCourseid());
                                v.getContext().startActivity(intent);

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same click rules as ClickableItemViewHolder, repeated for rows with photos. A change to one
     * should be made to the other as well.
     */
    private static class ClickableItemWithImageViewHolder extends ItemWithImageViewHolder {
        ClickableItemWithImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseItem != null){
                        if(courseItem.getCoursetype()==TYPE_COURSE_CREATE){
                            Intent intent =PatientCaseCreateActivity.getStartIntent(v.getContext(),courseItem,relaId);
                            ((Activity) v.getContext()).startActivityForResult(intent,REQUEST_CODE_CREATE_CASE);
                        }else if(courseItem.getCoursetype()== TYPE_COURSE_ORDER){
                            if(courseItem.getCoursestatus().equals("1")){
                                Intent intent =new Intent();
                                intent.setClass(v.getContext(), ChatActivity.class);
                                intent.putExtra("SERVICE_ID",courseItem.getCourseid());
                                intent.putExtra("IS_FROM",4103+3);
                                v.getContext().startActivity(intent);
                            }else if(courseItem.getCoursestatus().equals("2")){
                                Intent intent = ChatHistoryActivity.getStartIntentForCreate(v.getContext(),courseItem.getCourseid());

                                v.getContext().startActivity(intent);

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows at most 12 thumbnails. For example, 15 photos give 12 cells, but a tap opens the pager
     * over the full list, so the rest can still be viewed there.
     */
    private static class ImageAdapter extends BaseAdapter {
        private final ArrayList<String> photos = new ArrayList<>();
        /**
         * Edge length in pixels of each square cell, used for both resize targets when loading an
         * image.
         */
        private int width;

        ImageAdapter(int width) {
            this.width = width;
        }

        @Override
        public int getCount() {
            return photos.size() <= 12 ? photos.size() : 12;
        }

        @Override
        public String getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view gets its click listener once, at inflation. Recycled views keep the
            // listener they already have.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_case_info_item_image, parent, false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = ImagePagerActivity.INTENT_PROVIDER.provideIntent(v.getContext(), new ImagePagerActivity.Data(photos, position, photos.size(), false, BucketType.PRIVATE));
                        context.startActivity(intent);
                    }
                });
            }
            // Loads each photo through the private bucket, resized to a width by width square so
            // large images are decoded at cell size.
            FrescoImageLoader.displayImagePrivate((DraweeView)convertView.findViewById(R.id.image), getItem(position), ResizeOptionsUtils.createWithPX(width, width), ResizeOptionsUtils.createWithPX(width, width));

            return convertView;
        }

        /**
         * Copies the given photos into the adapter's own list and refreshes, so later changes to
         * the caller's collection do not affect the grid.
         */
        public void setPhotos(Collection<String> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
            notifyDataSetChanged();
        }
    }

    /**
     * findViewById may return null for this id, so the button is hidden only when it is present.
     */
    private void hideAcceptBtnIfNeeded() {
        View acceptBtn = findViewById(com.peldenia.dt.R.id.btn_accept);
        if(acceptBtn != null) {
            acceptBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the six edited fields onto the loaded record and refreshes only the header row,
     * without fetching the record again.
     */
    private void onPatientEdited(Patient patient) {
        adapter.patientMedical.setName(patient.getName());
        adapter.patientMedical.setGender(patient.getGender());
        adapter.patientMedical.setBirthday(patient.getBirthday());
        adapter.patientMedical.setAge(patient.getAge());
        adapter.patientMedical.setHospno(patient.getHospno());
        adapter.patientMedical.setViscard(patient.getViscard());
        adapter.notifyItemChanged(0);
    }

    /**
     * Sends an update holding only the relation id and the diagnosis, with null or empty text sent
     * as "". Reloading is paused until the request ends; on success the local record and header
     * row are updated.
     */
    private void editDiagnosis(final String diagnosis) {
        shouldLoad = false;
        PatientMedical patientMedical = new PatientMedical();
        patientMedical.setRelaId(adapter.patientMedical.getRelaId());
        if(TextUtils.isEmpty(diagnosis)) {
            patientMedical.setDiagnosis("");
        } else {
            patientMedical.setDiagnosis(diagnosis);
        }
        showLoadingView();
        // Runs the request on the io scheduler and delivers on the main thread, with the
        // subscription registered through the base class's addSubscription.
        addSubscription(PatientDao.editmedicalrecord(patientMedical)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<EmptyEntity>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shouldLoad = true;
                        hideLoadingView();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(EmptyEntity entity) {
                        hideLoadingView();
                        shouldLoad = true;
                        // The local record gets the text as returned by the input screen, while
                        // the request above carried "" for null or empty text.
                        adapter.patientMedical.setDiagnosis(diagnosis);
                        adapter.notifyItemChanged(0);
                    }
                }));
    }

    /**
     * Same flow as editDiagnosis, applied to the illness description field of the record.
     */
    private void editPatientsCondition(final String patientsCondition) {
        shouldLoad = false;
        PatientMedical patientMedical = new PatientMedical();
        patientMedical.setRelaId(adapter.patientMedical.getRelaId());
        if(TextUtils.isEmpty(patientsCondition)) {
            patientMedical.setIllnessdesc("");
        } else {
            patientMedical.setIllnessdesc(patientsCondition);
        }
        showLoadingView();
        addSubscription(PatientDao.editmedicalrecord(patientMedical)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<EmptyEntity>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        shouldLoad = true;
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(EmptyEntity entity) {
                        hideLoadingView();
                        adapter.patientMedical.setIllnessdesc(patientsCondition);
                        adapter.notifyItemChanged(0);
                        shouldLoad = true;
                    }
                }));
    }

    /**
     * Fetches by relation id when one is known, otherwise by patient id. Results reach
     * resonseObserver on the main thread.
     */
    private void loadMedicalrecord() {
        showLoadingView();
        Observable<PatientMedical> observable;
        if(TextUtils.isEmpty(rId)){
            observable = PatientDao.medicalrecordByPatientId(patientid);
        }else{
            observable = PatientDao.medicalrecord(rId);
        }
        addSubscription(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PatientMedical>() {
                    @Override
                    public void onCompleted() {
                        resonseObserver.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        resonseObserver.onError(e);

                    }

                    @Override
                    public void onNext(PatientMedical patientMedical) {
                        resonseObserver.onNext(patientMedical);

                    }
                }));
    }

    /**
     * Sends the accept request for this patient id, showing the loading view from onStart until
     * completion or error. acceptNewPatientObserver closes the screen on success.
     */
    private void handleAcceptNewPatient(String patientId) {
        DoctorContactDao.dacceptnewpatientfriends(patientId).subscribe(new ObserverSubscriber<PatientAcceptEntity>(acceptNewPatientObserver) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                hideLoadingView();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
            }
        });
    }
}

/*
 * Lets the user view and edit consultation service settings: whether consultation is open, its
 * diseases and price, and whether entrust is open with its own price. onCreate loads the current
 * settings through ConsultationDao and writes them into the views that initView looks up, so those
 * views must exist before that response arrives. Prices are picked from server-supplied lists in
 * single-choice dialogs, and diseases are picked in DiseaseActivity and returned through
 * onActivityResult. The fields disease, consultationPrice and consultationConsignPrice hold the
 * current selection. The right-hand save action runs checkArgs, then sends that selection with
 * dsaveconsultationservice and closes the screen on success.
 */
package com.peldenia.dt.pages.userspace;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.ConsultationDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.ConsultationService;
import com.peldenia.dt.entities.Disease;
import com.peldenia.dt.entities.base.EmptyEntity;

import java.util.ArrayList;
import java.util.List;

public class ConsultationServiceSettingActivity extends BaseActionBarActivity {
    private CheckBox consultationOpenCheckBox;
    private CheckBox consultationConsignOpenCheckBox;
    private TextView diseaseTextView;
    private TextView consultationPriceTextView;
    private TextView consignPriceTextView;

    /**
     * Final list that is only cleared and refilled, never replaced; it is the selection passed to
     * DiseaseActivity and the list sent on save.
     */
    private final ArrayList<Disease> disease = new ArrayList<>();
    /**
     * Price strings as loaded or last chosen in a dialog; these, not the text views, are what
     * checkArgs tests and save sends.
     */
    private String consultationPrice;
    private String consultationConsignPrice;

    /**
     * On success the list is shown as a consultation price dialog; on error or completion the
     * loading view is hidden.
     */
    private ResonseObserver<List<String>> consultationPriceObserver = new ResonseObserver<List<String>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideLoadingView();
        }

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(List<String> strings) {
            // The array is sized to the list so that toArray fills this exact array, and the
            // dialog's click handler can then index it by position.
            String[] items = new String[strings.size()];
            showConsultationPriceDialog(strings, items);
        }
    };
    /**
     * On a successful save it shows a confirmation toast and closes the activity; on error or
     * completion it only hides the loading view.
     */
    private ResonseObserver<EmptyEntity> serviceOpenObserver = new ResonseObserver<EmptyEntity>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideLoadingView();
        }

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(EmptyEntity entity) {
            Toast toast = Toast.makeText(ConsultationServiceSettingActivity.this, "保存成功", Toast.LENGTH_SHORT);
            // makeText returns a Toast, so the VdsAgent.showToast branch is the one taken.
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
            finish();
        }
    };
    private ResonseObserver<List<String>> consultationConsignPriceObserver = new ResonseObserver<List<String>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideLoadingView();
        }

        @Override
        public void onCompleted() {
            hideLoadingView();
        }

        @Override
        public void onNext(List<String> strings) {
            String[] items = new String[strings.size()];
            showConsignPriceDialog(strings, items);
        }
    };
    /**
     * Opens DiseaseActivity with the current selection under "diseases" and request code 1;
     * onActivityResult matches that same code and extra key.
     */
    View.OnClickListener consultationDiseaseListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            startActivityForResult(new Intent(v.getContext(), DiseaseActivity.class)
                    .putParcelableArrayListExtra("diseases", disease), 1);
        }
    };
    View.OnClickListener consultationPriceListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            showLoadingView();
            // Fetches the consultation price options with argument "0"; the entrust price row uses
            // "1" instead.
            ConsultationDao.dpricelist("0").subscribe(consultationPriceObserver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On error both the content and the save button are hidden, so the user cannot save
        // defaults that were never loaded; completion shows them again.
        ConsultationDao.dconsultationserviceinfo().subscribe(new ResonseObserver<ConsultationService>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
                getMyContentView().setVisibility(View.GONE);
                getTextViewRight().setVisibility(View.GONE);
            }

            @Override
            public void onCompleted() {
                hideLoadingView();
                getMyContentView().setVisibility(View.VISIBLE);
                getTextViewRight().setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(ConsultationService service) {
                // Only the exact string "1" counts as open; any other value, including null,
                // leaves consultation closed.
                if ("1".equals(service.getIsopen())) {
                    consultationOpenCheckBox.setChecked(true);
                    setConsultationUIChange(true);
                } else {
                    consultationOpenCheckBox.setChecked(false);
                    setConsultationUIChange(false);
                }
                consultationPriceTextView.setText(service.getPrice());
                consultationPrice = service.getPrice();
                // Joins the disease names with "、" and then drops the last character; for example,
                // names A and B give "A、B、" and then "A、B". An empty list leaves the text view
                // unchanged.
                StringBuilder builder = new StringBuilder();
                for (Disease disease : service.getDiseases()) {
                    builder.append(disease.getName()).append("、");
                }
                if (builder.length() > 0) {
                    diseaseTextView.setText(builder.subSequence(0, builder.length() - 1));
                }
                disease.clear();
                disease.addAll(service.getDiseases());
                //委托设置
                if ("1".equals(service.getOpenentrust())) {
                    consultationConsignOpenCheckBox.setChecked(true);
                    consignPriceTextView.setText(service.getEntrustprice());
                } else {
                    consultationConsignOpenCheckBox.setChecked(false);
                }
                // The entrust price is shown and stored whether or not entrust is open, so a saved
                // price is still there if the user turns it on.
                consignPriceTextView.setText(service.getEntrustprice());
                consultationConsignPrice = service.getEntrustprice();
            }
        });
    }

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_consultation_service_setting, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("会诊服务");
        setMyTextViewRight("保存");
        diseaseTextView = (TextView) findViewById(R.id.text_consultation_disease);
        consultationPriceTextView = (TextView) findViewById(R.id.text_consultation_price);
        consignPriceTextView = (TextView) findViewById(R.id.text_consign_price);
        consultationOpenCheckBox = (CheckBox) findViewById(R.id.action_consultation);
        // Toggling also swaps the click handlers on the disease and price rows through
        // setConsultationUIChange, and shows or hides the consultation settings block.
        consultationOpenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                setConsultationUIChange(isChecked);
                findViewById(R.id.line_consultation_setting).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        consultationConsignOpenCheckBox = (CheckBox) findViewById(R.id.action_button_consign);
        consultationConsignOpenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Only the label's enabled state and the settings block change here; the entrust
                // price row keeps its click handler either way.
                findViewById(R.id.tv_service_tag_consign_open).setEnabled(isChecked);
                findViewById(R.id.line_consultation_consign_setting).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.line_consultation_consign_price).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showLoadingView();
                ConsultationDao.dpricelist("1").subscribe(consultationConsignPriceObserver);
            }
        });
        // These are the initial handlers; setConsultationUIChange replaces them whenever the
        // consultation checkbox changes, or when loaded data sets it.
        findViewById(R.id.line_consultation_price).setOnClickListener(consultationPriceListener);
        findViewById(R.id.line_consultation_disease).setOnClickListener(consultationDiseaseListener);
    }

    /**
     * When closed, the disease and price rows get handlers that only report the click to VdsAgent,
     * so tapping them opens no picker; when open, the shared listeners are restored.
     */
    private void setConsultationUIChange(boolean isChecked) {
        findViewById(R.id.tv_service_tag_open).setEnabled(isChecked);
        findViewById(R.id.tv_service_tag_goodat).setEnabled(isChecked);
        findViewById(R.id.tv_service_tag_price).setEnabled(isChecked);
        findViewById(R.id.line_consultation_disease).setOnClickListener(isChecked ? consultationDiseaseListener : new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        findViewById(R.id.line_consultation_price).setOnClickListener(isChecked ? consultationPriceListener : new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
    }

    @Override
    public void clickMyTextViewRight() {
        // Nothing is sent unless checkArgs passes. Both checkbox states are sent together with the
        // stored selection, even when a section is off.
        if (checkArgs()) {
            showLoadingView();
            ConsultationDao.dsaveconsultationservice(consultationOpenCheckBox.isChecked(), disease, consultationPrice,
                    consultationConsignOpenCheckBox.isChecked(), consultationConsignPrice).subscribe(serviceOpenObserver);
        }
    }

    /**
     * Checks stop at the first failure, in this order: price and disease (only if consultation is
     * open), then entrust price (only if entrust is checked).
     */
    private boolean checkArgs() {
        // Each later check runs only while ret is still true, so at most one toast appears. For
        // example, if consultation is open with no price and entrust is open with no price, only
        // the consultation price message is shown.
        boolean ret = true;
        if (consultationOpenCheckBox.isChecked()) {
            if (TextUtils.isEmpty(consultationPrice)) {
                Toast toast = Toast.makeText(this, "会诊价格必填", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
                ret = false;
            } else if (disease.size() == 0) {
                Toast toast = Toast.makeText(this, "病种必填", Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
                ret = false;
            }
        }
        if (ret && consultationConsignOpenCheckBox.isChecked() && TextUtils.isEmpty(consultationConsignPrice)) {
            Toast toast = Toast.makeText(this, "委托价格必填", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled picker, leave the current selection untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<Disease> diseases = data.getParcelableArrayListExtra("diseases");
            // The returned list fully replaces the selection; the old entries are cleared rather
            // than merged.
            disease.clear();
            StringBuilder builder = new StringBuilder();
            for (Disease disease : diseases) {
                this.disease.add(disease);
                builder.append(disease.getName()).append("、");
            }
            // An empty returned list clears the text, whereas the load path in onCreate leaves the
            // text as it was when there are no diseases.
            if (builder.length() > 0) {
                diseaseTextView.setText(builder.subSequence(0, builder.length() - 1));
            } else {
                diseaseTextView.setText("");
            }
        }
    }

    /**
     * Shows the options with nothing preselected (index -1). Choosing one sets both the label and
     * consultationPrice from the same entry, then dismisses the dialog; items is final so the
     * click handler can read it.
     */
    private void showConsultationPriceDialog(List<String> strings, final String[] items) {
        new AlertDialog.Builder(this).setSingleChoiceItems(strings.toArray(items), -1, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                consultationPriceTextView.setText(items[which]);
                consultationPrice = items[which];
                dialog.dismiss();
            }
        }).setTitle("会诊价格").show();
    }

    /**
     * Works the same way as the consultation price dialog, but sets the entrust label and
     * consultationConsignPrice.
     */
    private void showConsignPriceDialog(List<String> strings, final String[] items) {
        new AlertDialog.Builder(this).setSingleChoiceItems(strings.toArray(items), -1, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                consignPriceTextView.setText(items[which]);
                consultationConsignPrice = items[which];
                dialog.dismiss();
            }
        }).setTitle("委托价格").show();
    }
}

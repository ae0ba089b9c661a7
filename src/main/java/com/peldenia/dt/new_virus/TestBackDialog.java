/*
 * Activity that shows the test_back_dialog layout with a no button and a yes button. Both are
 * bound to onViewClicked. Yes starts an activity with an Intent carrying dialog_type "1". No has
 * no case in the switch, so clicking it does nothing.
 */
package com.peldenia.dt.new_virus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldenia.dt.R;

public class TestBackDialog extends AppCompatActivity {


    @BindView(R.id.test_dialog_no)
    TextView testDialogNo;
    @BindView(R.id.test_dialog_yes)
    TextView testDialogYes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_back_dialog);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.test_dialog_no, R.id.test_dialog_yes})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.test_dialog_yes:
                Intent intentFg = new Intent();
                intentFg.putExtra("dialog_type", "1");
                startActivity(intentFg);
                break;
        }
    }
}

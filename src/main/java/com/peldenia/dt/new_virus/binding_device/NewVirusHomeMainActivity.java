/*
 * Landing screen of the detection flow: it keeps the screen on, reads a hospital string from the
 * launching intent, shows the hospital name and stores the hospital ID. It wires three labels to
 * the barcode scan screen, the data upload screen and the audit result screen. The ID parsed in
 * onCreate is the state the upload and audit listeners share, and they pass it on as the "ID"
 * extra, so it is only meaningful after a non-empty extra was parsed. It also asks for the camera
 * permission when that permission is currently denied.
 */
package com.peldenia.dt.new_virus.binding_device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.base.ui.Bar;
import com.peldenia.dt.R;
import com.peldenia.dt.new_virus.data_up.DataReceiveActivity;
import com.peldenia.dt.new_virus.result_audit.ResultAuditListActivity;
import com.peldenia.dt.new_virus.utils.EmptyUtils;
import com.peldenia.dt.new_virus.utils.FileUtils;
import com.peldenia.dt.new_virus.utils.StrUtils;

public class NewVirusHomeMainActivity extends AppCompatActivity {

    @BindView(R.id.tv_binding)
    TextView tvBinding;

    @BindView(R.id.tv_data)
    TextView tvData;//上传数据

    @BindView(R.id.tv_Audit)
    TextView tvAudit;//查看审核结果

    @BindView(R.id.text_hospital)
    TextView textHospital;

    String ID;
    String hospitalName;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防止息屏防暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_virus_home_main);
        ButterKnife.bind(this);
        initBar();
        intent = getIntent();
        // The extra is read as two '&'-separated parts, each shaped key=value. The value after '='
        // in the first part becomes hospitalName, and the value in the second part becomes ID. If
        // the extra is empty, both fields stay null and the hospital label keeps its layout text.
        String hospitalExtra = intent.getStringExtra("医院名字");
        if (!EmptyUtils.isEmpty(hospitalExtra)) {
            String namePart = StrUtils.getsplit(hospitalExtra, "&", 0);
            String idPart = StrUtils.getsplit(hospitalExtra, "&", 1);
            hospitalName = StrUtils.getsplit(namePart, "=", 1);
            ID = StrUtils.getsplit(idPart, "=", 1);
            // ID is persisted under the key hospitalId before it is shown, so the stored value
            // always matches the one passed to the upload and audit screens.
            FileUtils.writeFileData(this, "hospitalId", ID);
            Log.e("医院名字", hospitalName + "  " + ID + "看看");
            textHospital.setText(hospitalName);
        }


        tvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NewVirusHomeMainActivity.this.startActivity(new Intent(NewVirusHomeMainActivity.this, ScanTiaoActivity.class));//跳到扫描条形码页面
            }
        });

        tvData.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // ID is still null here when the launching intent carried no hospital string, and
                // the upload screen then receives a null "ID" extra.
                NewVirusHomeMainActivity.this.startActivity(new Intent(NewVirusHomeMainActivity.this, DataReceiveActivity.class).putExtra("ID", ID));//跳到数据上传页面
            }
        });

        tvAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NewVirusHomeMainActivity.this.startActivity(new Intent(NewVirusHomeMainActivity.this, ResultAuditListActivity.class).putExtra("ID", ID));//跳到查看审核结果页面
            }
        });

        //判断是否有摄像头权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // The request is only made when the permission is denied, and 800 identifies it.
            // requestPermissions does not block, so the three listeners are already active while
            // the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    private void initBar() {
        Bar bar = new Bar(this);
        bar.setTitle("新冠检测");
        //UI:bar返回键的监听
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NewVirusHomeMainActivity.this.onBackPressed();
            }
        });
    }

    private static final int PERMISSIONS_REQUEST_CAMERA = 800; //摄像头权限申请
}

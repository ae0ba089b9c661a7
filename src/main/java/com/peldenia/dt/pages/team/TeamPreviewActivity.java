/*
 * Shows a team's background image, name, member and consultation counts and introduction, loaded
 * from the server, and lets the user edit the background, name and introduction in separate
 * screens. The team id comes from the launching intent. onCreate posts the request, and its
 * success handler stores the TeamHome in entity and draws it through showContent. Each edit button
 * does nothing until entity is loaded; otherwise it opens an editor with its own request code, and
 * onActivityResult writes the returned value into entity and redraws it. Leaving by the back key
 * or the back arrow hands the possibly edited entity back as the result.
 */
package com.peldenia.dt.pages.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.norrivia.android.library.fresco.FrescoImageLoader;
import com.norrivia.view.widget.NorriviaSimpleDraweeView;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseDtActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.team.TeamHome;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class TeamPreviewActivity extends BaseDtActivity {

    private static final String TEAM_PREVIEW_FIRST = "team_preview_first";
    /**
     * Intent extra key the caller must fill with a non-empty team id; without one, initParam shows
     * a toast and closes the screen.
     */
    public static final String ARG_TEAM_ID = "arg_team_id";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * field came back.
     */
    private static final int MODIFY_BACKGROUND = 3000;
    private static final int MODIFY_TEAM_NAME = 3001;
    private static final int MODIFY_DESCRIPTION = 3002;

    private NorriviaSimpleDraweeView imageViewBackground;
    private ImageView imageViewModifyBackground;
    private TextView textViewTeamName;
    private ImageView imageViewModifyTeamName;
    private TextView textViewNumber;
    private TextView textViewTeamIntroduction;
    private ImageView imageViewModifyTeamIntroduction;

    private RelativeLayout boxMask;
    private Button buttonNext;

    private String teamId;
    /**
     * Null until the request succeeds with code "000". Edits are written into it, and back()
     * returns it.
     */
    private TeamHome entity;

    @Override
    protected View setMyActionBarView() {
        // No separate action bar; the back arrow is looked up in the inflated content layout
        // instead.
        return null;
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.team_preview, null);
    }

    @Override
    protected void initParam() {
        super.initParam();

        teamId = getIntent().getStringExtra(ARG_TEAM_ID);

        // The request and every editor below need this id.
        if (TextUtils.isEmpty(teamId)) {
            showToast("teamId error", Toast.LENGTH_SHORT);
            TeamPreviewActivity.this.finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        ImageView imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBackground = (NorriviaSimpleDraweeView) findViewById(R.id.imageView_background);
        imageViewModifyBackground = (ImageView) findViewById(R.id.imageView_modifyBackground);
        textViewTeamName = (TextView) findViewById(R.id.textView_teamName);
        textViewNumber = (TextView) findViewById(R.id.textView_number);
        imageViewModifyTeamName = (ImageView) findViewById(R.id.imageView_modifyTeamName);
        textViewTeamIntroduction = (TextView) findViewById(R.id.textView_teamIntroduction);
        imageViewModifyTeamIntroduction = (ImageView) findViewById(R.id.imageView_modifyTeamIntroduction);

        boxMask = (RelativeLayout) findViewById(R.id.box_mask);
        buttonNext = (Button) findViewById(R.id.next);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the mask is the only way to reach the controls under it, because its
                // touch listener consumes every event.
                boxMask.setVisibility(View.GONE);
            }
        });
        // The mask swallows all touches while it is shown
        boxMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        imageViewModifyBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the data loads there is no current value to hand the editor, so the tap
                // is ignored.
                if (entity != null) {
                    Intent intent = new Intent(TeamPreviewActivity.this, CreateTeamFourthActivity.class);
                    intent.putExtra("modify_team_id", teamId);
                    intent.putExtra("modify_team_backgroud", entity.background);
                    TeamPreviewActivity.this.startActivityForResult(intent, MODIFY_BACKGROUND);
                }
            }
        });
        imageViewModifyTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    Intent intent = new Intent(TeamPreviewActivity.this, CreateTeamFirstActivity.class);
                    intent.putExtra("modify_team_id", teamId);
                    intent.putExtra("modify_team_name", entity.name);
                    TeamPreviewActivity.this.startActivityForResult(intent, MODIFY_TEAM_NAME);
                }
            }
        });
        imageViewModifyTeamIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity != null) {
                    Intent intent = new Intent(TeamPreviewActivity.this, CreateTeamSecondActivity.class);
                    intent.putExtra("modify_team_id", teamId);
                    intent.putExtra("modify_team_des", entity.desc);
                    TeamPreviewActivity.this.startActivityForResult(intent, MODIFY_DESCRIPTION);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Sets RESULT_OK even when entity is still null, so the caller must handle a null extra.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("arg_team_home_entity", entity);
        TeamPreviewActivity.this.setResult(RESULT_OK, intent);
        TeamPreviewActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The team is fetched on every creation, including recreation, because nothing is kept in
        // the saved state.
        obtainDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; a returned Intent together with a loaded entity is enough to
        // take the new value.
        switch (requestCode) {
            case MODIFY_BACKGROUND:
                if (data != null && entity != null) {
                    // Each editor returns under a different key, so the keys here must match the
                    // ones those screens use.
                    entity.background = data.getStringExtra("req_team_background");
                    showContent(entity);
                }
                break;
            case MODIFY_TEAM_NAME:
                if (data != null && entity != null) {
                    entity.name = data.getStringExtra("reqTeamName");
                    showContent(entity);
                }
                break;
            case MODIFY_DESCRIPTION:
                if (data != null && entity != null) {
                    entity.desc = data.getStringExtra("reqTeamDes");
                    showContent(entity);
                }
                break;
            default:
                break;
        }
    }

    private void obtainDataFromServer() {
        Map<String, String> map = new HashMap<>();
        // rid carries the team id; num and startpageno are both sent as "0".
        map.put("rid", teamId);
        map.put("num", "0");
        map.put("startpageno", "0");

        String url = Config.getServerUrlPrefix() + "app/v1/team";
        // The TypeToken tells the response handler to parse obj as a TeamHome.
        httpPost(url, "dteammain", map, new TypeToken<TeamHome>() {
        }.getType(), new HttpResponseHandler<ResponseParams<TeamHome>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
            }

            @Override
            public void onSuccess(String url, ResponseParams<TeamHome> response) {
                super.onSuccess(url, response);
                // Any other code leaves entity and the views unchanged, and no message is shown.
                if ("000".equals(response.getCode())) {
                    entity = response.getObj();
                    showContent(entity);
                }
            }
        });
    }

    private void showContent(TeamHome entity) {
        if (entity != null) {
            FrescoImageLoader.displayImagePublic(imageViewBackground, entity.background);
            textViewTeamName.setText(entity.name);
            // Empty counts are replaced with "0" inside entity itself, so the returned entity
            // carries them too. For example, doctornum null and servicecount "12" shows "0名成员
            // 12次咨询".
            if (TextUtils.isEmpty(entity.doctornum)) {
                entity.doctornum = "0";
            }
            if (TextUtils.isEmpty(entity.servicecount)) {
                entity.servicecount = "0";
            }
            textViewNumber.setText(entity.doctornum + "名成员    " + entity.servicecount + "次咨询");
            textViewTeamIntroduction.setText(entity.desc);
        }
    }
}

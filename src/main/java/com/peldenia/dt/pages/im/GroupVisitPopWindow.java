/*
 * Shows a fixed-width drop-down menu of team actions for a group chat and turns each tapped item
 * into an Intent that opens the matching team screen, passing either the whole team or its rid as
 * an extra. The constructor sizes and styles the window first, then inflates the menu and uses the
 * team's creator flag to decide whether the consult and edit items are shown and wired. Every
 * click goes through onClick, which starts the target screen from the hosting activity and then
 * closes the window.
 */
package com.peldenia.dt.pages.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.team.InviteGroupsActivity;
import com.peldenia.dt.pages.team.TeamDoctorActivity;
import com.peldenia.dt.pages.team.TeamEditorActivity;
import com.peldenia.dt.pages.userspace.ConsultHistoryActivity;
import com.peldenia.dt.pages.userspace.UserWebViewActivity;
import com.peldenia.dt.pages.visit.TeamFollowupActivity;
import com.peldenia.dt.pages.visit.TeamPatientActivity;

/**
 * 群聊随访弹出框
 */
public class GroupVisitPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Page loaded by the help item in the web view screen, together with a fixed title.
     */
    private static final String URL_VISIT_HELP = "http://m.app.example/static/view/embedded/teamhelp_fp.html";
    /**
     * Hosting activity that starts every Intent, so the results of the two startActivityForResult
     * calls come back to that activity, not to this window.
     */
    private FragmentActivity context;
    /**
     * Team the menu acts on; its rid or the whole object is put into each Intent.
     */
    private final TeamItem team;

    public GroupVisitPopWindow(FragmentActivity context, final TeamItem team) {
        super(context);
        this.context = context;
        this.team = team;
        // Size and touch behaviour are set before the content view; the owner check then decides
        // which optional items get listeners.
        initOptions(context);
        initView(context, isOwner(team));
    }

    /**
     * 是否是群主
     */
    private boolean isOwner(TeamItem team) {
        // The ternary binds looser than &&, so this reads as (team non-null and flag non-empty) ?
        // flag equals "1" : false. For example, a flag of "1" gives true, while "0", an empty flag
        // or a null team gives false.
        return null != team
                && !TextUtils.isEmpty(team.iscreator)
                ? team.iscreator.equals("1") : false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the instrumentation agent before it is dispatched by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.group_chat_pop_invite://邀请
                Intent intent = new Intent(context, InviteGroupsActivity.class);
                // The invite screen gets both the team id and the full team object.
                intent.putExtra("arg_team_id",team.getRid());
                intent.putExtra("team_item",team);
                context.startActivity(intent);
                break;
            case R.id.group_chat_pop_member://团队成员
                Intent tIntent = new Intent(context, TeamDoctorActivity.class);
                tIntent.putExtra("team",team);
                // Request code 52 lets the hosting activity recognise the member screen's result.
                context.startActivityForResult(tIntent,52);
                break;
            case R.id.group_chat_pop_patient://团队患者
                Intent pIntent = new Intent(context, TeamPatientActivity.class);
                pIntent.putExtra("arg_teamId",team.getRid());
                context.startActivity(pIntent);
                break;
            case R.id.group_chat_pop_consult://团队会诊
                Intent intent2 = new Intent(context,ConsultHistoryActivity.class);
                intent2.putExtra("teamId",team.getRid());
                context.startActivity(intent2);
                break;
            case R.id.group_chat_pop_visit://群聊随访
                Intent fIntent = new Intent(context, TeamFollowupActivity.class);
                fIntent.putExtra("team_id", team.getRid());
                context.startActivity(fIntent);
                break;
            case R.id.group_chat_pop_edit://编辑团队
                Intent editIntent = new Intent(context, TeamEditorActivity.class);
                editIntent.putExtra("modify_item_info", team);
                // The editor receives the full team, and its result returns to the hosting
                // activity under request code 1005.
                context.startActivityForResult(editIntent,1005);
                break;
            case R.id.group_chat_pop_help://帮助
                Intent wIntent = new Intent(context, UserWebViewActivity.class);
                wIntent.putExtra("title", "随访帮助");
                wIntent.putExtra("url", URL_VISIT_HELP);
                context.startActivity(wIntent);
                break;
        }
        // The window closes after any click that reaches this listener, even one whose id matches
        // no case.
        dismiss();
    }

    private void initOptions(FragmentActivity context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Converts 150 dp to pixels, for example density 2.0 gives 300 px and density 3.0 gives
        // 450 px.
        int width = (int) (150 * outMetrics.density);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the menu, or back, close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A background drawable is set, fully transparent, so that only the inflated layout is
        // visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    private void initView(Activity context, boolean isOwner) {
        // Inflating with a null root drops the root's layout params, so the width set in
        // initOptions governs.
        View view = LayoutInflater.from(context).inflate(R.layout.group_chat_pop_window, null);

        view.findViewById(R.id.group_chat_pop_member).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_patient).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_visit).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_help).setOnClickListener(this);

        // Invite is forced visible for every user, whatever the layout declares.
        view.findViewById(R.id.group_chat_pop_invite).setVisibility(View.VISIBLE);
        view.findViewById(R.id.group_chat_pop_invite).setOnClickListener(this);
        // For non-owners, consult and edit keep the layout's own visibility and get no listener,
        // so tapping them neither navigates nor dismisses.
        if (isOwner) {
            view.findViewById(R.id.group_chat_pop_consult).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_consult).setOnClickListener(this);
            view.findViewById(R.id.group_chat_pop_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_edit).setOnClickListener(this);
        }

        setContentView(view);
    }
}

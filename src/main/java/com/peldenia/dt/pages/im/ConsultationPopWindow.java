/*
 * A team-chat popup menu built around one TeamItem. It sizes itself to 150 dp wide and inflates a
 * menu in which the member, help and invite entries are always wired, while the edit entry is
 * shown and wired only when the team's iscreator flag is "1". Each tap launches the matching
 * screen from the hosting FragmentActivity and then closes the popup. The member and edit screens
 * are started for result with request codes 52 and 1005, so their results come back to the host
 * activity.
 */
package com.peldenia.dt.pages.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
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
import com.peldenia.dt.pages.userspace.UserWebViewActivity;

/**
 * Desc : 群咨询功能菜单
 */
public class ConsultationPopWindow extends PopupWindow implements View.OnClickListener{

    private final TeamItem team;
    private FragmentActivity context;

    public ConsultationPopWindow(FragmentActivity context, TeamItem team) {

        super(context);
        this.context = context;
        this.team = team;
        initOptions(context);
        // equals is called on iscreator itself, so a null flag throws NullPointerException here.
        initView(context,team.iscreator.equals("1"));
    }

    private void initOptions(FragmentActivity context) {


        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Converts 150 dp to pixels using the display density. For example, a density of 2.0 gives
        // 300 px.
        int width = (int) (150*outMetrics.density);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //必须设置下面的两项
        // 1.否则点击外边和按返回键，popupwindow不能自动消失
        // 2.设置背景色和边框
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent color keeps the inflated layout's own look while still giving the popup
        // the background it needs for outside-touch dismissal.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }


    private void initView(Activity context, boolean isOwner) {

        View view = LayoutInflater.from(context).inflate(R.layout.group_consulation_pop_window, null);

        view.findViewById(R.id.group_chat_pop_member).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_help).setOnClickListener(this);
        // Invite is forced visible for every user, unlike edit.
        view.findViewById(R.id.group_chat_pop_invite).setVisibility(View.VISIBLE);
        view.findViewById(R.id.group_chat_pop_invite).setOnClickListener(this);

        // For non-owners the edit entry keeps the layout's visibility and gets no listener, so
        // taps on it do nothing.
        if (isOwner) {
            view.findViewById(R.id.group_chat_pop_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_edit).setOnClickListener(this);
        }

        setContentView(view);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;

        switch (v.getId()) {
            case R.id.group_chat_pop_invite:
                intent = new Intent(context, InviteGroupsActivity.class);
                // Sends both the bare team id and the whole team object.
                intent.putExtra("arg_team_id", team.getRid());
                intent.putExtra("team_item", team);
                context.startActivity(intent);
                break;
            case R.id.group_chat_pop_member:
                Intent tIntent = new Intent(this.context, TeamDoctorActivity.class);
                tIntent.putExtra("team", team);
                // Request code 52 is how the host's onActivityResult tells the member screen's
                // result apart.
                context.startActivityForResult(tIntent, 52);
                break;
            case R.id.group_chat_pop_edit:
                Intent editIntent = new Intent(this.context, TeamEditorActivity.class);
                editIntent.putExtra("modify_item_info", team);
                this.context.startActivityForResult(editIntent, 1005);
                break;
            case R.id.group_chat_pop_help:
                Intent wIntent = new Intent(this.context, UserWebViewActivity.class);
                wIntent.putExtra("title", "咨询帮助");
                // Fixed help page, opened in the in-app web view under the given title.
                wIntent.putExtra("url", "http://m.app.example/static/view/embedded/teamintro_consultation.html");
                context.startActivity(wIntent);
                break;
        }

        // Runs after every tap, including ids that match no case, so the menu always closes.
        dismiss();
    }

}

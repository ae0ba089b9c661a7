/*
 * A popup menu for an ordinary team chat. It sizes itself to 150 dp wide around one TeamItem.
 * Invite, member and help are wired for everyone, while the edit entry is shown and wired only
 * when iscreator is "1". Each tap launches its screen from the host FragmentActivity and closes
 * the menu. The edit launch adds need_consult_price=false, which the consultation menus do not
 * send, and member and edit use request codes 52 and 1005 for their results.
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
 * Desc : 普通群功能菜单
 */
public class GroupNormalPopWindow extends PopupWindow implements View.OnClickListener{

    private final TeamItem team;
    private FragmentActivity context;

    private static final String TAG_PRICE_DIALOG = "price_dialog";
    /**
     * Help page opened by this menu's help entry.
     */
    private static final String URL_CONSULT_HELP = "http://m.app.example/static/view/embedded/teamintro_talk.html";

    public GroupNormalPopWindow(FragmentActivity context, TeamItem team) {

        super(context);
        this.context = context;
        this.team = team;
        initOptions(context);
        // A null iscreator throws NullPointerException at equals; only "1" grants the edit entry.
        initView(context, team.iscreator.equals("1"));

    }

    private void initOptions(FragmentActivity context) {

        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // For example, a density of 2.0 gives 300 px.
        int width = (int) (150*outMetrics.density);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //必须设置下面的两项
        // 1.否则点击外边和按返回键，popupwindow不能自动消失
        // 2.设置背景色和边框
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    private void initView(Activity context,boolean isOwner) {

        // Unlike the consultation menus, this layout uses its own id for the help entry,
        // group_normal_pop_help.
        View view = LayoutInflater.from(context).inflate(R.layout.group_noraml_pop_window, null);

        // Invite is wired for every user here but left at the layout's visibility.
        view.findViewById(R.id.group_chat_pop_invite).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_member).setOnClickListener(this);
        view.findViewById(R.id.group_normal_pop_help).setOnClickListener(this);

        // Non-owners keep the layout's visibility for edit and get no listener on it.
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
                intent.putExtra("arg_team_id", team.getRid());
                // The same two extras as in the consultation menus: the bare id and the whole
                // team.
                intent.putExtra("team_item", team);
                context.startActivity(intent);
                break;

            case R.id.group_chat_pop_member:
                Intent tIntent = new Intent(this.context, TeamDoctorActivity.class);
                tIntent.putExtra("team", team);
                context.startActivityForResult(tIntent, 52);

                break;
            case R.id.group_chat_pop_edit:

                Intent editIntent = new Intent(this.context, TeamEditorActivity.class);
                editIntent.putExtra("modify_item_info", team);
                // Tells the editor not to ask for a consultation price. This is the only
                // difference from the consultation menus' edit launch.
                editIntent.putExtra("need_consult_price", false);
                this.context.startActivityForResult(editIntent, 1005);
                break;
            case R.id.group_normal_pop_help:
                Intent wIntent = new Intent(this.context, UserWebViewActivity.class);
                // The title differs from the consultation menus' help title, while the web view
                // launch is otherwise the same.
                wIntent.putExtra("title", "朋友圈帮助");
                wIntent.putExtra("url", URL_CONSULT_HELP);
                context.startActivity(wIntent);
                break;
        }
        // Closes the menu after every tap.
        dismiss();
    }

}

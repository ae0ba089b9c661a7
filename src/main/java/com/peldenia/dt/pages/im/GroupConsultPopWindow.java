/*
 * A popup menu for a consultation team. It sizes itself to 150 dp wide and is built from one
 * TeamItem. The member, patient, follow-up and help entries are wired for everyone. Invite,
 * consult history and edit are made visible and wired only when the team's iscreator flag is "1".
 * Each tap starts the matching screen from the host FragmentActivity and then closes the menu. The
 * member and edit screens are started for result with codes 52 and 1005, and every other screen is
 * started plainly.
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
import com.peldenia.dt.base.BaseDialogFragment;
import com.peldenia.dt.entities.team.TeamItem;
import com.peldenia.dt.pages.team.InviteGroupsActivity;
import com.peldenia.dt.pages.team.TeamDoctorActivity;
import com.peldenia.dt.pages.team.TeamEditorActivity;
import com.peldenia.dt.pages.userspace.ConsultHistoryActivity;
import com.peldenia.dt.pages.userspace.UserWebViewActivity;
import com.peldenia.dt.pages.visit.TeamFollowupActivity;
import com.peldenia.dt.pages.visit.TeamPatientActivity;

/**
 * Desc : 群咨询功能菜单
 */
public class GroupConsultPopWindow extends PopupWindow implements View.OnClickListener{


    /**
     * Public help page URL, opened by the help entry.
     */
    public static final String URL_CONSULT_HELP = "http://m.app.example/static/view/embedded/teamhelp_service.html";
    private static final String TAG_PRICE_DIALOG = "price_dialog";

    /**
     * The one team every menu action works on, fixed at construction.
     */
    private final TeamItem team;
    private FragmentActivity context;

    public GroupConsultPopWindow(FragmentActivity context, TeamItem team) {

        super(context);
        this.context = context;
        this.team = team;
        initOptions(context);
        // equals is called on iscreator, so a null flag throws NullPointerException; only the
        // exact string "1" counts as owner.
        initView(context, team.iscreator.equals("1"));

    }

    private void initOptions(FragmentActivity context) {


        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // 150 dp in pixels. For example, a density of 3.0 gives 450 px.
        int width = (int) (150*outMetrics.density);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //必须设置下面的两项
        // 1.否则点击外边和按返回键，popupwindow不能自动消失
        // 2.设置背景色和边框
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The transparent background keeps the layout's look while letting outside touches close
        // the popup.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    private void initView(Activity context,boolean isOwner) {

        View view = LayoutInflater.from(context).inflate(R.layout.group_chat_pop_window, null);

        view.findViewById(R.id.group_chat_pop_member).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_patient).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_visit).setOnClickListener(this);
        view.findViewById(R.id.group_chat_pop_help).setOnClickListener(this);

        // These three entries stay at the layout's visibility and have no listener unless the user
        // owns the team.
        if (isOwner) {
            view.findViewById(R.id.group_chat_pop_invite).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_invite).setOnClickListener(this);
            view.findViewById(R.id.group_chat_pop_consult).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_consult).setOnClickListener(this);
            view.findViewById(R.id.group_chat_pop_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.group_chat_pop_edit).setOnClickListener(this);
        }

        setContentView(view);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Shared by the invite and consult-history cases; the other cases use their own local
        // intents.
        Intent intent;

        switch (v.getId()) {
            case R.id.group_chat_pop_invite:

                intent = new Intent(context, InviteGroupsActivity.class);
                // Across the cases the team id goes out under differently spelled keys
                // ("arg_team_id", "arg_teamId", "teamId", "team_id"), so the key of one case
                // cannot be reused for another.
                intent.putExtra("arg_team_id", team.getRid());
                intent.putExtra("team_item", team);
                context.startActivity(intent);
                break;

            case R.id.group_chat_pop_member:
                Intent tIntent = new Intent(this.context, TeamDoctorActivity.class);
                tIntent.putExtra("team", team);
                // Code 52 lets the host's onActivityResult recognize the member screen's result.
                context.startActivityForResult(tIntent, 52);

                break;

            case R.id.group_chat_pop_patient:

                Intent pIntent = new Intent(context, TeamPatientActivity.class);
                pIntent.putExtra("arg_teamId", team.getRid());
                context.startActivity(pIntent);
                break;

            case R.id.group_chat_pop_consult:

                intent = new Intent(context, ConsultHistoryActivity.class);
                // Consult history is filtered by the team id passed here. This entry is reachable
                // only by owners, because only they get the listener.
                intent.putExtra("teamId",team.getRid());
                context.startActivity(intent);
                break;

            case R.id.group_chat_pop_visit:

                Intent fIntent = new Intent(this.context, TeamFollowupActivity.class);
                // The follow-up screen receives only the team id, not the team object.
                fIntent.putExtra("team_id", team.getRid());
                context.startActivity(fIntent);

                break;

            case R.id.group_chat_pop_edit:

                Intent editIntent = new Intent(this.context, TeamEditorActivity.class);
                editIntent.putExtra("modify_item_info", team);
                // Code 1005 marks the team editor's result. Unlike the normal-group menu, no
                // need_consult_price extra is sent.
                this.context.startActivityForResult(editIntent, 1005);

                break;

            case R.id.group_chat_pop_help:

                Intent wIntent = new Intent(this.context, UserWebViewActivity.class);
                wIntent.putExtra("title", "咨询帮助");
                wIntent.putExtra("url", URL_CONSULT_HELP);
                context.startActivity(wIntent);

                break;
        }

        // Closes the menu after any tap, matched or not.
        dismiss();
    }

    private BaseDialogFragment priceDialogFragment;
    private void hidePriceDialog(){
        dismiss();
        if (priceDialogFragment != null) {
            priceDialogFragment.dismiss();
        }
    }

    public interface ISetPriceListener {

        public void onSetPrice(String price);
    }
    private ISetPriceListener setPriceListener = null;
}

/*
 * Shows a sectioned list of the user's teams and patient groups fetched from the server. Tapping a
 * team or group opens PatientIntroTeamAndGroupActivity to pick patients. onCreate starts the
 * request, onSuccess stores the parsed Introduce, and onFinish flattens it into IntroduceEntity
 * rows, with type "0" rows as headers, which IntroAdapter renders. A RESULT_OK coming back from
 * the picker is passed straight on to this activity's caller, and the activity closes.
 */
package com.peldenia.dt.pages.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.intro.Groups;
import com.peldenia.dt.entities.intro.Introduce;
import com.peldenia.dt.entities.intro.IntroduceEntity;
import com.peldenia.dt.entities.intro.Teams;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择患者页面
 */

public class ChoosePatientActivity extends BaseActionBarActivity {


    /**
     * Created only in onFinish once data has arrived; the item click handler reads rows through
     * it, and with no adapter there are no rows to click.
     */
    private IntroAdapter introAdapter;
    private ListView listView;
    /**
     * Flattened rows: headers of type "0", teams of type "1", groups of type "2". It stays null
     * until a response with code "000" has been turned into rows.
     */
    private List<IntroduceEntity> list;
    /**
     * Set only by onSuccess when the response code is "000"; onFinish reads it to build list.
     */
    private Introduce introduce;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.doctor_intro_activity, null);
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.listview);
        // The default divider is removed; each item row draws its own line view instead, and
        // header rows hide it.
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                IntroduceEntity entity = (IntroduceEntity) introAdapter.getItem(i);
                // Header rows (type "0") fall through and do nothing. Team and group rows open the
                // picker with their type, their id as rid and the fixed operate value 100, and its
                // result returns to onActivityResult under request code 52.
                if ("1".equals(entity.getType())||"2".equals(entity.getType())) {//团队或患者分组
                    Intent intent = new Intent(ChoosePatientActivity.this, PatientIntroTeamAndGroupActivity.class);
                    intent.putExtra("type", entity.getType());
                    intent.putExtra("operate", 100);
                    intent.putExtra("rid",entity.getId());
                    startActivityForResult(intent,52);
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyActionBarTitle("选择患者");
        getDataServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is treated the same way: a RESULT_OK forwards the returned Intent
        // unchanged to this activity's caller and then finishes. Any other result code leaves this
        // screen open so the user can pick again.
        if(resultCode == Activity.RESULT_OK){//具体患者选择完毕之后，返回最终返回值给之前组件，
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    public class IntroAdapter extends BaseAdapter {

        /**
         * Holds the list reference passed in, not a copy.
         */
        List<IntroduceEntity> entities;

        public IntroAdapter(List<IntroduceEntity> list) {
            this.entities = list;
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object getItem(int i) {

            return entities == null ? null : entities.get(i);

        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A row is inflated, and its child views are cached in a ViewHolder tag, only when no
            // view is offered for reuse; a reused view gets its holder back from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.doctor_intro_list_item, viewGroup, false);
                viewHolder.line = view.findViewById(R.id.line);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            IntroduceEntity entity = null;
            if (entities != null) {
                entity = entities.get(i);
            }
            if (entity != null) {
                viewHolder.name.setText(entity.getName());
                TextPaint tp = viewHolder.name.getPaint();
                // Both branches set boldness, colour and visibility, so a recycled view never
                // keeps the style of the row it showed before. Header rows get bold text in
                // content_color and no line or image; item rows get normal dark grey text with
                // line and image shown.
                if ("0".equals(entity.getType())) {//分组标题
                    tp.setFakeBoldText(true);
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.GONE);
                    viewHolder.name.setTextColor(getResources().getColor(R.color.content_color));
                } else {//条目
                    tp.setFakeBoldText(false);
                    viewHolder.name.setTextColor(Color.parseColor("#ff444444"));
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView name;
            View line;
            ImageView image;

        }
    }

    /**
     * 获取服务器中的数据
     */
    private void getDataServer() {
        // Posts to the urgroup endpoint; the response is parsed into Introduce and handled by the
        // callbacks below.
        String url = Config.getServerUrlPrefix() + "/app/v1/urgroup";
        httpPost(url, "patientgroupandteam", null, Introduce.class, new HttpResponseHandler<ResponseParams<Introduce>>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading view shown here is hidden again in onFinish.
                showLoadingView();
            }

            @Override
            public void onSuccess(ResponseParams<Introduce> responseParams) {
                super.onSuccess(responseParams);
                // Any code other than "000" leaves introduce unchanged, so onFinish has nothing
                // new to build from this response.
                if ("000".equals(responseParams.getCode())) {
                    introduce = responseParams.getObj();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingView();
                // Rebuilds list from introduce. A team header comes first, then one type "1" row
                // per team with its rid as id. If groups is non-empty, a group header follows with
                // four fixed type "2" rows. For example, two teams and a non-empty groups give
                // 1+2+1+4 = 8 rows.
                if(introduce != null) {
                    List<Teams> teams = introduce.getTeams();
                    List<Groups> groups = introduce.getGroups();

                    list = new ArrayList<IntroduceEntity>();
                    if (teams != null && teams.size() > 0) {
                        IntroduceEntity itemone = new IntroduceEntity();
                        itemone.setName("从我的团队中选择患者:");
                        itemone.setType("0");
                        list.add(itemone);
                        for (Teams team : teams) {
                            IntroduceEntity entity = new IntroduceEntity();
                            entity.setType("1");
                            entity.setId(team.getRid());
                            entity.setName(team.getTeamname());
                            list.add(entity);
                        }
                    }
                    if (groups != null && groups.size() > 0) {
                        IntroduceEntity itemone = new IntroduceEntity();
                        itemone.setName("从我的患者分组选择:");
                        itemone.setType("0");
                        list.add(itemone);
                        // These four rows, with ids "1" to "4" and issystem "1", are the same
                        // whatever groups contains; only whether groups is empty matters.
                        IntroduceEntity itemone1 = new IntroduceEntity();
                        itemone1.setType("2");
                        itemone1.setId("1");
                        itemone1.setName("随访患者");
                        itemone1.setIssystem("1");
                        list.add(itemone1);
                        IntroduceEntity itemone2 = new IntroduceEntity();
                        itemone2.setType("2");
                        itemone2.setId("2");
                        itemone2.setName("手术意向患者");
                        itemone2.setIssystem("1");
                        list.add(itemone2);
                        IntroduceEntity itemone3 = new IntroduceEntity();
                        itemone3.setType("2");
                        itemone3.setId("3");
                        itemone3.setName("咨询过的患者");
                        itemone3.setIssystem("1");
                        list.add(itemone3);
                        IntroduceEntity itemone4 = new IntroduceEntity();
                        itemone4.setType("2");
                        itemone4.setId("4");
                        itemone4.setName("其他");
                        itemone4.setIssystem("1");
                        list.add(itemone4);
                    }
                }
                // list stays null when no response has set introduce, and the list view is then
                // left without an adapter.
                if(list != null) {
                    introAdapter = new IntroAdapter(list);
                    listView.setAdapter(introAdapter);
                }

            }
        });

    }
}

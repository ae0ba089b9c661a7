/*
 * Loads the professional titles from the server, shows their names in a plain list, and returns
 * the tapped one to the caller. INTENT_PROVIDER builds the launch intent, and
 * RESULT_DISPATCHER_PROVIDER reads the chosen ProfessionalTitle back out of the result under the
 * same key the click handler writes. The titles list and the adapter's strings are kept in the
 * same order, so a row's position indexes straight into titles.
 */
package com.peldenia.dt.pages.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.norrivia.activityresult.ActivityResultDispatcher;
import com.norrivia.activityresult.IActivityIntentProvider;
import com.norrivia.activityresult.IActivityResultDispatcherProvider;
import com.norrivia.activityresult.IActivityResultParser;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Config;
import com.peldenia.dt.entities.ProfessionalTitle;

import dt.peldenia.com.basemodule.pramas.ResponseParams;
import dt.peldenia.com.basemodule.request.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 职称选择：列出医学职称，点选后返回所选职称
 */
public class ProfessionalTitleActivity extends BaseActionBarActivity {

    /**
     * A single key for both writing and reading the result, so the two sides cannot drift apart.
     */
    private static final String RESULT_KEY = "title";

    public static final IActivityIntentProvider<Void> INTENT_PROVIDER = new IActivityIntentProvider<Void>() {
        @Override
        public Intent provideIntent(Context context, Void arg) {
            return new Intent(context, ProfessionalTitleActivity.class);
        }
    };

    public static final IActivityResultDispatcherProvider<ProfessionalTitle, Void, Void> RESULT_DISPATCHER_PROVIDER = new IActivityResultDispatcherProvider<ProfessionalTitle, Void, Void>() {
        @Override
        public ActivityResultDispatcher<ProfessionalTitle, Void, Void> provideResultDispatcher(int requestCode) {
            return new ActivityResultDispatcher<>(requestCode, new IActivityResultParser.SampleActivityResultParser<ProfessionalTitle, Void, Void>() {
                @Override
                public ProfessionalTitle onParseResultOk(Intent data) {
                    // Reads the extra that onItemClick puts under RESULT_KEY.
                    return data.getParcelableExtra(RESULT_KEY);
                }
            });
        }
    };

    /** dtitlelist 的返回 */
    private static class TitleList {
        /**
         * Shape of the obj part of the dtitlelist reply, given to httpPost as a TypeToken type;
         * the handler checks this field for null before using it.
         */
        List<ProfessionalTitle> titlelist;
    }

    /**
     * Full title objects, kept parallel to the adapter's name strings so that a clicked position
     * maps back to its title.
     */
    private final List<ProfessionalTitle> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_professional_title, getMyRootView(), false);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("职称");
        ListView listView = (ListView) findViewById(R.id.title_list);
        // Starts empty and is filled by the response handler; it holds names only, while the
        // objects stay in titles.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finishing straight after setResult sends the chosen title back to the caller at
                // once.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, titles.get(position)));
                finish();
            }
        });
        // Posts the dtitlelist action with null as its parameters; the reply arrives in the
        // handler below.
        httpPost(Config.getServerUrlPrefix() + "app/v1/tool", "dtitlelist", null, new TypeToken<TitleList>() {
        }.getType(), new HttpResponseHandler<ResponseParams<TitleList>>() {
            @Override
            public void onSuccess(String code, ResponseParams<TitleList> response) {
                super.onSuccess(code, response);
                // Any code other than "000" is a failure and shows the server's message; a success
                // with no obj or no list leaves the list empty.
                if (!"000".equals(code)) {
                    showToast(response.getMsg(), Toast.LENGTH_SHORT);
                } else if (response.getObj() != null && response.getObj().titlelist != null) {
                    titles.addAll(response.getObj().titlelist);
                    // Names are added in the order of titles, which keeps list positions matching
                    // titles indexes.
                    for (ProfessionalTitle title : titles) {
                        adapter.add(title.getName());
                    }
                }
            }
        });
    }
}

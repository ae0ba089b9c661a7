/*
 * Abstract fragment that builds its own root RelativeLayout with an optional action bar on top and
 * the content below it. initParam runs in onCreate, before any view work. onCreateView creates the
 * root, asks subclasses for the bar and then the content, lays them out and calls initView before
 * returning the root. findViewById searches this root and returns null before onCreateView.
 */
package dt.peldenia.com.basemodule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 带标题栏的 Fragment 基类：根布局为 RelativeLayout，标题栏在上、内容在下；
 * onCreate 时调用 initParam，创建视图后调用 initView。
 */
public abstract class BaseUIFragment extends BaseFragment {
    private RelativeLayout myRootView;
    private View myActionBarView;
    private View myContentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called once per fragment creation and before onCreateView, so arguments are ready for
        // the view factories.
        initParam();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh root is built on every onCreateView, so the stored views always belong to the
        // latest one.
        myRootView = new RelativeLayout(getActivity());
        myActionBarView = setMyActionBarView();
        // Defaults to filling the whole root; a BELOW rule is added only when a bar exists.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (myActionBarView != null) {
            // The BELOW rule needs a real id, so a bar without one gets a generated id.
            if (myActionBarView.getId() == View.NO_ID) {
                myActionBarView.setId(View.generateViewId());
            }
            myRootView.addView(myActionBarView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentParams.addRule(RelativeLayout.BELOW, myActionBarView.getId());
        }
        myContentView = setMyContentView();
        // A null content view simply leaves the area under the bar empty.
        if (myContentView != null) {
            myRootView.addView(myContentView, contentParams);
        }
        // Called before the root is returned, so views found through findViewById here belong to
        // the new hierarchy.
        initView();
        return myRootView;
    }

    /** 读取参数 */
    protected void initParam() {
    }

    /** 视图创建后调用 */
    protected void initView() {
    }

    /** 标题栏，为 null 时没有 */
    protected abstract View setMyActionBarView();

    /** 页面内容 */
    protected abstract View setMyContentView();

    /**
     * Searches only this fragment's root. Returns null before onCreateView has run.
     */
    protected View findViewById(int id) {
        return myRootView == null ? null : myRootView.findViewById(id);
    }

    public RelativeLayout getMyRootView() {
        return myRootView;
    }

    public View getMyActionBarView() {
        return myActionBarView;
    }

    public View getMyContentView() {
        return myContentView;
    }
}

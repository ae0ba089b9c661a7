package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stands in for FragmentV4StatePagerAdapter of a patched support library (no support release has
 * it): a FragmentStatePagerAdapter whose pages are rebuilt when its data set changes or when it is
 * set on its pager again. A rebuilt page starts afresh: the state kept by position may belong to
 * another page.
 */
public abstract class FragmentV4StatePagerAdapter extends FragmentStatePagerAdapter {

    public FragmentV4StatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (!fragment.isAdded()) {
            fragment.setInitialSavedState(null);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

package android.support.v4.app;

/**
 * Stands in for FragmentV4StatePagerAdapter of a patched support library (no support release has
 * it): a FragmentStatePagerAdapter whose pages are rebuilt when its data set changes.
 */
public abstract class FragmentV4StatePagerAdapter extends FragmentStatePagerAdapter {

    public FragmentV4StatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

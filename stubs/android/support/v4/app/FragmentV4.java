package android.support.v4.app;

/**
 * Stands in for the FragmentV4 interface of a patched support library (no support release has
 * it): a fragment that names the key its pager state belongs to.
 */
public interface FragmentV4 {
    String getFragmentInstanceKey();
}

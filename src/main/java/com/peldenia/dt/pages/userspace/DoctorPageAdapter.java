/*
 * Supplies three fragments to a view pager: a doctor brief, the clinic's services and patient
 * evaluations, each made from the same hid and shown under fixed titles. getItem builds fragments
 * when the pager needs them. The getters let callers reach those fragments, looking them up in the
 * FragmentManager when the fields are still empty, as after the manager has restored them.
 */
package com.peldenia.dt.pages.userspace;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

@Deprecated
public class DoctorPageAdapter extends FragmentPagerAdapter {
    private String Titles[] = new String[]{"医生简介", "服务产品", "患者评价"};
    private DoctorBrifFragment mBrifFragment;
    private DoctorClinicServiceFragment mServiceFragment;
    private DoctorClinicPatientEvaluationFragment mPatientEvaluationFragment;
    /**
     * Passed to every fragment's newInstance; the one-argument constructor leaves it null.
     */
    private String hid;
    private FragmentManager mFm;

    public DoctorPageAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    public DoctorPageAdapter(FragmentManager fm, String hid) {
        super(fm);
        mFm = fm;
        this.hid = hid;
    }

    /** The brief page, made here when the page's data comes before the pager asks for its first page */
    public DoctorBrifFragment getmBrifFragment() {
        if (mBrifFragment == null && mFm.getFragments() != null) {
            // The loop does not stop at a match, so if several are present the last one listed is
            // kept.
            for (Fragment f : mFm.getFragments()) {
                if (f instanceof DoctorBrifFragment) {
                    mBrifFragment = (DoctorBrifFragment) f;
                }
            }
        }
        if (mBrifFragment == null) {
            mBrifFragment = DoctorBrifFragment.newInstance(hid);
        }
        return mBrifFragment;
    }

    public void setmBrifFragment(DoctorBrifFragment mBrifFragment) {
        this.mBrifFragment = mBrifFragment;
    }

    public DoctorClinicServiceFragment getmServiceFragment() {
        if (mServiceFragment == null && mFm.getFragments() != null) {
            for (Fragment f : mFm.getFragments()) {
                if (f instanceof DoctorClinicServiceFragment) {
                    mServiceFragment = (DoctorClinicServiceFragment) f;
                }
            }
        }
        // Unlike the brief getter, this one never creates a fragment, so it returns null until
        // getItem has made one or the manager holds one.
        return mServiceFragment;
    }

    public void setmServiceFragment(DoctorClinicServiceFragment mServiceFragment) {
        this.mServiceFragment = mServiceFragment;
    }

    public DoctorClinicPatientEvaluationFragment getmPatientEvaluationFragment() {
        if (mPatientEvaluationFragment == null && mFm.getFragments() != null) {
            for (Fragment f : mFm.getFragments()) {
                if (f instanceof DoctorClinicPatientEvaluationFragment) {
                    mPatientEvaluationFragment = (DoctorClinicPatientEvaluationFragment) f;
                }
            }
        }
        // Likewise null until getItem has created one or the manager holds one.
        return mPatientEvaluationFragment;
    }

    public void setmPatientEvaluationFragment(DoctorClinicPatientEvaluationFragment mPatientEvaluationFragment) {
        this.mPatientEvaluationFragment = mPatientEvaluationFragment;
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
     * position. The fields are set on that creation; the getters find the fragments the manager
     * restores.
     */
    @Override
    public Fragment getItem(int pos) {
        Fragment fragment = null;
        switch (pos) {
            case 0:
                // Position 0 reuses any brief fragment the getter already made or found; positions
                // 1 and 2 always get new instances and overwrite their fields.
                fragment = getmBrifFragment();
                break;
            case 1:
                mServiceFragment = DoctorClinicServiceFragment.newInstance(hid);
                fragment = mServiceFragment;
                break;
            case 2:
                mPatientEvaluationFragment = DoctorClinicPatientEvaluationFragment.newInstance(hid);
                fragment = mPatientEvaluationFragment;
                break;

        }
        // Any position outside 0 to 2 leaves fragment null.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range, e.g. position 4 gives Titles[1]; with getCount at 3
        // the pager only asks for 0 to 2.
        return Titles[position % Titles.length];
    }

    @Override
    public int getCount() {
        return Titles.length;
    }
}

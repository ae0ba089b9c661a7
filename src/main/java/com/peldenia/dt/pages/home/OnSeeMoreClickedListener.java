/*
 * A Parcelable with no state. Nothing is written to or read from the Parcel, so every instance
 * rebuilt through CREATOR is a new, empty object. OnSeeMoreClicked has an empty body.
 */
package com.peldenia.dt.pages.home;

import android.os.Parcel;
import android.os.Parcelable;

public class OnSeeMoreClickedListener implements Parcelable {

    public void OnSeeMoreClicked() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor that reads nothing. Adding a field
     * means changing both sides in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public OnSeeMoreClickedListener() {
    }

    protected OnSeeMoreClickedListener(Parcel in) {
    }

    public static final Parcelable.Creator<OnSeeMoreClickedListener> CREATOR = new Parcelable.Creator<OnSeeMoreClickedListener>() {
        public OnSeeMoreClickedListener createFromParcel(Parcel source) {
            return new OnSeeMoreClickedListener(source);
        }

        public OnSeeMoreClickedListener[] newArray(int size) {
            return new OnSeeMoreClickedListener[size];
        }
    };
}

package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the photo picker library me.crosswall.photo (PickConfig and its Builder), which no
 * registry serves. build() opens PickPhotoActivity, which hands on to the system's image picker;
 * the chosen images come back to the caller under PICK_REQUEST_CODE (or the code given to build) as file paths in
 * EXTRA_STRING_ARRAYLIST.
 */
public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
    public static final int PICK_REQUEST_CODE = 10607;
    public static final String EXTRA_STRING_ARRAYLIST = "extra_string_array_list";
    static final String EXTRA_MODE = "pick_mode";
    static final String EXTRA_MAX = "max_pick_size";

    public static class Builder {
        private final Activity activity;
        private int mode = MODE_SINGLE_PICK;
        private int maxPickSize = 9;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder pickMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        /** Grid columns of the library's own picker; the system picker lays itself out. */
        public Builder spanCount(int spanCount) {
            return this;
        }

        /** Toolbar colour of the library's own picker; the system picker has its own. */
        public Builder toolbarColor(int color) {
            return this;
        }

        public PickConfig build() {
            return build(PICK_REQUEST_CODE);
        }

        /** The result comes back under the given request code. */
        public PickConfig build(int requestCode) {
            activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class)
                    .putExtra(EXTRA_MODE, mode).putExtra(EXTRA_MAX, maxPickSize), requestCode);
            return new PickConfig();
        }
    }
}

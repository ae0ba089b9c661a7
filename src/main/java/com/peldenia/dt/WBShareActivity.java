/*
 * Subclass of WBShareCallBackActivity that adds nothing, so it keeps that class's behavior under
 * this package's name.
 */
package com.peldenia.dt;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}

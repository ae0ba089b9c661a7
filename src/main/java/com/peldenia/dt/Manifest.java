/*
 * Keeps the app's custom permission name as a string constant.
 */
package com.peldenia.dt;

public final class Manifest {
  public static final class permission {
    /**
     * 小米推送权限
     */
    public static final String MIPUSH_RECEIVE = "com.peldenia.dt.permission.MIPUSH_RECEIVE";
  }
}

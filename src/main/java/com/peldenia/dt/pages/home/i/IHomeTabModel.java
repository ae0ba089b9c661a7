/*
 * Model contract for the home tab screen; it declares no operations.
 */
package com.peldenia.dt.pages.home.i;

public interface IHomeTabModel {
}

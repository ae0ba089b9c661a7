/*
 * Empty IHomeTabModel implementation with no members of its own.
 */
package com.peldenia.dt.pages.home.impl;

import com.peldenia.dt.pages.home.i.IHomeTabModel;

public class ImplHomeTabModel implements IHomeTabModel {
}

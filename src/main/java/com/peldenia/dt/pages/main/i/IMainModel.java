/*
 * Empty model contract for the main page; it declares no methods.
 */
package com.peldenia.dt.pages.main.i;

public interface IMainModel {
}

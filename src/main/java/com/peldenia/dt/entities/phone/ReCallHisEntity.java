/*
 * An empty type with no fields or methods, so it carries no data.
 */
package com.peldenia.dt.entities.phone;

public class ReCallHisEntity {
}

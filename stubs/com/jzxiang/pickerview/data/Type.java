package com.jzxiang.pickerview.data;

/**
 * Stand-in for the jzxiang pickerview library (not served): the wheels a TimePickerDialog shows.
 */
public enum Type {
    YEAR_MONTH_DAY
}

/*
 * Checks that the follow-up month picker's year wheel ends at the current year, that its month
 * wheel wraps, and that a pick reaches the change listener as the first instant of the month.
 */
package com.peldenia.dt.widgets.picker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The month picker of the follow-up filter: years 2015 to this year, the chosen month starts the filter. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpDatePickerTest {

    @Test
    public void yearsStopAtThisYearAndMonthsWrap() {
        // Built with a null attribute set, as when created from code rather than from a layout.
        FollowUpDatePicker picker = new FollowUpDatePicker(RuntimeEnvironment.getApplication(), null);
        final Date[] changed = new Date[1];
        picker.setOnChangeListener(new FollowUpDatePicker.OnChangeListener() {
            @Override
            public void onChange(Date date) {
                changed[0] = date;
            }
        });
        // Children 0 and 2 are taken as the year and month wheels; the test does not use child 1.
        WheelView years = (WheelView) picker.getChildAt(0);
        WheelView months = (WheelView) picker.getChildAt(2);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        // Index 0 is 2015, so index thisYear - 2015 is the last year. Asking for one past the
        // starting item must leave the wheel there.
        years.setCurrentItem(years.getCurrentItem() + 1);
        assertEquals(thisYear - 2015, years.getCurrentItem());
        years.setCurrentItem(0);
        // 12 + 2 = 14 wraps to month index 2, which is March; with year index 0 the selection
        // reads "2015-03".
        months.setCurrentItem(12 + 2);
        assertEquals("2015-03", picker.getSelectDate());
        Calendar first = Calendar.getInstance();
        // clear() zeroes every field, so the expected value is midnight of March 1 in the default
        // time zone, matching what the listener received.
        first.clear();
        first.set(2015, Calendar.MARCH, 1);
        assertEquals(first.getTime(), changed[0]);
    }
}

/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members this app calls,
 * written from its callers. Charts hold what they are given and draw it plainly.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}

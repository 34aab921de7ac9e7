/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members this app calls,
 * written from its callers. Charts hold what they are given and draw it plainly.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the members this app calls,
 * written from its callers. Charts hold what they are given and draw it plainly.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

/*
 * Supplies a route as segments, each a list of coordinate arrays.
 */
package app.ui.maps

interface LocationSource {

    val segments: ArrayList<ArrayList<DoubleArray>>

}

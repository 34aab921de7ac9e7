/*
 * Reduces data to short summaries without changing the input. downsample averages a number list in
 * fixed-size buckets. stepsPerInterval totals StepInfo counts per 60-unit time window.
 */
package app.running.control

object StepStatistics {
    /**
     * Lists no longer than intervals are returned as the same object, not copied.
     */
    fun downsample(source: List<Number>, intervals: Int = 15): List<Number> {
        var result = source
        if (source.size > intervals) {
            val newSource = ArrayList<Number>(intervals + 1)
            var i = 0
            var sum = 0f
            var count = 0
            // Integer bucket size: 40 values with intervals 15 give a size of 2 and so 20
            // averages. 31 values give 15 pairs plus one single-value average for the leftover.
            val interval = source.size / intervals
            for (number in source) {
                i++
                sum += number.toFloat()
                if (count == interval - 1) {
                    count++
                    newSource.add(sum / count)
                    count = 0
                    sum = 0f
                } else if (i == source.size) {
                    // i is already incremented here, so this is the last element
                    newSource.add(sum / (count + 1))
                } else {
                    count++
                }
            }
            result = newSource
        }
        return result
    }


    /**
     * Sums step counts per 60-unit window (0..59, 60..119, …), keyed from 1. It stops once every
     * entry has been counted, and an empty list yields {1: 0}.
     */
    fun stepsPerInterval(steps: ArrayList<StepInfo>): Map<Int, Int> {
        val map = HashMap<Int, Int>()
        var index = 1
        var s = 0
        var e = 60
        var k = 0
        do {
            var sum = 0
            for (stepInfo in steps) {
                if (stepInfo.relativeTime in s until e) {
                    sum += stepInfo.count
                }
            }

            // For example, times 10, 70 and 130 produce keys 1, 2 and 3. A window with no entries
            // before the last filled one still gets its key with sum 0.
            k += steps.count { it.relativeTime in s until e }
            map[index] = sum
            index += 1
            s += 60
            e += 60
        } while (k < steps.size)
        return map
    }
}

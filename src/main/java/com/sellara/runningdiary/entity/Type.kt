/*
 * Four reporting periods; declaration order gives ordinals from Day at 0 to Year at 3.
 */
package com.sellara.runningdiary.entity

enum class Type {
    Day,
    Week,
    Month,
    Year
}

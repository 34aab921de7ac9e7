/*
 * Single-bit flag constants, each double the previous, from 1 up to 64, combinable with or.
 */
package com.sellara.runningdiary.model

object IntFlags {
    const val One = 1
    const val Two = 1 shl 1
    const val Three = 1 shl 2
    const val Four = 1 shl 3
    const val Five = 1 shl 4
    const val Six = 1 shl 5
    const val Seven = 1 shl 6
}

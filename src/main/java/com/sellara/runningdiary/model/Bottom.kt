/*
 * Pairs one of four states with optional text, which only the two-argument constructor sets.
 */
package com.sellara.runningdiary.model

class Bottom(var state: State) {

    var text: String? = null

    constructor(state: State, text: String) : this(state) {
        this.text = text
    }

    enum class State {
        Loading, Error, Nothing, Ready
    }
}

package com.sellara.runningdiary.model

/** One choice of a selection dialog: the stored value and the text shown. */
data class SelectionVm(val value: String, val text: String)

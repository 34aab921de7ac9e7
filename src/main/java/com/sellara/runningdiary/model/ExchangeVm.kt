/*
 * Request body pairing a code with the fixed platform "android" and the default locale's language.
 */
package com.sellara.runningdiary.model

import java.util.Locale

class ExchangeVm(val code: String) {

    val platform = "android"
    /**
     * Read at construction, e.g. "en" for an English locale.
     */
    val language: String? = Locale.getDefault().language
}

/*
 * Purchase and trial settings with nullable texts and a trial length that defaults to zero days.
 */
package com.sellara.runningdiary.model

class AndroidClientOptions {
    var subscriptionUrl: String? = null
    var buyOutUrl: String? = null
    var saleDesc: String? = null
    var howToBuy: String? = null
    var trialDays = 0
}

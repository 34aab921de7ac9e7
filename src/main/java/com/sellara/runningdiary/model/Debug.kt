/*
 * Debug switches, all fixed when Debug is first accessed; testGps follows the login state at that
 * moment.
 */
package com.sellara.runningdiary.model

import app.util.isLoggedIn

object Debug {
    val debugMap = false

    // 测试gps信号
    val testGps = isLoggedIn()

    // 显示绘制的点数
    val showPointSize = false

    val showMapLog = false
}

package com.dorrerix.wechat.eta

/**
 * A WeChat mini program to open: the WeChat app id to open it with, the program's user name, the
 * page path and its type (release, test or preview, as WeChat numbers them).
 */
data class WxAppletParams(
    val applicationId: String,
    val userName: String,
    val path: String,
    val type: Int
)

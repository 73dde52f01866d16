package com.dorrerix.metronome.wxapi

/**
 * WeChat starts this screen with its reply to a pay request (WXPay.order); it is handled as
 * WXEntryActivity handles every reply.
 */
class WXPayEntryActivity : WXEntryActivity()

package com.dorrerix.base.event

/**
 * Posted on the EventBus when a WeChat payment ends.
 */
class WXPayEvent(val isSuccess: Boolean)

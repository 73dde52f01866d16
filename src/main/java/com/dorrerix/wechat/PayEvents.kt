package com.dorrerix.wechat

import com.dorrerix.base.event.WXPayEvent

/**
 * The events a payment posts on the EventBus.
 */
object PayEvents {
    object PaySuccess {
        /**
         * The paid event, which VipActivity refreshes the VIP state on.
         */
        fun create(): WXPayEvent = WXPayEvent(isSuccess = true)
    }
}

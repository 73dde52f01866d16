package event

/**
 * A WeChat result passed on to Dart, as text.
 */
class WechatEvent(val payload: String)

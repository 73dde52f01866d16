/*
 * Callbacks for an ad's lifecycle, including an error with a numeric code and optional message.
 */
package app.adsdk

// 回调
interface AdListener {
    fun onShow()
    fun onError(code: Int, msg: String?)
    fun onClick()
    fun close()
    fun complete()
    fun onReward()
}

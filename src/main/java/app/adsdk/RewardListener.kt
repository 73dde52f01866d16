/*
 * Callbacks for a reward flow: load, failure with a code, finish and success.
 */
package app.adsdk

interface RewardListener {
    fun onLoad()
    fun onFailure(code: Int, message: String?)
    fun finish()
    fun success()
}

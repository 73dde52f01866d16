/*
 * Debounces clicks: a click within defaultInterval milliseconds of the last accepted one is
 * dropped; an accepted click runs the global hook, then the callback.
 */
package app.util

import android.os.SystemClock
import android.view.View

/**
 * 防抖点击监听器。
 * @param defaultInterval 防抖间隔（毫秒）。
 * @param onSafeCLick     点击回调。
 */
class SafeClickListener(
    private var defaultInterval: Int = 1_000, // 默认设置为 1 秒
    private val onSafeCLick: (View) -> Unit,
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val currentTime = SystemClock.elapsedRealtime()
        // 检查点击间隔是否小于设定的防抖间隔

        if (currentTime - lastClickTime < defaultInterval) {
            // With 1000 ms, a click 400 ms after an accepted one is dropped and leaves
            // lastClickTime unchanged, so dropped clicks never extend the window.
            return // 如果在防抖间隔内，则忽略本次点击
        }
        lastClickTime = SystemClock.elapsedRealtime()

        // 可选的全局点击回调
        GlobalClickHook.listener?.invoke(v)

        onSafeCLick(v)
    }
}

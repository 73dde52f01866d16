package app.util

import android.view.View

/**
 * 为 View 设置安全点击监听器的扩展函数。
 * @param onSafeClick 点击事件发生时的回调函数。
 */
fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    // 将 onSafeClick 函数包装在 SafeClickListener 中
    setOnClickListener(SafeClickListener { v -> onSafeClick(v) })
}

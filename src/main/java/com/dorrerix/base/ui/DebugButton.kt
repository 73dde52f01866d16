/*
 * A light-gray button whose label names the current server, shown only when debug mode is on.
 * Tapping it opens a two-item environment list, and the item index goes to onEnvItemClick.
 */
package com.dorrerix.base.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.dorrerix.base.R
import prefs.PrefsManager
import app.util.ScreenUtils
import app.util.ViewUtils

class DebugButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : AppCompatButton(context, attrs, defStyleAttr) {

  init {
    // The label is set once at construction, so a later server change shows only when the view is
    // created again.
    text = "Debug—${if (PrefsManager.isTestServer()) "测试" else "线上"}"
    // The dp10 resource is cut to whole pixels and used on all four sides.
    val padding = ScreenUtils.getDimension(context, R.dimen.dp10).toInt()
    setPadding(padding, padding, padding, padding)
    setBackgroundColor(Color.LTGRAY)
    // When debug mode is off, the button is hidden but still placed in the layout.
    ViewUtils.setVisible(this, PrefsManager.isDebug())
    setOnClickListener {
      showEnvDialog(context, it)
    }
  }

  companion object {
    private fun showEnvDialog(context: Context, v: View) {
      // Positions 0 and 1 here are the which values that reach onEnvItemClick.
      val items = arrayOf("测试测试", "线上环境")
      AlertDialog.Builder(context)
          .setItems(items) { dialog: DialogInterface?, which: Int -> onEnvItemClick(dialog, which) }
          .create()
          .show()
    }

    private fun onEnvItemClick(dialog: DialogInterface?, which: Int) {
    }
  }
}

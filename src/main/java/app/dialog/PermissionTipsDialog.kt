/*
 * A full-screen dialog showing a title and content text, whose body is revealed shortly after
 * creation. onCreate sizes the window, sets its flags and fills in the texts, then schedules
 * showBody.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ViewUtils
import com.dorrerix.base.R

class PermissionTipsDialog(context: Context, private val title: String, private val content: String) : Dialog(context, R.style.full_screen_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the decor padding and using MATCH_PARENT for both sides lets the layout fill
        // the whole window.
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.attributes = window!!.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // These flags let the window draw system bar backgrounds and extend past the screen limits
        // behind the bars.
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.dialog_permission_tips)
        setCancelable(true)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        // The body is revealed 200 ms after onCreate, which is queued on that view's own message
        // queue.
        findViewById<LinearLayout>(R.id.llBody).postDelayed({
            showBody()
        }, 200)
    }

    private fun showBody() {
        // The safe call skips showing if the view lookup returns null.
        findViewById<LinearLayout>(R.id.llBody)?.let { ViewUtils.show(it) }
    }
}

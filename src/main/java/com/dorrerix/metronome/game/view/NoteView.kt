/*
 * Inflates the note layout into a relative layout that sets its own zero width and weight 1, so
 * each instance takes an equal share of a horizontal LinearLayout parent.
 */
package com.dorrerix.metronome.game.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dorrerix.metronome.databinding.NoteViewBinding

class NoteView @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    val binding = NoteViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            layoutParams = this
        }
    }
}

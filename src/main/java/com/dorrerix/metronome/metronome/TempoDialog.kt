/*
 * Shows a full-width dialog with a wheel listing every entry of Constants.tempoArray as
 * "count/note", and each wheel change goes straight to viewModel.changeTempo. onCreate must set
 * the layout before initView runs, because the synthetic numberPicker reference is looked up in
 * that layout.
 */
package com.dorrerix.metronome.metronome

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatDialog
import com.dorrerix.metronome.Constants
import com.dorrerix.metronome.R
import com.dorrerix.metronome.metronome.viewmodel.MetronomeViewModel
import kotlinx.android.synthetic.main.dialog_tempo.*

class TempoDialog(
    context: Context,
    private val viewModel: MetronomeViewModel
) : AppCompatDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tempo)
        // Widening the window here makes the dialog span the screen width, with its height
        // following the content.
        window!!.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        initView()
    }

    private fun initView() {
        // Picker values are indices into tempoArray, so a 5-entry array gives the range 0..4 and
        // newVal below can index it directly.
        numberPicker.maxValue = Constants.tempoArray.size - 1
        numberPicker.minValue = 0
        numberPicker.displayedValues = Constants.tempoArray.map { "${it.count}/${it.note}" }.toTypedArray()
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.value = Constants.tempoArray.indexOf(viewModel.currentTempo)
        numberPicker.setOnValueChangedListener { _, _, newVal ->
            viewModel.changeTempo(Constants.tempoArray[newVal])
        }
        numberPicker.wrapSelectorWheel = true
    }
}

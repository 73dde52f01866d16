/*
 * A loading dialog whose only behavior is inflating its layout and swallowing taps on its root
 * view.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dorrerix.base.R
import com.dorrerix.base.databinding.DialogLoadingBinding

class LoadingDialog(context: Context) : Dialog(context, R.style.loading_dialog) {

    private lateinit var binding: DialogLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Setting a listener makes the root clickable, so taps land in the empty handler below.
        binding.root.setOnClickListener(::onRootClick)
    }

    private fun onRootClick(view: View) {
        // Consumes clicks on the loading view.
    }
}

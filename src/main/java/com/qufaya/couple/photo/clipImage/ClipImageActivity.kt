package com.qufaya.couple.photo.clipImage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.metronome.R
import java.io.File

/**
 * Clips the picture at extra "extra_path", in place, to the shape width / height = extra
 * "extra_scale": its middle is kept when "done" is tapped, and the screen returns RESULT_OK.
 */
class ClipImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip_image)
        val path = intent.getStringExtra("extra_path") ?: ""
        val bitmap = BitmapFactory.decodeFile(path)
        findViewById<ImageView>(R.id.ivClipImage)?.setImageBitmap(bitmap)
        findViewById<View>(R.id.tvClipDone)?.setOnClickListener {
            if (bitmap != null) clip(bitmap, intent.getFloatExtra("extra_scale", 1f), path)
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun clip(bitmap: Bitmap, scale: Float, path: String) {
        val width = minOf(bitmap.width, (bitmap.height * scale).toInt())
        val height = minOf(bitmap.height, (bitmap.width / scale).toInt())
        val clipped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        File(path).outputStream().use { clipped.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }
}

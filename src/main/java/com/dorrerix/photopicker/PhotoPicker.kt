/*
 * Lets the user pick or take a photo and passes the processed file paths to a shared callback. A
 * fragment with no UI receives activity results by request code: 1 for choosing from the gallery,
 * 2 for cropping and 3 for the camera. Each chosen image is compressed, or copied into a cache
 * folder and rotated, on the fragment's lifecycle coroutine scope. A single image may then go to
 * the crop screen before being reported. All settings and callbacks live on the singleton, so they
 * are shared by every picker use until reassigned.
 */
package com.dorrerix.photopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import logging.AppLogger
import com.qufaya.couple.photo.clipImage.ClipImageActivity
import compress.ImageCompressor
import imageutil.ImageRotator
import imageutil.UriPathResolver
import java.io.File
import kotlinx.coroutines.launch
import picker.SelectionResult

object PhotoPicker {

    var multiSelect = false
    var clipEnabled = false
    var compressEnabled = true

    /**
     * Sent to the crop screen as "extra_scale" when cropping is enabled.
     */
    var scale = 1f


    /**
     * Receives a list of paths: a single entry in single-photo and crop flows, any length in
     * multi-select.
     */
    var onPhotosSelected: ((List<String>) -> Unit)? = null
    var onCancel: (() -> Unit)? = null


    class PhotoPickerInvisibleFragment : Fragment() {

        private val separator = File.separator


        private var pendingPath = ""
        private var selectedPath = ""


        /**
         * With compression on, returns the compressor's output path and skips rotation. Otherwise
         * it copies the file into the photo cache and rotates that copy, so the source file is
         * left as it was.
         */
        private suspend fun compressAndRotate(
            filePath: String
        ): String {
            if (compressEnabled) {
                val compressedFile = ImageCompressor.compress(
                    requireContext(),
                    File(filePath),
                )
                return compressedFile.absolutePath
            }
            val newFilePath = copyToCacheDir(
                requireContext(),
                File(filePath),
            ).absolutePath
            ImageRotator.rotate(newFilePath)
            return newFilePath
        }


        override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
            super.onActivityResult(requestCode, resultCode, intent)

            if (resultCode != Activity.RESULT_OK) {

                // A cancelled crop, code 2, reports nothing through either callback.
                if (requestCode == 1 || requestCode == 3) {
                    onCancel?.invoke()
                }

                return
            }


            when (requestCode) {

                1 -> {

                    AppLogger.log("photopicker onActivityResult REQUEST_CODE_CHOOSE")

                    if (multiSelect) {
                        val selectedPathList = SelectionResult.obtainUris(intent)
                        val resultList = ArrayList<String>()
                        // URIs are processed one after another. Any URI the resolver cannot turn
                        // into a path is skipped, so the list can be shorter than the selection,
                        // or empty, and the callback still fires.
                        lifecycleScope.launch {
                            selectedPathList.forEach { uri ->
                                UriPathResolver.getPath(requireContext(), uri)?.let { path ->
                                    val dealPath = compressAndRotate(path)
                                    resultList.add(dealPath)
                                }
                            }
                            onPhotosSelected?.invoke(resultList)
                        }
                    } else {
                        if(intent != null && intent.data != null) {
                            intent.data?.let { uri ->
                                UriPathResolver.getPath(requireContext(), uri)?.let { path ->
                                    AppLogger.log("photopicker onActivityResult REQUEST_CODE_CHOOSE $path")
                                    dealWithSinglePhoto(path)
                                }
                            }
                        }

                    }


                }

                2 -> {
                    AppLogger.log("photopicker onActivityResult REQUEST_CODE_CLIP_IMAGE")
                    // Reports selectedPath, the path that was sent as "extra_path". The returned
                    // intent is not read.
                    onPhotosSelected?.invoke(listOf(selectedPath))
                }

                3 -> {
                    AppLogger.log("photopicker onActivityResult REQUEST_CODE_CAMERA")
                    // Uses pendingPath as it currently stands, because the camera result carries
                    // no data.
                    dealWithSinglePhoto(pendingPath)
                }
            }
        }

        private fun getPhotoCacheDir(context: Context): String {
            // For example, a cache dir of "/x/cache" gives "/x/cache/photo/", including the
            // trailing separator.
            return context.cacheDir.path + separator + "photo" + separator
        }

        private fun copyToCacheDir(context: Context, imageFile: File): File {
            // Overwrite is enabled, so a copy with the same file name replaces the earlier one.
            return imageFile.copyTo(
                File("${getPhotoCacheDir(context)}${imageFile.name}"),
                true
            )
        }

        private fun dealWithSinglePhoto(
            path: String,
        ) {
            lifecycleScope.launch {
                val dealPath = compressAndRotate(path)
                // Stored on the fragment so that the crop result, code 2, can report it later.
                selectedPath = dealPath
                if (clipEnabled) {
                    AppLogger.log("PhotoPickerLog dealWithSinglePhoto $scale")
                    val intent = Intent(requireContext(), ClipImageActivity::class.java)
                    intent.putExtra("extra_path", selectedPath)
                    intent.putExtra("extra_scale", scale)
                    startActivityForResult(intent, 2)
                } else {
                    onPhotosSelected?.invoke(listOf(selectedPath))
                }
            }
        }
    }
}

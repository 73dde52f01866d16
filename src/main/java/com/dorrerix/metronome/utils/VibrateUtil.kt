package com.dorrerix.metronome.utils

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import com.dorrerix.metronome.MetronomeApplication

import kotlinx.coroutines.delay

fun shake() {
    val vibrator =
        MetronomeApplication.instance.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator   //震动效果的获取
    val time = 100L
    // VibrationEffect needs API 26. Older devices use the plain duration overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(
            VibrationEffect.createOneShot(
                time,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
        )
    } else {
        vibrator.vibrate(time)
    }
}

// Briefly turns on the torch of the first camera
suspend fun flashLight() {
    // setTorchMode needs API 23, so nothing happens on older devices.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val cameraManager =
            MetronomeApplication.instance.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId =
            cameraManager.cameraIdList[0]
        cameraManager.setTorchMode(cameraId, true)
        // The torch stays lit for 100 ms, and the calling coroutine is suspended meanwhile; it is
        // switched off even if that coroutine is cancelled.
        try {
            delay(100)
        } finally {
            cameraManager.setTorchMode(cameraId, false)
        }
    }
}

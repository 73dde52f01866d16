/*
 * Plays audio clips on request from Flutter and reports playback progress and the end of playback
 * back to Flutter. Requests from Flutter are narrowed to Int and handed to one shared AudioPlayer.
 * The player's callbacks are posted onto the main thread through the lifecycleOwner's scope before
 * they call the Flutter API.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import app.audio.AudioPlayer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logD
import pigeon.FilePlayPigeon.FilePlayApi
import pigeon.FilePlayPigeon.FilePlayFlutterApi
import flutter.activity.plugin.ActivityTracker

class FilePlayApiImpl(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding,
    ) : ActivityTracker(), FilePlayApi ,LifecycleObserver{
    private val flutterApi = FilePlayFlutterApi(flutterPluginBinding.binaryMessenger)

    // 在主线程调用 Flutter 端
    private fun launchInLifecycleScope(block: () -> Unit) {
        lifecycleOwner?.lifecycleScope?.launch(Dispatchers.Main) {
            block.invoke()
        }
    }

    private val player = AudioPlayer(
            callback = { progress ->
                launchInLifecycleScope {
                    flutterApi.notifyProgress(progress){}
                }
            },
            resultPlayEnd = { duration ->
                launchInLifecycleScope {
                    // The duration from the end callback is widened to Long before it is sent.
                    flutterApi.notifyDuration(duration.toLong()){}
                }
            }
        )

    override fun playResult(audioPath: String, startTime: Long, endTime: Long, volume: Long) {
        logD("RoomController  playResultAudio ${audioPath} $startTime $endTime $volume ")
        // toInt keeps only the low 32 bits, so 2147483648 becomes -2147483648.
        playAudioInternal(audioPath, startTime.toInt(), endTime.toInt(), volume.toInt())
    }

    private fun playAudioInternal(
        audioPath: String,
        startTime: Int,
        endTime: Int,
        volume: Int
    ) {
        logD("MusicAiLog  transcriber  playResultAudio")
        player.play(audioPath, startTime, endTime, volume)
    }

    private fun stopAudioPlay() {
        logD("MusicAiLog  transcriber  stopAudioPlay")
        player.stopAndRelease()
    }

    override fun stopResultAudio() {
        logD("RoomController stopResultAudio")
        stopAudioPlay()
    }
}

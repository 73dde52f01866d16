/*
 * Plays audio for Flutter through MediaPlayer, from bundled assets (optionally under a package) or
 * from file paths, either from the start or from a given position. It can also read a file's
 * duration. Each play call first stops and releases any player already stored for that path,
 * prepares a new one synchronously, starts it once it is prepared or once the seek completes, and
 * then stores it in players. The reply to a play call is sent only when playback completes, and
 * the player is then released and removed. stop() and activity detachment release every stored
 * player.
 */
package app.bridge

import android.media.MediaPlayer
import android.os.Build
import files.AssetFileOpener
import flutter.activity.plugin.ActivityTracker
import flutter.bridge.AudioMessages
import io.flutter.FlutterInjector
import logging.AppLogger

class AudioPigeonImpl : ActivityTracker(), AudioMessages.AudioHostApi {
    /**
     * Holds at most one player per path key, and the same key is used later to replace or release
     * that player.
     */
    private val players = hashMapOf<String, MediaPlayer>()


    /**
     * Errors from setDataSource or prepare go back through replyError. The success reply and the
     * release are left to onDurationReady through the prepared listener.
     */
    override fun getDuration(path: String, c: AudioMessages.Reply<Long>?) {
        try {

            MediaPlayer().apply {
                setDataSource(path)
                setOnPreparedListener { player ->
                    onDurationReady(c, player)
                }
                prepare()
            }

        } catch (e: Exception) {
            c?.replyError(e)
        }
    }

    override fun playAssets(path: String, c: AudioMessages.Reply<Void>?) {
        // With no current activity the call returns at once: it sends no reply and leaves any
        // existing player for this path untouched.
        if (currentActivity == null) return

        stopAndReleasePlayer(path)
        AppLogger.log("nativelog AudioPigeonImpl playAssets $path,  ${FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path)}")

        val afd = AssetFileOpener.openAssetFd(currentActivity!!, path)

        MediaPlayer().apply {
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // The player keeps its own copy of the descriptor, so this one is closed at once.
            afd.close()
            setOnPreparedListener { player -> startAssetOnPrepared(this, player) }
            prepare()
            setOnCompletionListener { player -> onPlayAssetCompletion(c, this@AudioPigeonImpl, path, player) }
            players[path] = this
        }
    }

    override fun playPackageAssets(path: String, packageName: String, c: AudioMessages.Reply<Void>?) {
        // For example, path "a.mp3" with packageName "pkg" becomes "packages/pkg/a.mp3", which is
        // the form Flutter uses for assets bundled by a package.
        val realPath = "packages/$packageName/$path"
        playAssets(realPath, c)
    }


    override fun playFile(path: String, c: AudioMessages.Reply<Void>?) {
        stopAndReleasePlayer(path)


        MediaPlayer().apply {
            setDataSource(path)
            setOnPreparedListener { player -> startPlayerOnPrepared(this, player) }
            prepare()
            setOnCompletionListener { player -> onPlayFileCompletion(c, this@AudioPigeonImpl, path, player) }
            players[path] = this
        }
    }

    override fun playAssetsAt(path: String, position: Long, c: AudioMessages.Reply<Void>?) {
        playAssetFromPosition(path, position, c)
    }

    override fun playFileAt(path: String, position: Long, c: AudioMessages.Reply<Void>?) {
        playFileFromPosition(path, position, c)
    }

    /**
     * Releases without calling stop, because it is used from completion callbacks where playback
     * has already ended.
     */
    private fun releasePlayer(path: String) {
        players[path]?.run {
            release()
            players.remove(path)
        }
    }

    private fun stopAndReleasePlayer(path: String) {
        players[path]?.let {
            it.stop()
            it.release()
            players.remove(path)
        }
    }

    private fun playAssetFromPosition(path: String, position: Long, c: AudioMessages.Reply<Void>?) {
        stopAndReleasePlayer(path)

        // Unlike playAssets, this path has no activity check, so currentActivity!! throws if no
        // activity is attached.
        val afd = AssetFileOpener.openAssetFd(currentActivity!!, path)

        MediaPlayer().apply {
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // The player keeps its own copy of the descriptor, so this one is closed at once.
            afd.close()
            prepare()
            // SEEK_CLOSEST, from API 26, seeks to the exact millisecond. Older versions only
            // accept an Int, so position is truncated: 90000 stays 90000, but values above
            // Int.MAX_VALUE wrap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekTo(position, MediaPlayer.SEEK_CLOSEST)
            } else {
                seekTo(position.toInt())
            }
            // Playback starts only when the seek reports completion, not right after prepare.
            setOnSeekCompleteListener { player -> startAssetOnSeekComplete(this, player) }
            setOnCompletionListener { player -> onSeekAssetCompletion(c, this@AudioPigeonImpl, path, player) }
            players[path] = this
        }
    }

    private fun playFileFromPosition(path: String, position: Long, c: AudioMessages.Reply<Void>?) {
        stopAndReleasePlayer(path)

        MediaPlayer().apply {
            setDataSource(path)
            prepare()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekTo(position, MediaPlayer.SEEK_CLOSEST)
            } else {
                seekTo(position.toInt())
            }
            setOnSeekCompleteListener { player -> startFileOnSeekComplete(this, player) }
            setOnCompletionListener { player -> onSeekFileCompletion(c, this@AudioPigeonImpl, path, player) }
            players[path] = this
        }
    }

    override fun stop() {
        // Players are stopped and released during iteration, and the map is cleared afterwards so
        // that it is not modified inside forEach. No replies are sent for these playbacks.
        players.forEach { (_, player) ->
            player.stop()
            player.release()
        }
        players.clear()
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        stop()
    }

    companion object {
        /**
         * Replies with the duration in milliseconds, then releases this temporary player, which
         * was never stored in players.
         */
        private fun onDurationReady(c: AudioMessages.Reply<Long>?, player: MediaPlayer) {
            c?.reply(player.duration.toLong())
            player.release()
        }

        private fun startPlayerOnPrepared(thisApply: MediaPlayer, player: MediaPlayer) {
            thisApply.start()
        }

        private fun startAssetOnSeekComplete(thisApply: MediaPlayer, player: MediaPlayer) {
            thisApply.start()
        }

        private fun startFileOnSeekComplete(thisApply: MediaPlayer, player: MediaPlayer) {
            thisApply.start()
        }

        private fun startAssetOnPrepared(thisApply: MediaPlayer, player: MediaPlayer) {
            thisApply.start()
        }

        /**
         * Answers the pending play call with null, then drops the finished player from players.
         */
        private fun onPlayAssetCompletion(c: AudioMessages.Reply<Void>?, self: AudioPigeonImpl, path: String, player: MediaPlayer) {
            c?.reply(null)
            self.releasePlayer(path)
        }

        private fun onPlayFileCompletion(c: AudioMessages.Reply<Void>?, self: AudioPigeonImpl, path: String, player: MediaPlayer) {
            c?.reply(null)
            self.releasePlayer(path)
        }

        private fun onSeekFileCompletion(c: AudioMessages.Reply<Void>?, self: AudioPigeonImpl, path: String, player: MediaPlayer) {
            c?.reply(null)
            self.releasePlayer(path)
        }

        private fun onSeekAssetCompletion(c: AudioMessages.Reply<Void>?, self: AudioPigeonImpl, path: String, player: MediaPlayer) {
            c?.reply(null)
            self.releasePlayer(path)
        }
    }
}

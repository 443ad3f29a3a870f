package product.clicklabs.jugnoo.utils

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays the app's short notification sounds from res/raw, one at a time.
 */
class SoundMediaPlayer {

    companion object {
        private var mediaPlayer: MediaPlayer? = null

        /**
         * Plays [soundRes] [times] times in a row, or over and over when [loop] is set. A sound
         * still playing is stopped first.
         */
        fun startSound(context: Context, soundRes: Int, times: Int, loop: Boolean) {
            try {
                stop()
                val player = MediaPlayer.create(context.applicationContext, soundRes) ?: return
                var timesLeft = times
                player.isLooping = loop
                player.setOnCompletionListener {
                    timesLeft--
                    if (timesLeft > 0) it.start() else stop()
                }
                mediaPlayer = player
                player.start()
            } catch (e: Exception) {
                Log.e("SoundMediaPlayer", "startSound: $e")
            }
        }

        private fun stop() {
            mediaPlayer?.let {
                if (it.isPlaying) it.stop()
                it.release()
            }
            mediaPlayer = null
        }
    }
}

/*
 * Holds one media entry read by Gson from the server, and derives from its url whether it is a
 * YouTube link, a bare file name and a video id.
 */
package product.clicklabs.jugnoo.retrofit.model

import android.net.Uri
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

class MediaInfo {

    @SerializedName("url")
    private var url: String? = null

    @SerializedName("is_video")
    private var isVideo: Int? = null

    @SerializedName("is_active")
    private var active: Int = 0

    val isYoutubeUrl: Boolean
        get() {
            return url?.startsWith("https://www.youtube.com/watch?v=") == true || url?.startsWith("https://youtu.be/") == true
        }

    val fileName: String
        get() {
            // Keeps the text after the last slash up to its first dot, so .../intro.v2.mp4 gives
            // intro; a null url gives an empty string.
            return url?.split("/")?.last()?.split(".")?.get(0) ?: ""
        }

    fun getUrl(): String? {
        return url
    }

    fun getVideoId(): String {
        // Needs a non-null url. It takes the v query parameter, else the last path segment, so
        // youtu.be/abc gives abc.
        var videoId = Uri.parse(url!!).getQueryParameter("v")
        if (TextUtils.isEmpty(videoId)) {
            val splitUrl = url!!.split("/")
            videoId = splitUrl.last()
        }
        return videoId!!
    }

    /**
     * True for the entry to play now, when the server lists several.
     */
    fun isActive(): Boolean {
        return active == 1
    }

    fun getIsVideo(): Int? {
        return isVideo
    }

}

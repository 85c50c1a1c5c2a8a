/*
 * Loads a drawable from an https URL through the injected stream opener, or from a local file path
 * otherwise, and returns a Result; exceptions thrown while loading become failures.
 */
package com.ironsource.sdk.utils.drawable

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File

class DrawableLoader private constructor(private val opener: StreamOpener) : DrawableSource {
    constructor() : this(StreamOpeners.default)

    // Remote images are read through the opener's stream, which is always closed afterwards
    private fun loadStream(s: String): Result<Drawable> {
        val drawable = opener.open(s).use {
            // The text after the last slash of the URL is passed as the drawable's source name.
            Drawable.createFromStream(it, File(s).name)
        }
        return if (drawable == null) Result.failure(Exception("failed to create a drawable"))
        else Result.success(drawable)
    }

    override fun load(url: String): Result<Drawable> =try {
        // Only https goes to the stream; plain http falls through to the file branch.
        if (URLUtil.isHttpsUrl(url)) {
            loadStream(url)
        } else {
            val file = File(url)
            if (!file.exists()) Result.failure(Exception("file does not exists"))
            else {
                val drawable = Drawable.createFromPath(file.path)
                if (drawable == null) {
                    Result.failure(Exception("failed to create a drawable"))
                } else Result.success(drawable)
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

}

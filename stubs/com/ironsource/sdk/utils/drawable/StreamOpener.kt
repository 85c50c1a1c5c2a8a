// Stand-in for the ironSource SDK's stream opener that DrawableLoader reads remote images through.
package com.ironsource.sdk.utils.drawable

import java.io.InputStream

fun interface StreamOpener {
    fun open(url: String): InputStream
}

// Stand-in for the ironSource SDK's stream openers: the default one opens the URL's stream.
package com.ironsource.sdk.utils.drawable

import java.net.URL

object StreamOpeners {
    val default: StreamOpener = StreamOpener { URL(it).openStream() }
}

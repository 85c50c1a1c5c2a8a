// Stand-in for the ironSource SDK's drawable source that DrawableLoader implements.
package com.ironsource.sdk.utils.drawable

import android.graphics.drawable.Drawable

interface DrawableSource {
    fun load(url: String): Result<Drawable>
}

package content

import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

// Builder of the content a view receives (pasted or dropped): source clip, flags, link and extras.
interface ContentBuilder {
    /**
     * Builds from the values set so far; the setters return nothing, so calls cannot be chained.
     */
    fun build(): ContentInfoCompat
    fun setExtras(src: Bundle)
    fun setLinkUri(linkUri: Uri)
    fun setFlags(flags: Int)
}

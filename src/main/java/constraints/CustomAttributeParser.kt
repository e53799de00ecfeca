/*
 * Reads one CustomAttribute tag from an XML parser into a name-to-value map, converting the value
 * according to which custom* attribute carries it.
 */
package constraints

import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Color

object CustomAttributeParser {
    // A CustomAttribute tag: attributeName names it, and one custom* attribute gives its typed value.
    @JvmStatic fun parse(context: Context, parser: XmlResourceParser, custom: HashMap<String, Any>) {
        var name: String? = null
        var value: Any? = null
        for (i in 0 until parser.attributeCount) {
            val raw = parser.getAttributeValue(i)
            // A malformed number or colour throws from the conversion, and the exception leaves
            // parse.
            when (parser.getAttributeName(i)) {
                "attributeName" -> name = raw
                "customBoolean" -> value = raw.toBoolean()
                "customIntegerValue" -> value = raw.toInt()
                "customFloatValue" -> value = raw.toFloat()
                "customColorValue" -> value = Color.parseColor(raw)
                "customStringValue" -> value = raw
            }
        }
        // A tag that lacks the name or a recognised value adds nothing. Among several custom*
        // attributes the last one read wins, and a repeated name replaces the earlier entry.
        if (name != null && value != null) custom[name] = value
    }
}

package constraints

import android.content.Context
import android.util.AttributeSet

// One group of a constraint's attributes (layout, transform, property set or motion), by attribute name.
open class ConstraintPart {
    @JvmField val values = HashMap<String, String>()

    fun load(context: Context, attrs: AttributeSet) {
        // A repeated attribute name keeps the last value read.
        for (i in 0 until attrs.attributeCount) values[attrs.getAttributeName(i)] = attrs.getAttributeValue(i)
    }
}

class LayoutPart : ConstraintPart() {
    // 1 marks a Barrier.
    @JvmField var helperType = 0
    @JvmField var isGuideline = false
}

// The constraints of the view named by viewId.
class ConstraintEntry {
    @JvmField var viewId = -1
    @JvmField val layout = LayoutPart()
    @JvmField val transform = ConstraintPart()
    @JvmField val propertySet = ConstraintPart()
    @JvmField val motion = ConstraintPart()
    @JvmField val customAttributes = HashMap<String, Any>()
}

// The entries of one ConstraintSet element, by view id.
class ConstraintSetData {
    @JvmField val constraints = HashMap<Int, ConstraintEntry>()

    companion object {
        /**
         * Sorts the attributes of a Constraint, Barrier or Guideline tag into the entry's groups. Its id is read like
         * the set's own: "@+id/name" by name, "@123" as a number.
         */
        @JvmStatic fun fromAttributes(context: Context, attrs: AttributeSet): ConstraintEntry {
            val entry = ConstraintEntry()
            for (i in 0 until attrs.attributeCount) {
                val name = attrs.getAttributeName(i)
                val value = attrs.getAttributeValue(i)
                // Checked in order: alpha and visibility go to propertySet before the transform
                // and motion prefixes are tried; everything else is layout.
                val part = when {
                    name == "id" -> {
                        // "@+id/title" is looked up as "title" (0 if no such id exists); "@123"
                        // becomes 123; any other form without '/' throws NumberFormatException.
                        entry.viewId = if (value.contains("/")) context.resources.getIdentifier(value.substringAfter('/'), "id", context.packageName) else value.substring(1).toInt()
                        // The id is kept on the entry, never in one of the groups.
                        continue
                    }
                    name == "alpha" || name.startsWith("visibility") -> entry.propertySet
                    // For example "rotationX", "scaleY", "translationZ" and "transformPivotX" all
                    // land in transform.
                    name == "elevation" || listOf("rotation", "scale", "translation", "transformPivot").any { name.startsWith(it) } -> entry.transform
                    listOf("transition", "motion", "animate", "pathMotionArc", "drawPath").any { name.startsWith(it) } -> entry.motion
                    else -> entry.layout
                }
                part.values[name] = value
            }
            return entry
        }
    }
}

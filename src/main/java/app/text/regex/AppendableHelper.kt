/*
 * Appends one element, choosing how by priority: a supplied transform, then CharSequence, then
 * Char, and otherwise toString().
 */
package app.text.regex

internal object AppendableHelper {
    internal fun <T> appendElement(appendable: Appendable, element: T, transform: ((T) -> CharSequence)?) {
        if (transform != null) {
            appendable.append(transform(element))
        } else if (element is CharSequence?) {
            appendable.append(element)
        } else if (element is Char) {
            appendable.append(element)
        } else {
            appendable.append(element.toString())
        }
    }
}

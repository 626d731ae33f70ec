package util

/** An input value as it is kept: without leading and trailing white space, full-width spaces included. */
fun normalizeText(text: String) = text.trim()

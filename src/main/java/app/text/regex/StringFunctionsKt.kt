/*
 * Public string and char-sequence extensions that keep no state and forward each call, with its
 * arguments unchanged, to StringsCore, StringsSearch, StringsSub, StringsMatch, NumberParsing or
 * AppendableHelper. Only the default values are decided here, and every search, split and parse
 * rule lives in the helper that receives the call. The receiver and argument types pick the
 * function, so the two same-named startsWith overloads go to different helpers.
 */
package app.text.regex

public fun String.dropLast(n: Int): String {
  return StringsCore.dropLast(this, n);
}

/**
 * A String receiver with a String prefix resolves to the more specific String.startsWith below,
 * which goes to StringsMatch, so only other CharSequence pairs reach StringsSearch here.
 */
public fun CharSequence.startsWith(
  prefix: CharSequence,
  ignoreCase: Boolean
): Boolean {
  return StringsSearch.startsWith(this, prefix, ignoreCase);
}

public fun CharSequence.containsChar(
  char: Char,
  ignoreCase: Boolean = false
): Boolean {
  return StringsSearch.containsChar(this, char, ignoreCase);
}

public fun CharSequence.containsText(
  other: CharSequence,
  ignoreCase: Boolean = false
): Boolean {
  return StringsSearch.containsText(this, other, ignoreCase);
}

public fun CharSequence.indices(): IntRange {
  return StringsSearch.indices(this);
}

public fun CharSequence.lastIndex(): Int {
  return StringsSearch.lastIndex(this);
}

public fun CharSequence.indexOfChar(
  char: Char,
  startIndex: Int = 0,
  ignoreCase: Boolean = false
): Int {
  return StringsSearch.indexOfChar(this, char, startIndex, ignoreCase);
}

public fun CharSequence.indexOfString(
  string: String,
  startIndex: Int = 0,
  ignoreCase: Boolean = false
): Int {
  return StringsSearch.indexOfString(this, string, startIndex, ignoreCase);
}

/**
 * The default start comes from this file's lastIndex(), evaluated on the receiver at each call, so
 * StringsSearch gets the receiver's last index unless the caller passes a start.
 */
public fun CharSequence.lastIndexOfChar(
  char: Char,
  startIndex: Int = lastIndex(),
  ignoreCase: Boolean = false
): Int {
  return StringsSearch.lastIndexOfChar(this, char, startIndex, ignoreCase);
}

public fun CharSequence.lastIndexOfString(
  string: String,
  startIndex: Int = lastIndex(),
  ignoreCase: Boolean = false
): Int {
  return StringsSearch.lastIndexOfString(this, string, startIndex, ignoreCase);
}

/**
 * Internal bridge to AppendableHelper: a given transform wins, a CharSequence or null element is
 * appended as is, a Char uses the Char overload, and anything else goes through toString().
 */
internal fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
  return AppendableHelper.appendElement(this, element, transform);
}

public fun String.removeSuffix(suffix: CharSequence): String {
  return StringsSearch.removeSuffix(this, suffix);
}

public fun String.removePrefix(prefix: CharSequence): String {
  return StringsSearch.removePrefix(this, prefix);
}

/**
 * Unlike the other substring functions, this one takes no fallback value, so StringsSub alone
 * decides the result when the delimiter is absent.
 */
public fun String.substringBefore(
  delimiter: String
): String {
  return StringsSub.substringBefore(this, delimiter);
}

public fun String.removeSurrounding(delimiter: CharSequence): String {
  return StringsSearch.removeSurrounding(this, delimiter);
}

public fun String.toIntOrNull(): Int? {
  return NumberParsing.toIntOrNull(this);
}

public fun String.toLongOrNull(): Long? {
  return NumberParsing.toLongOrNull(this);
}

/**
 * Despite the name, ignoreCase only defaults to true, and a false passed by the caller goes to
 * StringsMatch unchanged.
 */
public fun String.startsWithIgnoreCase(
  prefix: String,
  ignoreCase: Boolean = true
): Boolean {
  return StringsMatch.startsWithIgnoreCase(this, prefix, ignoreCase);
}

/**
 * ignoreCase and limit default to false and 0 and are passed through, and StringsSearch alone
 * decides what a zero limit means.
 */
public fun CharSequence.splitByChars(
  delimiters: CharArray,
  ignoreCase: Boolean = false,
  limit: Int = 0
): List<String> {
  return StringsSearch.splitByChars(this, delimiters, ignoreCase, limit);
}

public fun String.startsWith(prefix: String, ignoreCase: Boolean): Boolean {
  return StringsMatch.startsWith(this, prefix, ignoreCase);
}

/**
 * Same defaults as splitByChars, but whole strings serve as the delimiters.
 */
public fun CharSequence.splitByStrings(
  delimiters: Array<String>,
  ignoreCase: Boolean = false,
  limit: Int = 0
): List<String> {
  return StringsSearch.splitByStrings(this, delimiters, ignoreCase, limit);
}

/**
 * Declared on String.Companion, so it is called as String.sortComparator(), and the companion
 * object itself is the only argument passed on.
 */
public fun String.Companion.sortComparator(): Comparator<String> {
  return StringsMatch.sortComparator(this);
}

public fun CharSequence.isBlank(): Boolean {
  return StringsMatch.isBlank(this);
}

public fun String.regionMatches(
  thisOffset: Int,
  other: String,
  otherOffset: Int,
  length: Int,
  ignoreCase: Boolean = false
): Boolean {
  return StringsMatch.regionMatches(this, thisOffset, other, otherOffset, length, ignoreCase);
}

public fun CharSequence.take(n: Int): String {
  return StringsMatch.take(this, n);
}

public fun String.slice(indices: IntRange): String {
  return StringsSearch.slice(this, indices);
}

public fun String.replaceChar(
  oldChar: Char,
  newChar: Char,
  ignoreCase: Boolean = false
): String {
  return StringsMatch.replaceChar(this, oldChar, newChar, ignoreCase);
}

public fun String.replaceString(
  oldValue: String,
  newValue: String,
  ignoreCase: Boolean = false
): String {
  return StringsMatch.replaceString(this, oldValue, newValue, ignoreCase);
}

/**
 * missingDelimiterValue defaults to the receiver itself, so StringsSearch gets the whole string as
 * the fallback unless the caller supplies another.
 */
public fun String.substringBeforeChar(
  delimiter: Char,
  missingDelimiterValue: String = this
): String {
  return StringsSearch.substringBeforeChar(this, delimiter, missingDelimiterValue);
}

public fun String.startsWithAt(
  prefix: String,
  startIndex: Int,
  ignoreCase: Boolean
): Boolean {
  return StringsMatch.startsWithAt(this, prefix, startIndex, ignoreCase);
}

public fun String.substringAfter(
  delimiter: String,
  missingDelimiterValue: String = this
): String {
  return StringsSearch.substringAfter(this, delimiter, missingDelimiterValue);
}

public fun String.endsWith(suffix: String, ignoreCase: Boolean): Boolean {
  return StringsMatch.endsWith(this, suffix, ignoreCase);
}

/**
 * startIndex has no default here, unlike the index searches above, so every call must state where
 * the search starts.
 */
public fun String.containsString(
  other: String,
  startIndex: Int,
  ignoreCase: Boolean = false
): Boolean {
  return StringsMatch.containsString(this, other, startIndex, ignoreCase);
}

public fun String.substringAfterChar(
  delimiter: Char,
  missingDelimiterValue: String = this
): String {
  return StringsSearch.substringAfterChar(this, delimiter, missingDelimiterValue);
}

/**
 * As with startsWithIgnoreCase, ignoreCase here is only a default of true that callers may
 * override.
 */
public fun String.endsWithIgnoreCase(
  suffix: String,
  ignoreCase: Boolean = true
): Boolean {
  return StringsMatch.endsWithIgnoreCase(this, suffix, ignoreCase);
}

public fun CharSequence.trim(): CharSequence {
  return StringsSearch.trim(this);
}

public fun CharSequence.last(): Char {
  return StringsCore.last(this);
}

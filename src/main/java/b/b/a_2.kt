package b.b

/**
 * The predicate that CharSequence.a() in k.kt trims by: whitespace.
 */
object a_2 {
    @JvmStatic
    fun a(c: Char): Boolean = c.isWhitespace()
}

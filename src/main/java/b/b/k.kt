@file:JvmName("k")

package b.b

/**
 * 去除 CharSequence 首尾的空白字符
 */
fun CharSequence.a(): CharSequence {
    var index = 0
    var startFound = 0//0 表示仍在跳过首部字符
    var endIndex = lastIndex//跳过尾部字符
    while (index <= endIndex) {
        // While startFound is 0 the front is scanned at index; after that the tail is scanned at
        // endIndex.
        val c = this[if (startFound == 0) index else endIndex]
        when (startFound) {
            0 -> {
                if (!c.isWhitespace()) {
                    startFound = 1
                } else {
                    index++
                }
            }

            else -> {
                if (!c.isWhitespace()) {
                    break
                } else {
                    endIndex--
                }
            }
        }
    }
    // If every character is whitespace, index passes endIndex and the result is empty.
    return subSequence(startIndex = index, endIndex = endIndex + 1)
}

@file:JvmName("k")

package b.b

/**
 * 去除 CharSequence 首尾满足 a_2.a 的字符
 */
fun CharSequence.a(): CharSequence {
    var index = 0
    var startIndex = 0//0 表示仍在跳过首部字符
    var endIndex = lastIndex//跳过尾部字符
    while (index <= endIndex) {
        // While startIndex is 0 the front is scanned at index; after that the tail is scanned at
        // endIndex.
        val c = this[if (startIndex == 0) index else endIndex]
        when (startIndex) {
            0 -> {
                if (!a_2.a(c)) {
                    startIndex = 1
                } else {
                    index++
                }
            }

            else -> {
                if (!a_2.a(c)) {
                    break
                } else {
                    endIndex--
                }
            }
        }
    }
    // If every character matches, index passes endIndex and the result is empty.
    return subSequence(startIndex = index, endIndex = endIndex + 1)
}

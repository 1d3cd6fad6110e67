/*
 * Sorts named items in natural order: the comparator walks both strings side by side, comparing
 * digit runs by value and other characters case-insensitively, and the list extension applies it
 * to each item's name.
 */
package com.jalberix.wialon.domain.core

/** Base of items shown and sorted by name. */
abstract class NamedItem {
    abstract val name: String
}

/** Digit runs compare as numbers ("p2" < "p10"), letters ignoring case; ties fall back to the plain order. */
class NaturalOrderComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            if (a[i].isAsciiDigit() && b[j].isAsciiDigit()) {
                val si = i
                val sj = j
                while (i < a.length && a[i].isAsciiDigit()) i++
                while (j < b.length && b[j].isAsciiDigit()) j++
                val na = a.substring(si, i).trimStart('0')
                val nb = b.substring(sj, j).trimStart('0')
                // Leading zeros are stripped, so a longer run is the larger number and equal
                // lengths compare digit by digit; "007" vs "12" gives "7" against "12", which is
                // shorter, so negative. No number is parsed, so runs of any length work.
                val c = if (na.length != nb.length) na.length - nb.length else na.compareTo(nb)
                if (c != 0) return c
            } else {
                val c = a[i].lowercaseChar().compareTo(b[j].lowercaseChar())
                if (c != 0) return c
                i++
                j++
            }
        }
        // "a01" and "a1" tie up to here (both runs are 1), so they fall to the plain order, where
        // '0' < '1' puts "a01" first.
        val rest = (a.length - i) - (b.length - j)
        return if (rest != 0) rest else a.compareTo(b)
    }

    private fun Char.isAsciiDigit() = this in '0'..'9'
}

fun <T : NamedItem> List<T>.sortedWithNaturalOrder(): List<T> {
    val comparator = NaturalOrderComparator()
    return sortedWith { o1, o2 -> comparator.compare(o1.name, o2.name) }
}

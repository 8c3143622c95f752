// Stand-in for the app's server (not the real one): a tiny JSON reader and writer on the JDK alone, so the
// stand-in runs the same inside and outside Robolectric (whose org.json replaces android-all's at test time).
package stubserver

/** JSON values as plain Kotlin: Map<String, Any?>, List<Any?>, String, Long, Double, Boolean, null. */
object Json {

    fun parse(text: String): Any? = Reader(text).run { val v = value(); ws(); if (i != s.length) err(); v }

    fun write(v: Any?): String = StringBuilder().also { out(it, v) }.toString()

    private fun out(b: StringBuilder, v: Any?) {
        when (v) {
            null -> b.append("null")
            is String -> str(b, v)
            is Boolean -> b.append(v)
            is Int, is Long -> b.append(v)
            is Number -> {
                val d = v.toDouble()
                when {
                    d.isNaN() || d.isInfinite() -> b.append("null")
                    d == Math.rint(d) && Math.abs(d) < 1e15 -> b.append(d.toLong())
                    else -> b.append(d)
                }
            }
            is Map<*, *> -> {
                b.append('{')
                v.entries.forEachIndexed { n, e -> if (n > 0) b.append(','); str(b, e.key.toString()); b.append(':'); out(b, e.value) }
                b.append('}')
            }
            is Iterable<*> -> {
                b.append('[')
                v.forEachIndexed { n, e -> if (n > 0) b.append(','); out(b, e) }
                b.append(']')
            }
            else -> str(b, v.toString())
        }
    }

    private fun str(b: StringBuilder, s: String) {
        b.append('"')
        for (c in s) when {
            c == '"' -> b.append("\\\"")
            c == '\\' -> b.append("\\\\")
            c == '\n' -> b.append("\\n")
            c == '\r' -> b.append("\\r")
            c == '\t' -> b.append("\\t")
            c < ' ' -> b.append(String.format("\\u%04x", c.code))
            else -> b.append(c)
        }
        b.append('"')
    }

    private class Reader(val s: String) {
        var i = 0

        fun err(): Nothing = throw IllegalArgumentException("bad JSON at $i")

        /**
         * Kotlin's isWhitespace skips any Unicode whitespace, which is more than the four
         * characters (space, tab, line feed, carriage return) that the JSON standard allows
         * between tokens.
         */
        fun ws() { while (i < s.length && s[i].isWhitespace()) i++ }

        fun value(): Any? {
            ws()
            if (i >= s.length) err()
            return when (s[i]) {
                '{' -> {
                    i++
                    val m = LinkedHashMap<String, Any?>()
                    ws()
                    if (s.getOrNull(i) == '}') { i++; return m }
                    while (true) {
                        ws(); if (s.getOrNull(i) != '"') err()
                        val k = string(); ws()
                        if (s.getOrNull(i++) != ':') err()
                        m[k] = value(); ws()
                        when (s.getOrNull(i++)) { ',' -> continue; '}' -> return m; else -> err() }
                    }
                    @Suppress("UNREACHABLE_CODE") m
                }
                '[' -> {
                    i++
                    val l = ArrayList<Any?>()
                    ws()
                    if (s.getOrNull(i) == ']') { i++; return l }
                    while (true) {
                        l += value(); ws()
                        when (s.getOrNull(i++)) { ',' -> continue; ']' -> return l; else -> err() }
                    }
                    @Suppress("UNREACHABLE_CODE") l
                }
                '"' -> string()
                't' -> word("true", true)
                'f' -> word("false", false)
                'n' -> word("null", null)
                else -> number()
            }
        }

        fun word(w: String, v: Any?): Any? { if (!s.startsWith(w, i)) err(); i += w.length; return v }

        fun number(): Any {
            val start = i
            // A leading plus sign gets through this scan and then parses as a number, although the
            // JSON standard does not allow it.
            while (i < s.length && (s[i].isDigit() || s[i] in "+-.eE")) i++
            val t = s.substring(start, i)
            if (t.isEmpty()) err()
            return if (t.any { it in ".eE" }) t.toDouble() else t.toLongOrNull() ?: t.toDouble()
        }

        fun string(): String {
            i++
            val b = StringBuilder()
            while (true) {
                if (i >= s.length) err()
                val c = s[i++]
                when (c) {
                    '"' -> return b.toString()
                    '\\' -> when (val e = s.getOrNull(i++)) {
                        'n' -> b.append('\n'); 't' -> b.append('\t'); 'r' -> b.append('\r')
                        'b' -> b.append('\b'); 'f' -> b.append('\u000c')
                        'u' -> { b.append(s.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                        null -> err()
                        else -> b.append(e)
                    }
                    else -> b.append(c)
                }
            }
        }
    }
}

// Typed reads of a request body (absent, JSON null, blank or "null" count as absent, as in the app's parsers).
internal fun Map<String, Any?>.text(k: String): String? = (this[k] as? String)?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
    ?: (this[k] as? Number)?.toString()
internal fun Map<String, Any?>.num(k: String): Double? = when (val v = this[k]) {
    is Number -> v.toDouble()
    is String -> v.trim().toDoubleOrNull()
    else -> null
}
internal fun Map<String, Any?>.int(k: String): Int? = num(k)?.toInt()
internal fun Map<String, Any?>.bool(k: String): Boolean? = this[k] as? Boolean
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(k: String): Map<String, Any?>? = this[k] as? Map<String, Any?>
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.list(k: String): List<Any?>? = this[k] as? List<Any?>

package com.example.ui.components

/** [template] formatted with [args] (Locale.US digits), as the callers write it: fmt(template, a, b). */
fun fmt(template: String, vararg args: Any?): String = template.fmt(*args)

/*
 * Holds a key function that maps every item, null included, to null.
 */
package com.example.ui.screens

private val DefaultItemKeyLambda: (Any?) -> Any? = { null }

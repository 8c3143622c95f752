@file:JvmName("LongDistanceApiKt")

package com.example.api

/** Erreur portée par une [LdException], sinon NETWORK. */
val Throwable.ldError: LdError get() = (this as? LdException)?.error ?: LdError.NETWORK

package com.example.api

/** Exception portant un [LdError]. */
class LdException(val error: LdError) : Exception(error.detail ?: error.kind.name)

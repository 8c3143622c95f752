package com.example.api

/** Raised when the server cannot be reached. */
class ApiOffline : Exception("Cannot reach server")

package com.example.api

/** The server gave a real answer and it is a refusal, not an outage. */
class ApiRefusal(val refusal: ServerRefusal) :
    Exception(refusal.detail ?: "HTTP ${refusal.httpCode}")

package com.dorrerix.network

/**
 * The server answered with an error: its body's "msg" and non-zero "code".
 */
class ServerException(message: String, val code: Int) : Exception(message)

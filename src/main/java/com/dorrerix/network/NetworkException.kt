package com.dorrerix.network

/**
 * The request did not reach the server, or the server answered with an error.
 */
class NetworkException(message: String) : Exception(message)

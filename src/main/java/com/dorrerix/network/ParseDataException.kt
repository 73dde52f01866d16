package com.dorrerix.network

/**
 * The server answered, but its body could not be read as the expected data.
 */
class ParseDataException(message: String) : Exception(message)

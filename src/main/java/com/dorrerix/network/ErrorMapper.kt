package com.dorrerix.network

import com.squareup.moshi.JsonDataException
import org.json.JSONException

object ErrorMapper {
    /**
     * Maps a request's failure to the network errors: NetworkException, ServerException and
     * ParseDataException pass as they are, a JSON or Moshi failure becomes ParseDataException,
     * anything else NetworkException.
     */
    fun map(e: Exception): Exception = when (e) {
        is NetworkException, is ServerException, is ParseDataException -> e
        is JSONException, is JsonDataException -> ParseDataException(e.message ?: "")
        else -> NetworkException(e.message ?: "")
    }
}

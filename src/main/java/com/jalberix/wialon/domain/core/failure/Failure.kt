package com.jalberix.wialon.domain.core.failure

sealed class Failure {
    /**
     * Any exception that is neither a ServerException nor an IOException; UseCase logs these.
     */
    object UnknownFailure : Failure()

    /** The server refused the request (error code 7). */
    object AccessDeniedFailure : Failure()

    /** The server could not be reached. */
    object NetworkFailure : Failure()

    /** Any other server error code. */
    data class ServerFailure(val code: Int) : Failure()
}

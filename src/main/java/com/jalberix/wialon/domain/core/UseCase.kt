package com.jalberix.wialon.domain.core

import android.util.Log
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.remote.api.ServerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/** [execute] runs [run] on an IO thread and delivers the result on the main thread. */
abstract class UseCase<T> : Cloneable {

    abstract suspend fun run(): Either<Failure, T>

    /**
     * The result comes back on the main thread, so onResult may touch the UI.
     */
    fun execute(onResult: (Either<Failure, T>) -> Unit = {}) {
        // A copy runs, so params set for a later call do not change a pending one.
        @Suppress("UNCHECKED_CAST")
        val call = clone() as UseCase<T>
        CoroutineScope(Dispatchers.IO).launch {
            val result = try {
                call.run()
            } catch (e: Exception) {
                // Only unknown exceptions are logged; server and network errors are expected and
                // become their own failures.
                if (toFailure(e) == Failure.UnknownFailure) Log.e("UseCase", call.javaClass.simpleName, e)
                toFailure(e).left()
            }
            // An exception thrown by onResult is not caught here.
            withContext(Dispatchers.Main) { onResult(result) }
        }
    }

    public override fun clone(): Any = super.clone()

    private companion object {
        // Access denied is split from other server codes so callers can tell it apart.
        fun toFailure(e: Exception): Failure = when (e) {
            is ServerException ->
                if (e.code == ServerException.ACCESS_DENIED) Failure.AccessDeniedFailure else Failure.ServerFailure(e.code)
            is IOException -> Failure.NetworkFailure
            else -> Failure.UnknownFailure
        }
    }
}

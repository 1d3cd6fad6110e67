package com.jalberix.wialon.domain.core

/** Result of a use case: a failure on the left or a value on the right. */
sealed class Either<out L, out R> {
    /**
     * Nothing on the other side lets Left<Failure> stand for any Either<Failure, T> through the
     * out variance.
     */
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /**
     * Both branches must return the same type, so callers handle failure and value in one
     * expression.
     */
    fun <X> either(fnL: (L) -> X, fnR: (R) -> X): X = when (this) {
        is Left -> fnL(a)
        is Right -> fnR(b)
    }
}

/**
 * Lets a failure be returned as an expression, e.g. Failure.UnknownFailure.left().
 */
fun <L> L.left(): Either<L, Nothing> = Either.Left(this)

fun <R> R.right(): Either<Nothing, R> = Either.Right(this)

/*
 * Stand-in for Google Play services' Task, limited to an already finished task: it holds either a
 * result or the exception it failed with (made by Tasks.forResult / Tasks.forException).
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /**
     * Returns the result, or throws the failure: as exceptionType when it is one, otherwise wrapped
     * in a RuntimeException.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException != null) {
            if (exceptionType.isInstance(mException)) {
                throw exceptionType.cast(mException);
            }
            throw new RuntimeException(mException);
        }
        return mResult;
    }
}

package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

/**
 * The outcome of a request: completed with a result, or not, with the error's message.
 */
public class AsyncResult<T> {

    private final boolean isCompleted;
    private final T result;
    private final String errorInfo;

    public AsyncResult(T result) {
        this.isCompleted = true;
        this.result = result;
        this.errorInfo = null;
    }

    public AsyncResult(AsyncError error) {
        this.isCompleted = false;
        this.result = null;
        this.errorInfo = error.getErrorMessage();
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public T getResult() {
        return result;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}

/*
 * Carries the details of a failed asynchronous HTTP operation: a message, a category from
 * ErrorType, a numeric code and an optional cause. Each shorter constructor delegates to the
 * four-argument one, filling in -1 for a missing code, ErrorType.None for a missing type and null
 * for a missing exception. The ErrorType categories are numbered when the class loads, from a
 * shared running counter.
 */
package com.mg.usercentersdk.assi.http;

public class AsyncError {

    String errorMessage;
    int errorType;
    int errorCode;
    Exception exception;

    public AsyncError(String errorMessage, int errorType, int errorCode, Exception exception) {
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public AsyncError(String errorMessage, int errorType, int errorCode) {
        this(errorMessage, errorType, errorCode, null);
    }

    public AsyncError(String errorMessage, int errorType) {
        this(errorMessage, errorType, -1, null);
    }

    public AsyncError(String errorMessage) {
        this(errorMessage, ErrorType.None, -1, null);
    }

    public AsyncError(String errorMessage, Exception exception) {
        this(errorMessage, ErrorType.None, -1, exception);
    }

    public AsyncError(String errorMessage, int errorType, Exception exception) {
        this(errorMessage, errorType, -1, exception);
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // The third line, with the exception's own text, is added only when a cause is set; both
        // formats print the type value after the ErroCode label.
        if (exception != null)
            return String.format("ErroCode: %s\r\nMessage: %s \r\n%s", String.valueOf(errorType), errorMessage, exception);
        else
            return String.format("ErroCode: %s \r\nMessage: %s", String.valueOf(errorType), errorMessage);
    }

    public static class ErrorType {
        public static final int None = 0;
        public static final int PrepareRequest;
        /**
         * 数据请求错误
         */
        public static final int Request;
        public static final int ResponseStatusCode;
        /**
         * 数据读取错误
         */
        public static final int ServerResponseContent;
        /**
         * 反序列化错误
         */
        public static final int ServerResponseParse;
        public static final int ServerResponseStatusCode;
        /**
         * Starts at 1, one past None, and holds the next unused value, which is 7 once the static
         * block has run.
         */
        protected static int typeCount = None + 1;

        static {
            // The numbers follow assignment order, not declaration order: PrepareRequest 1,
            // Request 2, ResponseStatusCode 3, ServerResponseContent 4, ServerResponseStatusCode
            // 5, ServerResponseParse 6.
            PrepareRequest = typeCount++;
            Request = typeCount++;
            ResponseStatusCode = typeCount++;
            ServerResponseContent = typeCount++;
            ServerResponseStatusCode = typeCount++;
            ServerResponseParse = typeCount++;
        }
    }
}

/*
 * Immutable LCDError the SDK builds for its own failures. The codes used are HTTP status codes,
 * 500 for unreadable JSON, and -1 when no answer or token came.
 */
package com.obtarel.west.lcd.sdk.internal.error;

import com.obtarel.west.lcd.sdk.LCDError;

/**
 * The SDK's own LCDError.
 */
public class SDKError implements LCDError {
    private final ErrorType errorType;
    private final int errorCode;
    private final String errorMessage;

    public SDKError(ErrorType errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}

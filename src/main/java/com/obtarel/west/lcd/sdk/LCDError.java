/*
 * Describes a failure the SDK reports to callbacks as a type, a numeric code and a message.
 */
package com.obtarel.west.lcd.sdk;

/**
 * An error handed to SDK callbacks: its type, a code and a message.
 */
public interface LCDError {
    enum ErrorType {
        LCD_ERROR
    }

    ErrorType getErrorType();

    int getErrorCode();

    String getErrorMessage();
}

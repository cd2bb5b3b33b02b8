/*
 * Unchecked exception for an invalid method argument. It can be built with the full native detail
 * set or with just a message.
 */
package com.norridex.cumulus.exceptions;

/**
 * An argument to a method was not valid.
 */
public class InvalidArgumentException extends BaseRuntimeException {
    public InvalidArgumentException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }

    /**
     * The message-only form sets both error numbers and the line number to 0 and the file, module,
     * format and parameter to null.
     */
    public InvalidArgumentException(String message) {
        super(message, 0, 0, null, 0, null, null, null);
    }
}

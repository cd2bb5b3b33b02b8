package com.norridex.cumulus.exceptions;

/**
 * Thrown if a field is requested that is not part of the database of the CumulusSession.
 */
public class FieldNotFoundException extends BaseRuntimeException {
    public FieldNotFoundException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Unchecked, so callers need not declare it; all eight details reach BaseRuntimeException
        // unchanged.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

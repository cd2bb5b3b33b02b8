package com.norridex.cumulus.exceptions;

/**
 * Thrown if the user tries to perform an action without the necessary privileges.
 */
public class PermissionDeniedException extends BaseRuntimeException {
    public PermissionDeniedException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Unchecked; the eight details are stored by BaseRuntimeException exactly as passed.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

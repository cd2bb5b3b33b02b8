package com.norridex.cumulus.exceptions;

/**
 * Thrown if an item is requested (by ID) that is not part of the database of the CumulusSession.
 */
public class ItemNotFoundException extends BaseRuntimeException {
    public ItemNotFoundException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Unchecked; all eight details are forwarded to BaseRuntimeException unchanged.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

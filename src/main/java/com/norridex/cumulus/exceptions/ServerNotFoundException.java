package com.norridex.cumulus.exceptions;

/**
 * Thrown if a connection to a server/database fails, e.g. if the address is not reachable.
 */
public class ServerNotFoundException extends BaseException {
    public ServerNotFoundException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Checked through BaseException; all eight details pass through unchanged to the stored
        // fields.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

package com.norridex.cumulus.exceptions;

/**
 * Thrown when the user could not log into the database, e.g. wrong name or password used.
 */
public class LoginFailedException extends BaseException {
    public LoginFailedException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Checked through BaseException, so callers must catch or declare it; details pass through
        // unchanged.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

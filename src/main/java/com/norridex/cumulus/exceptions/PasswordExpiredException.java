package com.norridex.cumulus.exceptions;

/**
 * Thrown if the user has entered a valid password but the password has expired and needs to be changed.
 */
public class PasswordExpiredException extends BaseException {
    public PasswordExpiredException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Checked like LoginFailedException, so the caller must handle it; all details are
        // forwarded unchanged.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

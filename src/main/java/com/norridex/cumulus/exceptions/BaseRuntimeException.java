/*
 * Unchecked counterpart of BaseException, with the same fields and the same
 * CumulusExceptionDetails getters. Its constructor is protected, so subclasses in any package can
 * extend it, and callers are not forced to catch it.
 */
package com.norridex.cumulus.exceptions;

/**
 * Base class for the unchecked exception classes.
 */
public class BaseRuntimeException extends java.lang.RuntimeException implements CumulusExceptionDetails {
    /**
     * The fields are protected, so subclasses can read them directly instead of going through the
     * getters.
     */
    protected String errorMessage;
    protected int errorNumber;
    protected int nativeErrorNumber;
    protected int lineNumber;
    protected String fileName;
    protected String moduleName;
    protected String messageFormat;
    protected String messageParam;

    protected BaseRuntimeException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // The message goes to RuntimeException, so getMessage() returns the same value as
        // errorMessage.
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.errorNumber = errorNumber;
        this.nativeErrorNumber = nativeErrorNumber;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.moduleName = moduleName;
        this.messageFormat = messageFormat;
        this.messageParam = messageParam;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public int getNativeErrorNumber() {
        return nativeErrorNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMessageFormatString() {
        return messageFormat;
    }

    public String getMessageParam() {
        return messageParam;
    }
}

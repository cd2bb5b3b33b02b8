/*
 * Holds the details of a checked error: the message, the error number, the native error number,
 * the source file and line, the module, and the message format and parameter. Each value is stored
 * once by the constructor and read back through the CumulusExceptionDetails getters. The
 * constructor is package-private, so only classes in this package can subclass it.
 */
package com.norridex.cumulus.exceptions;

/**
 * Base class for the checked exception classes.
 */
public class BaseException extends java.lang.Exception implements CumulusExceptionDetails {
    /**
     * There is no getter for this field; getMessage() returns the same text because the
     * constructor also passes it to the superclass.
     */
    protected String errorMessage;
    protected int errorNumber;
    protected int nativeErrorNumber;
    protected int lineNumber;
    protected String fileName;
    protected String moduleName;
    protected String messageFormat;
    protected String messageParam;

    BaseException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // Passing the message up makes getMessage() and stack traces show the same text that
        // errorMessage holds.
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

package com.norridex.cumulus.exceptions;

/**
 * An interface that allows generic access to exception properties.
 */
public interface CumulusExceptionDetails {
    /**
     * Get the error number of the exception.
     *
     * @return The error number.
     */
    public abstract int getErrorNumber();

    /**
     * Get the native error number, i.e. the error number used inside the native code.
     *
     * @return The native error number
     */
    public abstract int getNativeErrorNumber();

    /**
     * Get the name of the source file the exception was thrown.
     *
     * @return The file name the exception came from
     */
    public abstract String getFileName();

    /**
     * Get the line number inside the source file where the exception was triggered.
     *
     * @return The line number the exception came from
     */
    public abstract int getLineNumber();

    /**
     * Get the module name the exception came from.
     *
     * @return The module name the exception came from
     */
    public abstract String getModuleName();

    /**
     * Returns the internal message format string.
     *
     * @return The message format string
     */
    public abstract String getMessageFormatString();

    /**
     * Returns the internal message parameter string.
     *
     * @return The message parameter string
     */
    public abstract String getMessageParam();
}

/*
 * Unchecked exception for a query that fails to compile. Every detail is passed to
 * BaseRuntimeException unchanged.
 */
package com.norridex.cumulus.exceptions;

/**
 * Thrown if an error occurred when compiling a query.
 */
public class QueryParserException extends BaseRuntimeException {
    public QueryParserException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        // The arguments are forwarded in the same order, so fileName still comes before
        // lineNumber.
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

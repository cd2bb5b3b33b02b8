package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.BaseRuntimeException;
import com.norridex.cumulus.exceptions.CumulusExceptionDetails;

/**
 * This class is used to wrap any CumulusExceptionDetails object (or return code
 * from a CAPI call) that indicates a Cumulus error or warning.
 * You can call various accessor methods to extract information from whatever error
 * caused the exception to be thrown.
 */
public class CumulusException extends BaseRuntimeException {
    public CumulusException(String errorMessage
                , int errorNumber
                , int nativeErrorNumber
                , String fileName
                , int lineNumber
                , String moduleName
                , String messageFormatString
                , String messageParam
                )
    {
        super(errorMessage
                , errorNumber
                , nativeErrorNumber
                , fileName
                , lineNumber
                , moduleName
                , messageFormatString
                , messageParam);
    }

    /**
     * Message only: the error numbers and line number are 0, and the file, module, format and
     * parameter are null.
     */
    public CumulusException( String sErrorMessage ) {
        super( sErrorMessage, 0, 0, null, 0, null, null, null );
    }

    /**
     * The details object must be non-null. Its toString() becomes the exception message.
     */
    public CumulusException( final CumulusExceptionDetails cumulusExceptionDetails ) {
        super( cumulusExceptionDetails.toString(),
                cumulusExceptionDetails.getErrorNumber(),
                cumulusExceptionDetails.getNativeErrorNumber(),
                cumulusExceptionDetails.getFileName(),
                cumulusExceptionDetails.getLineNumber(),
                cumulusExceptionDetails.getModuleName(),
                cumulusExceptionDetails.getMessageFormatString(),
                cumulusExceptionDetails.getMessageParam() );
    }
}

/*
 * Checked exception, so AssetReference.getAsset lists it in its throws clause and callers must
 * catch or declare it.
 */
package com.norridex.cumulus.exceptions;

/**
 * Thrown if an AssetReference cannot be resolved to an asset.
 */
public class UnresolvableAssetReferenceException extends BaseException {
    public UnresolvableAssetReferenceException(
            String errorMessage,
            int errorNumber,
            int nativeErrorNumber,
            String fileName,
            int lineNumber,
            String moduleName,
            String messageFormat,
            String messageParam) {
        super(errorMessage, errorNumber, nativeErrorNumber, fileName, lineNumber, moduleName,
                messageFormat, messageParam);
    }
}

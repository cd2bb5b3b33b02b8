package com.norridex.cumulus.db.trigger;

/**
 * Exception to be thrown when constructing condition or actions from a server
 * side trigger manager.
 */
public class DeadTriggerException extends Throwable {
}

/*
 * Checked exception raised when an object given for serialization does not implement
 * RestfulEntity.
 */
package com.lordara.base.legacy.http;

public class NotRestfulEntityException extends Exception {

    public NotRestfulEntityException() {
        super("NotRestfulEntityException : object should be implement RestfulEntity!");
    }
}

/* Stand-in for the ORM library's unchecked JSON parse error (see DatabaseHelper). */
package com.storage.db;

public class ModelParseException extends RuntimeException {
    public ModelParseException(String message) {
        super(message);
    }

    public ModelParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in for the ORM library's checked read error (see DatabaseHelper). */
package com.storage.db;

public class DatabaseException extends Exception {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception for a failed package-deletion call, with the four standard Exception
 * constructors.
 */
package com.lenovo.lsf.upgrade.installer;

public class InvokeDeletePackageException extends Exception {
    /**
     * Fixed serialization version so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    public InvokeDeletePackageException() {
        super();
    }

    public InvokeDeletePackageException(String message) {
        super(message);
    }

    public InvokeDeletePackageException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvokeDeletePackageException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception for a failed package-installation call, offering the standard message and
 * cause constructors of Exception.
 */
package com.lenovo.lsf.upgrade.installer;

public class InvokeInstallPackageException extends Exception {
    /**
     * Fixed serialization version so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    public InvokeInstallPackageException() {
        super();
    }

    public InvokeInstallPackageException(String message) {
        super(message);
    }

    public InvokeInstallPackageException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvokeInstallPackageException(Throwable cause) {
        super(cause);
    }
}

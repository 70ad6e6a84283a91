package com.lenovo.meplus.deviceservice.webserver.servlet.message;

/**
 * The codes are distinct ints from 0 to 3, and zero means failure.
 */
public interface IRawBufferWritable {
    
    /** the operation failed for some reason */
    int RESULT_FAIL = 0;

    /** the operation was OK */
    int RESULT_SUCCESS = 1;

    /** the buffer is not enough for a complete operation */
    int RESULT_NOT_ENOUGH_BUFFER = 2;

    /** the export is cancelled */
    int RESULT_CANCEL_EXPORT = 3;
}

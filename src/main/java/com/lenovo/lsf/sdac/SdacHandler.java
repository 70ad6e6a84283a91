package com.lenovo.lsf.sdac;

/** A step of the activation chain (alarm, phone check, registration). */
public interface SdacHandler {
    void trigger();
}

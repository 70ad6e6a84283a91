package com.lenovo.lsf.payment.model;

/** Marks the classes of the payment flows (no members are used). */
public interface PayString {
}

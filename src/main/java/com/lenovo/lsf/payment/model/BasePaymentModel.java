package com.lenovo.lsf.payment.model;

/** A result handed to an ILepayObserver. */
public class BasePaymentModel {
}

package com.calvotor.googleplugin.store;

/**
 * The ordinal is sent to Unity, so the order of the values must not change.
 */
public enum PaymentErrorCode {
    Unknown,
    ClientInvalid,			//Unable to connect to the store
    PaymentCancelled,		//User has cancelled payment
    PaymentInvalid,			//Invalid payment
    PaymentNotAllowed,		//User not allowed to make payment
    InvalidReceipt,			//Invalid receipt
    UnverifiedReceipt,		//Unverified receipt
    HaveReachedSpendingLimit //User has reached the spending limit
}

/*
 * Payment failure reasons; the ordinal is sent to Unity, so order matters.
 */
package com.calvotor.sonicboomandroid.plugin.store;

public enum PaymentErrorCode {

    Unknown,
    ClientInvalid,
    PaymentCancelled,
    PaymentInvalid,
    PaymentNotAllowed,
    InvalidReceipt,
    UnverifiedReceipt,
    HaveReachedSpendingLimit
}

package com.fortumo.android;

/** Stand-in for Fortumo's payment request (see Fortumo). */
public class PaymentRequest {
}

package com.fortumo.android;

/** Stand-in for Fortumo's payment answer (see Fortumo). */
public class PaymentResponse {
	private String creditAmount;

	PaymentResponse(String creditAmount) {
		this.creditAmount = creditAmount;
	}

	public String getCreditAmount() {
		return creditAmount;
	}
}

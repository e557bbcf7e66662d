package com.fortumo.android;

/** Stand-in for Fortumo's payment request builder (see Fortumo): the stand-in's payment reads none of the request. */
public class PaymentRequestBuilder {
	public void setDisplayString(String s) {
	}

	public void setService(String id, String secret) {
	}

	public void setProductName(String name) {
	}

	public PaymentRequest build() {
		return new PaymentRequest();
	}
}

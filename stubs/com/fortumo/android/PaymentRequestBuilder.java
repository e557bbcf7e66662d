package com.fortumo.android;

/** Stand-in for Fortumo's payment request builder (see Fortumo). */
public class PaymentRequestBuilder {
	private PaymentRequest request = new PaymentRequest();

	public void setDisplayString(String s) {
		request.displayString = s;
	}

	public void setService(String id, String secret) {
		request.serviceId = id;
		request.serviceSecret = secret;
	}

	public void setProductName(String name) {
		request.productName = name;
	}

	public PaymentRequest build() {
		return request;
	}
}

package com.telrelix.offers;

/** Stand-in listener of the Letang offer wall client (see JMOffersClient). */
public interface JMGetCurrencyLinstener {
	void onSuccess(String currencyName, int currencyAmount);

	void onError();
}

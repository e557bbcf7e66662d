package com.telrelix.offers;

/** Stand-in listener of the Letang offer wall client (see JMOffersClient). */
public interface JMComsumeCurrencyLinstener {
	void onSuccess();

	void onError();
}

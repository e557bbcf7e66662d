package com.telrelix.PaymentSdkV2;

/**
 * The game's payment result callback: a PaymentResultCode and the channel's result list.
 */
public interface PaymentCb {
	void PaymentResult(int result, String[] param);
}

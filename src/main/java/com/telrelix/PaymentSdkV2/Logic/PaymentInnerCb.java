package com.telrelix.PaymentSdkV2.Logic;

import java.util.ArrayList;

/**
 * How a payment channel reports a PaymentResultCode and its result list to the SDK.
 */
public interface PaymentInnerCb {
	void InnerResult(int result, ArrayList<String> param);
}

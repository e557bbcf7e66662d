/*
 * Purchase's callbacks: its init calls onInitFinish, and checkAndOrder calls onBillingFinish.
 */
package mm.vending;

import java.util.HashMap;

/** Stand-in for the MM billing library's listener (see Purchase). */
public interface OnPurchaseListener {
	enum StatusCode {
		INIT_OK, BILL_SUCCEED, AUTH_SUCCEED, BILL_FAIL, ENV_NOT_CMCC
	}

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(StatusCode statusCode, HashMap resultMap);

	void onInitFinish(StatusCode statusCode);

	void onQueryFinish(StatusCode statusCode, HashMap resultMap);

	void onUnsubscribeFinish(StatusCode statusCode);
}

package com.telrelix.PaymentSdkV2;

import android.app.Activity;

/**
 * Reads the payment config file; returns null when it cannot be read.
 */
public interface PaymentRdCfgImp {
	PaymentCfgData readCfgFile(String fileName, Activity activity);
}

/*
 * Holds shared constants for the payment SDK: a config file name, two result kind codes, payment
 * type codes 1 to 8, a path under the device data directory, and a lazily built list of icon asset
 * paths. Calling init fills the list once, with a default icon at index 0 and then one icon per
 * type in numeric order, so each PAYMENT_TYPE value is also its icon's index.
 */
package com.telrelix.PaymentSdkV2.Logic;

import android.os.Environment;

import java.util.ArrayList;

public class PaymentConst {
    public final static String PAYMENT_CFG_FILE = "joy_payment.chg";// 支持支付的配置文件

    public final static int PAY_RESULT_UNIT = 0;
    public final static int PAY_RESULT_AMOUNT = 1;

    public final static int PAYMENT_TYPE_FORTUMO = 1;
    public final static int PAYMENT_TYPE_PAYPAL = 2;
    public final static int PAYMENT_TYPE_CHECKOUT = 3;
    public final static int PAYMENT_TYPE_SMS = 4;
    public final static int PAYMENT_TYPE_YOUMI = 5;
    public final static int PAYMENT_TYPE_TAPJOY = 6;
    public final static int PAYMENT_TYPE_LETANG = 7;
    public final static int PAYMENT_TYPE_MM = 8;

    /**
     * Built once when the class loads by appending "/data/" to the absolute path of the system
     * data directory.
     */
    public final static String PAYMENT_DIR_DATA = Environment.getDataDirectory().getAbsolutePath() + "/data/";
    public final static String PAYMENT_SMS_DIR = PAYMENT_DIR_DATA;

    /**
     * Stays null until init runs, so reading it before init gives null.
     */
    public static ArrayList<String> Paymenticon = null;

    public static void init() {
        // The null check makes repeat calls do nothing, so the list is never filled twice.
        if (Paymenticon == null) {
            Paymenticon = new ArrayList<String>();
            Paymenticon.add("paymentSdkV2_res/payment_default2.png");
            Paymenticon.add("paymentSdkV2_res/payment_fortumo.png");
            Paymenticon.add("paymentSdkV2_res/payment_paypal.png");
            Paymenticon.add("paymentSdkV2_res/payment_checkout.png");
            Paymenticon.add("paymentSdkV2_res/payment_sms.png");
            Paymenticon.add("paymentSdkV2_res/payment_youmi.png");
            Paymenticon.add("paymentSdkV2_res/payment_tapjoy.png");
            Paymenticon.add("paymentSdkV2_res/payment_letang.png");
            Paymenticon.add("paymentSdkV2_res/payment_mm.png");
        }

    }
}

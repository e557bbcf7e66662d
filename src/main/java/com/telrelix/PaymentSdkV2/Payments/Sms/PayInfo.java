package com.telrelix.PaymentSdkV2.Payments.Sms;

/**
 * Payment details of a charge; LtSmsCharge only declares a field of this type.
 */
public class PayInfo
{
}

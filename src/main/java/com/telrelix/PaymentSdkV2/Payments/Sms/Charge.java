package com.telrelix.PaymentSdkV2.Payments.Sms;

import android.view.View;

/**
 * One screen of the charge flow: its type and its view. LtSmsCharge keeps them in a stack.
 */
public class Charge
{
	public enum ChargeType
	{
		SMS, CHINA, CHINA_SMS_CHARGE, CONFIRM, EXTERNAL, EXTERNAL_CHARGE_SELECT, PAYPAL
	}

	private ChargeType type;
	private View view;
	private boolean enabled;

	public Charge(ChargeType type, View view, boolean enabled)
	{
		this.type = type;
		this.view = view;
		this.enabled = enabled;
	}

	public ChargeType chargeType()
	{
		return type;
	}

	public View chargeView()
	{
		return view;
	}
}

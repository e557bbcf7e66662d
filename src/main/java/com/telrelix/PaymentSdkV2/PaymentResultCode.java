/*
 * Result codes checked and forwarded by PaymentConfig.InnerResult, each a distinct power of two
 * from 1 to 128; PAYMENT_NOT_SUPPORT is reported to the game as PAYMENT_FAILED.
 */
package com.telrelix.PaymentSdkV2;

public class PaymentResultCode {

	public static final int PAYMENT_SUCCESS  		=  1;   //支付成功
	
	public static final int PAYMENT_FAILED				=  2;	//支付失败
	
	public static final int PAYMENT_USR_CANCEL 		= 4;
	
	public static final int PAYMENT_NOT_SUPPORT   	= 8;
	
	public static final int PAYMENT_BUYED					= 16;
	
	public static final int PAYMENT_SUPPORT         =32;	
	
	public static final int PAYMENT_INNER_ERR			 =64;
	
	public static final int PAYMENT_RESTORE_OK       =128;
	
};

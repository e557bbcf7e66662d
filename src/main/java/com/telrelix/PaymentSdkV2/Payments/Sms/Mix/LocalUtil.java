/*
 * Looks up a screen text by key in a fixed table and picks the Chinese or English column by the
 * language of the resources' current locale. The key-to-row map is built on the first call and
 * reused afterwards.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms.Mix;

import android.content.res.Resources;

import java.util.HashMap;

/**
 * The texts of the charge screens, in Chinese on a Chinese phone and in English elsewhere.
 */
public class LocalUtil
{
	// key, Chinese, English
	private static final String[][] TEXTS = {
		{"PAYMENT", "支付", "Payment"},
		{"PAYMENT:", "支付：", "Payment:"},
		{"BACK", "返回", "Back"},
		{"NO_NET", "网络不可用，请检查网络设置", "No network connection"},
		{"SMS_PAYMENT", "短信支付", "SMS payment"},
		{"PAY_ACOUNT", "支付金额：", "Amount: "},
		{"PAYMENT_DESCRIPT", "支付说明：", "Description: "},
		{"CONFIRM_PAYMENT", "确认支付", "Confirm payment"},
		{"COINS", "乐币", " coins"},
		{"COINS_PAY", "乐币支付", "Pay with coins"},
		{"GET_CONINS", "获取乐币", "Get coins"},
		{"CHARGE", "充值", "top-up"},
		{"CHARGE_ACOUNT", "充值金额：", "Top-up amount: "},
		{"CHARGE_CARD", "充值卡", "Prepaid card"},
		{"CHARGE_DESCRIPT", "本次购买需要", "This purchase costs "},
		{"ACCOUNT_BINDING", "账户绑定", "Bind account"},
		{"SELECT_PAYMENT", "选择支付方式", "Choose a payment"},
		{"PLAYID", "玩家ID：", "Player ID: "},
		{"PRO", "商品：", "Item: "},
		{"TIP", "提示：", "Note: "},
		{"DOLLAR", "美元", "US dollars"},
		{"PAYPAL_CHARGE_DESCRIPT_1", "您当前有", "You have "},
		{"PAYPAL_CHARGE_DESCRIPT_2", "请输入正确的金额", "please enter a valid amount"},
		{"NICKNAME", "昵称", "Nickname"},
		{"USERNAME", "用户名", "User name"},
		{"PASSWORD", "密码", "Password"},
		{"EMAIL", "邮箱", "Email"},
	};

	private static HashMap<String, String[]> map = null;

	public static String getLocalString(Resources res, String key)
	{
		if (map == null)
		{
			map = new HashMap<String, String[]>();
			for (String[] row : TEXTS)
				map.put(row[0], row);
		}
		String[] row = map.get(key);
		if (row == null)
			return key;
		// Only the language code counts, so every zh locale, whatever its region, gets Chinese and
		// every other language gets English.
		boolean chinese = "zh".equals(res.getConfiguration().locale.getLanguage());
		return chinese ? row[1] : row[2];
	}
}

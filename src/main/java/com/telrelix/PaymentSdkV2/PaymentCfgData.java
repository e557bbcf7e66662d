/*
 * Plain holder that the config reader fills in JSON key order, which the LinkedHashMaps keep.
 * Charge types hold their index, name, app id and key. Each charge point holds its real point,
 * reserve1 and its useable payment types with their prices. All fields are public strings and
 * maps, with no checks of their own.
 */
package com.telrelix.PaymentSdkV2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed joy_payment.chg: charge points keyed "charge_point" + N, charge types keyed
 * "charge_type" + N.
 */
public class PaymentCfgData {
	public PaymentCharges mCharges = new PaymentCharges();
	public Map<String, PaymentType> mChargeTypes = new LinkedHashMap<String, PaymentType>();

	public static class PaymentCharges {
		public Map<String, PaymentOneCgPt> mChargePoints = new LinkedHashMap<String, PaymentOneCgPt>();
	}

	public static class PaymentOneCgPt {
		/**
		 * Copied as the raw useable_type_num string; nothing compares it with the number of
		 * entries in mOneCgPtUseables.
		 */
		public String mOneCgPtUseableTypeNum;
		// "cur_point_charge_type1", "cur_point_charge_type2", ...
		public Map<String, PaymentOneCgPtUseable> mOneCgPtUseables = new LinkedHashMap<String, PaymentOneCgPtUseable>();
		public String mRealChgPoint;
		public String mOneCgPtReserve1;
	}

	public static class PaymentOneCgPtUseable {
		public String mOneCgPtUseableType;
		public String mOneCgPtUseablePrice;
	}

	public static class PaymentType {
		public String mTypeIndex;
		public String mTypeName;
		public String mTypeAppID;
		public String mTypeAppKey;

		public String getmTypeAppID()
		{
			return mTypeAppID;
		}

		public String getmTypeAppKey()
		{
			return mTypeAppKey;
		}
	}
}

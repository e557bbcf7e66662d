package com.telrelix.PaymentSdkV2.ui;

import com.telrelix.PaymentSdkV2.PaymentCfgData;
import com.telrelix.PaymentSdkV2.PaymentConfig;

import java.util.ArrayList;
import java.util.List;

public class PaymentUiDataAdapter {
	/**
	 * The payment types of the charge point, with their prices. Empty when the point is absent.
	 */
	public static List<PaymentListData> getValidpayment(String chargePoint)
	{
		List<PaymentListData> retList = new ArrayList<PaymentListData>();
		PaymentCfgData.PaymentOneCgPt point = PaymentConfig.getInstance().GetOneChargePtPayment(chargePoint);
		if(point != null)
		{
			for(PaymentCfgData.PaymentOneCgPtUseable useable : point.mOneCgPtUseables.values())
				retList.add(new PaymentListData(chargePoint, useable.mOneCgPtUseableType, useable.mOneCgPtUseablePrice));
		}
		return retList;
	}
}

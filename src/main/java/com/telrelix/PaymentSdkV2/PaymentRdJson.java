/*
 * Loads the whole asset file into memory, parses it as a UTF-8 JSON object and copies charge_types
 * and charge_points into a new PaymentCfgData. Each type needs index, name, appid and appkey. Each
 * point needs useable_type_num, real_point and reserve1, plus any number of objects under keys
 * starting with cur_point_charge_type, each with a type and a price. Any missing key, wrong JSON
 * type or read error logs the failure and makes the result null.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads the JSON config file from the app's assets.
 */
public class PaymentRdJson implements PaymentRdCfgImp {
	private static String TAG = "PaymentRdJson";

	public PaymentCfgData readCfgFile(String fileName, Activity activity)
	{
		PaymentCfgData data = new PaymentCfgData();
		try
		{
			InputStream in = activity.getAssets().open(fileName);
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			JSONObject root = new JSONObject(new String(buf, "UTF-8"));

			JSONObject types = root.getJSONObject("charge_types");
			Iterator<String> iter = types.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				JSONObject t = types.getJSONObject(key);
				PaymentCfgData.PaymentType type = new PaymentCfgData.PaymentType();
				type.mTypeIndex = t.getString("index");
				type.mTypeName = t.getString("name");
				type.mTypeAppID = t.getString("appid");
				type.mTypeAppKey = t.getString("appkey");
				data.mChargeTypes.put(key, type);
			}

			JSONObject points = root.getJSONObject("charge_points");
			iter = points.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				JSONObject p = points.getJSONObject(key);
				PaymentCfgData.PaymentOneCgPt point = new PaymentCfgData.PaymentOneCgPt();
				point.mOneCgPtUseableTypeNum = p.getString("useable_type_num");
				point.mRealChgPoint = p.getString("real_point");
				point.mOneCgPtReserve1 = p.getString("reserve1");
				Iterator<String> uIter = p.keys();
				while (uIter.hasNext())
				{
					String uKey = uIter.next();
					// The point's plain fields such as real_point are skipped here. Only the
					// prefixed keys become useables, stored under their own key, e.g.
					// cur_point_charge_type1.
					if (!uKey.startsWith("cur_point_charge_type"))
						continue;
					PaymentCfgData.PaymentOneCgPtUseable useable = new PaymentCfgData.PaymentOneCgPtUseable();
					useable.mOneCgPtUseableType = p.getJSONObject(uKey).getString("type");
					useable.mOneCgPtUseablePrice = p.getJSONObject(uKey).getString("price");
					point.mOneCgPtUseables.put(uKey, useable);
				}
				data.mCharges.mChargePoints.put(key, point);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "读取配置文件 " + fileName + " 失败", e);
			// Null rather than a partly filled object, so a caller sees either the whole config or
			// nothing.
			data = null;
		}
		return data;
	}
}

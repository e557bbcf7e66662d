/*
 * Holds the parsed payment configuration as a lazily created singleton and answers lookups on it:
 * charge points by index, charge types by their type index, and the app id and key each type
 * needs. loadConfigFile must run before any lookup, because mConfigData stays null until then; it
 * also stores the activity that GetappContext returns. Charge point lookups build their map key by
 * putting "charge_point" in front of the index, while the scans over charge types match each
 * entry's mTypeIndex rather than its map key. setmCurrentChgPt selects the point that
 * getCurrentChgptUseablePayNum and getFirstUseablePaymentParam read. As the PaymentInnerCb,
 * InnerResult forwards payment results to the PaymentCb given to setCallBack.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentConfig implements PaymentInnerCb{
	
	/**
	 * Created on the first getInstance call; the constructor is private, so every caller shares
	 * this one instance and the configuration loaded into it.
	 */
	private static PaymentConfig   mInstance  = null;
	private Activity                 mActivity   = null;
	private PaymentCb              mCallbk     = null;
	/**
	 * Charge point index as text, set by setmCurrentChgPt; until it is set, lookups build the key
	 * "charge_pointnull", which finds nothing.
	 */
	private String                      mCurrentChgPt = null;
	private String TAG = "PaymentConfig";
	
	/**
	 * One charge type's app id and app key, used as the values of the map built by
	 * getAllPaymentTypeKv; being an inner class, it is created through this instance.
	 */
	public class ChargeTypeIdKey{
	    	public String mId;
	    	public String mKey;
	}
	
	
	private PaymentConfig()
	{
		
	}
	
	private PaymentCfgData mConfigData;
	/**
	 * Reader that parses the named config file into the PaymentCfgData that every lookup below
	 * uses.
	 */
	private PaymentRdCfgImp mConfigRdImp = new PaymentRdJson();
	
    public static PaymentConfig getInstance() {
    	
    	if(mInstance == null)
    		mInstance = new PaymentConfig();
    	return mInstance;
    }
	
	public void setCallBack(PaymentCb cbParam)
	{
		mCallbk = cbParam;
		
	}
	
	// read data from json config file
	public void loadConfigFile(String fileName, Activity activity)
	{	
		mActivity = activity;
		// Replaces any previously loaded data, so calling this again reloads the whole
		// configuration.
		mConfigData = mConfigRdImp.readCfgFile(fileName,activity);
		return;
	}
	
	
	
	/**
	 * Throws when no config is loaded; an absent point gives null from the map.
	 */
	public PaymentCfgData.PaymentOneCgPt getPointChargeType(int chargePoint)
	{
		// 3 looks up "charge_point3", as the map is keyed.
		return mConfigData.mCharges.mChargePoints.get("charge_point" + chargePoint);
	}
	
	//get access to chargeType value from config data
	public PaymentCfgData.PaymentType getChargeTypeParam(int type)
	{
		// The key is the bare number, e.g. 2 looks up "2", whereas getChargeIdandKeyByType puts
		// "charge_type" in front of its argument.
		return mConfigData.mChargeTypes.get(String.valueOf(type));
	}
	
	// get app id and app key by charge type  
	public ArrayList<String>  getChargeIdandKeyByType(String type)
	{
		ArrayList<String> retList = new ArrayList<String>();
    	
            // Any failure, such as no type stored under "charge_type" + type, returns null rather
            // than a partial list; on success the list is [app id, app key].
            try
            {            	            	
	    		retList.add(mConfigData.mChargeTypes.get( "charge_type" + type).mTypeAppID);
	    		retList.add(mConfigData.mChargeTypes.get( "charge_type" + type).mTypeAppKey);
		    } 
            catch(Exception e)
            {		 
	    		return null;
            }	
	        return retList;
	}

	public void InnerResult(int result,ArrayList<String>	cbParam) {
    	Log.e(TAG, "payment result " + result);
    	Log.e(TAG, "payment param len " + cbParam.size());
    	
    	Log.e(TAG, "payment result " + result);
    	Log.e(TAG, "payment param len " + cbParam.size());
    	
    	Log.e(TAG, "payment result " + result);
    	Log.e(TAG, "payment param len " + cbParam.size());
    	
    	
		// Copies the list into an array for the game's callback, keeping its order; an empty list
		// gives an empty array.
		String[]	outParamStrings = new String[cbParam.size()];
	
		for(int i = 0; i < cbParam.size(); i++)
		{
			outParamStrings[i] = cbParam.get(i);
		}
		// "not supported" is reported to the game as a failure
		if(	PaymentResultCode.PAYMENT_NOT_SUPPORT == result)
			result = PaymentResultCode.PAYMENT_FAILED;
		
    	// With no callback set, the result is dropped after logging.
    	if(mCallbk != null)
    		mCallbk.PaymentResult(result, outParamStrings);
    	
	}
	
	public Context GetappContext()
	{
		return mActivity;
	}
	
	/**
	 * Same lookup as getPointChargeType, but it logs and returns null when the point is absent.
	 */
	public PaymentCfgData.PaymentOneCgPt GetOneChargePtPayment(String chargePt)
	{
		PaymentCfgData.PaymentOneCgPt    retData = null;
		String	strKey = "charge_point" + chargePt;
		if(mConfigData.mCharges.mChargePoints.containsKey("charge_point" + chargePt))
		{
			retData = mConfigData.mCharges.mChargePoints.get(strKey);
		}
		else
		{
			Log.e(TAG, "查找计费点数据失败，不存在计费点 " + chargePt + ".");		
		}
		return retData;
	}
	
	public String getmCurrentChgPt()
	{
		return mCurrentChgPt;
	}
	
	public void setmCurrentChgPt(String chgPt)
	{
		mCurrentChgPt = chgPt;
	}
	
	
	public int getCurrentChgptUseablePayNum()
	{
		// -1 means no usable count: either the current point is absent or its count text is not an
		// integer, e.g. "1" gives 1 but "abc" gives -1.
		int retNum = -1;		
		if(mConfigData.mCharges.mChargePoints.containsKey("charge_point" + mCurrentChgPt))
		{
			try
			{
				retNum = Integer.parseInt(mConfigData.mCharges.mChargePoints.get("charge_point" + mCurrentChgPt).mOneCgPtUseableTypeNum);
            } 
            catch(Exception e)
            {		 
            	retNum = -1;
            	Log.e(TAG, "获取计费点 " + mCurrentChgPt + " 可用支付方式数量非法 ");
            }		
		}
		return retNum;
	}
	
	/**
	 * 返回list 第一个元素为 charge type 
	 * 第二个元素为 计费点对应的价格
	 * @return
	 */
	public ArrayList<String> getFirstUseablePaymentParam()
	{
		// Null in every failure case: the point is absent, it has no "cur_point_charge_type1"
		// entry, or a lookup throws; otherwise the list is [charge type, price].
		ArrayList<String> retList = null;
		try
		{
			if(mConfigData.mCharges.mChargePoints.containsKey("charge_point" + mCurrentChgPt))
			{
				retList = new ArrayList<String>();
		
	            try
	            {
	            	// Only the entry keyed "cur_point_charge_type1" is read, which suits doCharge,
	            	// since it gets here only when the point has exactly one usable type.
	            	PaymentCfgData.PaymentOneCgPtUseable oneUseable = mConfigData.mCharges.mChargePoints.get("charge_point" + mCurrentChgPt).mOneCgPtUseables.get("cur_point_charge_type1");
	    			retList.add(oneUseable.mOneCgPtUseableType);
		    		retList.add(oneUseable.mOneCgPtUseablePrice);
			    } 
	            catch(Exception e)
	            {		 
		    		return null;
	            }				
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "获取计费点 " + mCurrentChgPt + " 第一个可用支付方式错误");
			return null;
		}
	    return retList;
	}
	
	public ArrayList<String> getAppidAndKeyByPaymentType(String payType)
	{
		ArrayList<String> retList = null;
		
		try 
		{
			Map     map = mConfigData.mChargeTypes;  
		    Iterator iter = map.entrySet().iterator();  
	
		    // Linear scan: the first entry in the map's iteration order whose mTypeIndex equals
		    // payType wins, and with no match the result stays null.
		    while (iter.hasNext())
		    {  
		        Map.Entry entry = (Map.Entry) iter.next();  
		        String key = (String)entry.getKey();  
		        PaymentCfgData.PaymentType val = (PaymentCfgData.PaymentType)entry.getValue();
		        
		        if(val.mTypeIndex.equals(payType))
		        {
		        	retList = new ArrayList<String>();
		        	retList.add(val.getmTypeAppID());
			        retList.add(val.getmTypeAppKey());
			        break;
		        }
		    }  
		} 
		catch (Exception e) 
		{
			retList = null;
			Log.e(TAG, "获取支付类型 " + payType + " 的appid 和 appkey 错误");
		}
	    
	    return retList;
	}
	
	
	/**
	 * 返回 map 的key 为支付类型
	 * map 的 value 为：appid 和 appkey     appid 先加 appkey后
	 * @return
	 */
	public Map<String, ChargeTypeIdKey> getAllPaymentTypeKv()
	{
		Map<String, ChargeTypeIdKey> retMap = new HashMap<String, ChargeTypeIdKey>();
		   
		try
		{
			Map     map = mConfigData.mChargeTypes;  
		    Iterator iter = map.entrySet().iterator();  
	
		    while (iter.hasNext()) 
		    {  
		        Map.Entry entry = (Map.Entry) iter.next();  
		        String key = (String)entry.getKey();  
		        PaymentCfgData.PaymentType val = (PaymentCfgData.PaymentType)entry.getValue();
		        ChargeTypeIdKey tmpVal = new ChargeTypeIdKey(); 

		        tmpVal.mId = val.getmTypeAppID();
		        tmpVal.mKey =val.getmTypeAppKey();

		        // Keyed by mTypeIndex, not by the config map key, so of two types with the same
		        // index only the one iterated last remains; any exception discards the whole map
		        // and the method returns null.
		        retMap.put(val.mTypeIndex, tmpVal);
		    }  	
		}
		catch (Exception e) 
		{
			retMap = null;
			Log.e(TAG, "获取所有支持计费类型的id 和 key 错误!");
		}
	    return retMap;
	}	
	
	public String getChargeNameByChargeType(String chargeType)
	{
		String retStr = null;
		
		try
		{
			Map     map = mConfigData.mChargeTypes;  
		    Iterator iter = map.entrySet().iterator();  
	
		    while (iter.hasNext())
		    {  
		        Map.Entry entry = (Map.Entry) iter.next();  
		        String key = (String)entry.getKey();  
		        PaymentCfgData.PaymentType val = (PaymentCfgData.PaymentType)entry.getValue();
		        
		        // Same matching rule as getAppidAndKeyByPaymentType; an entry with a null
		        // mTypeIndex throws, and the result is then null.
		        if(val.mTypeIndex.equals(chargeType))
		        {
		        	retStr = val.mTypeName;
		        	break;
		        }
		    } 
		}
		catch(Exception e)
		{
			retStr = null;
		}
	    return retStr;
	}
	
	
	/***
	 * 获取 计费点的 真实计费点
	 * @param index
	 * @return
	 */
	public String getRealPointByChargePointIndex(String index)
	{	
		
		String retStr = null;
		
		try
		{
			// An absent point gives a null val, and the exception from dereferencing it is caught,
			// so the result is null.
			PaymentCfgData.PaymentOneCgPt val = mConfigData.mCharges.mChargePoints.get("charge_point" + index);
			
	        retStr = val.mRealChgPoint;
		}
		catch(Exception e)
		{
			retStr = null;
		}
		
	    return retStr;
	}
}

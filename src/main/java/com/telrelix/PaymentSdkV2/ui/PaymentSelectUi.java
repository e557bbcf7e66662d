/*
 * Activity that lists the payment methods valid for the current charge point and, on a tap, starts
 * payment through the chosen method and closes. onCreate builds the view in code, installs the
 * click listener, then fills the list from PaymentUiDataAdapter. The listener reads mPaymentList
 * by the tapped position, which lines up because the same list backs the adapter.
 */
package com.telrelix.PaymentSdkV2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrelix.PaymentSdkV2.Adapter.PaymentManager;
import com.telrelix.PaymentSdkV2.PaymentConfig;

import java.util.List;

public class PaymentSelectUi extends Activity
{
	private List<PaymentListData> mPaymentList;
	private PaymentViewAdapt mPaymentAdapt = null;
	private ListView mListView = null;
	
	private void initUi()
	{
		RelativeLayout layout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		layout.setLayoutParams(p);
		
		ListView payment_list = new ListView(this);
		
		// A white cache hint matching the white background keeps the list from flashing another
		// color while it scrolls.
		payment_list.setCacheColorHint(Color.WHITE);
		payment_list.setBackgroundColor(Color.WHITE);
		payment_list.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		layout.addView(payment_list);
		
		mListView = payment_list;
		
	    setContentView(layout);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initUi calls, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        initUi();

        // Registered before mPaymentList is set; this works because it only runs on a tap, after
        // onCreate has filled the list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
        		
        		PaymentConfig conf = PaymentConfig.getInstance();
        		// reserve1 comes from the charge point configuration for the tapped item's charge
        		// point index.
        		String reserve1 = conf.GetOneChargePtPayment(String.valueOf(mPaymentList.get(position).getmChgpt())).mOneCgPtReserve1;
        		// Pay receives the real point mapped from the charge point index (as a string),
        		// the price, the charge point index and reserve1.
        		PaymentManager.getInstance().getGivenPay(mPaymentList.get(position).getmPaymentType())
        				.Pay(String.valueOf(PaymentConfig.getInstance().getRealPointByChargePointIndex(mPaymentList.get(position).getmChgpt())),
        						mPaymentList.get(position).getmPaymentPrice(), mPaymentList.get(position).getmChgpt(), reserve1);

        		// The activity closes right after Pay is called; nothing here waits for the
        		// payment result.
        		finish();                 
        	}
		});     
        
        mPaymentList = PaymentUiDataAdapter.getValidpayment(PaymentConfig.getInstance().getmCurrentChgPt());    

        mPaymentAdapt = new PaymentViewAdapt(this, mPaymentList);
        
        mListView.setAdapter(mPaymentAdapt);
    } 
    
}

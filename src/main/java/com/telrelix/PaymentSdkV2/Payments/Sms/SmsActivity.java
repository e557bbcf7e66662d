/*
 * Hosts the SMS payment screen. onCreate inflates and styles the layout, then hands itself to the
 * LtSmsCharge singleton as both host and context; the singleton initializes the charges and shows
 * the SMS view. The Back key finishes the activity when one charge is stacked and otherwise pops a
 * charge. onDestroy releases the receiver, and static fields keep whatever setPayPalCharge
 * recorded.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.LocalUtil;
import com.tk.dmfmdk.free.fengaj.R;

public class SmsActivity extends Activity implements View.OnTouchListener
{
    public static final int REQUEST_CODE_LTSMS = 1;

    private Activity hostActivity = null;

    private LtSmsCharge ltCharge = null;

    public static Class class1 = null;
    public static Object object = null;

    public static Class fortumoclass = null;
    public static Object fotumoobject = null;

    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes any touch that no view handled.
        return true;
    }

    @Override
    public ComponentName startService(Intent service)
    {
        return super.startService(service);
    }

    public void initAllOptions()
    {
    	
    }

    public void fillMainFrameProps()
    {
        // Must run before any findViewById call here or in LtSmsCharge, because setContentView
        // supplies those views.
        setContentView(R.layout.sms);

        Resources res = this.getResources();

        ((LinearLayout) this.findViewById(R.id.llTitleLine))
    	.setBackgroundColor(Color.parseColor("#343434"));
        
        ((RelativeLayout) this.findViewById(R.id.rlTitleBackground))
                .setBackgroundResource(R.drawable.titlebg);

        ((TextView) this.findViewById(R.id.tvTitle1))
        	.setText(LocalUtil.getLocalString(getResources(), "PAYMENT"));

        Button btnTitleBack = ((Button) this.findViewById(R.id.btTitleBack));
        btnTitleBack.setText(LocalUtil.getLocalString(getResources(), "BACK"));
        btnTitleBack.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.arrow_left), null, null, null);
        btnTitleBack.setBackgroundResource(R.drawable.bg);

        Button titleButton = (Button)this.findViewById(R.id.btTitleRight);
    }

    @Override
    public ContentResolver getContentResolver()
    {
        return super.getContentResolver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fillMainFrameProps();
        hostActivity = this;
        ltCharge = LtSmsCharge.Instance();
        // The layout is already set, so the view lookups in the following setup calls find their
        // targets.
        ltCharge.initChannelDataFromIntent(this, this);
        ltCharge.initAllCharges();
        ltCharge.displaySMSChargeView();      
    }

    @Override
    protected void onDestroy()
    {
        if (ltCharge != null)
            ltCharge.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first Back press returns true after finishing or popping. Other keys go to super when
        // hostActivity is this activity, and otherwise to the host set by setActivity.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (ltCharge.getStackSize() == 1)
                hostActivity.finish();
            else
                ltCharge.popCharge();
        }
        else
            res = hostActivity == this ? super.onKeyDown(keyCode, event) : hostActivity.onKeyDown(keyCode, event);
       
        return res;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    public void setActivity(Activity activity)
    {
        hostActivity = activity;
    }
    
    public void setPayPalCharge(Object object)
    {
    	try
    	{
    		// Stored in static fields, so the recorded object is shared by every instance of this
    		// activity.
    		SmsActivity.class1 = object.getClass();
    		SmsActivity.object = object;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void popView()
    {
		hostActivity.finish();
		// The flag is set after finish() is requested.
		ltCharge.isPayPalFlag = true;
    }


}

/*
 * List adapter for the payment select screen. Each row is a horizontal layout from LayoutXML
 * holding an asset icon, the type's display name from PaymentConfig and the price text. Every
 * getView call builds a new row and ignores convertView.
 */
package com.telrelix.PaymentSdkV2.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrelix.PaymentSdkV2.Logic.PaymentConst;
import com.telrelix.PaymentSdkV2.PaymentConfig;

import java.io.InputStream;
import java.util.List;

/**
 * One row per payment type: its icon (PaymentConst.Paymenticon), name and price.
 */
public class PaymentViewAdapt extends BaseAdapter {
	private Context mContext;
	private List<PaymentListData> mList;

	public PaymentViewAdapt(Context context, List<PaymentListData> list)
	{
		mContext = context;
		mList = list;
		// The context is cast to Activity, so a context that is not an Activity throws
		// ClassCastException here.
		LayoutXML.setContext((Activity) context);
	}

	public int getCount()
	{
		return mList.size();
	}

	public Object getItem(int position)
	{
		return mList.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so an id stays the same only while the list is not
		// changed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		PaymentListData data = mList.get(position);
		LinearLayout row = LayoutXML.R_layout_payment_list_view_item();
		row.setOrientation(LinearLayout.HORIZONTAL);

		ImageView icon = new ImageView(mContext);
		try
		{
			// The payment type string is parsed to pick the icon path from
			// PaymentConst.Paymenticon. A non-numeric type, a missing entry or a missing asset is
			// logged, and the row keeps an empty icon.
			InputStream in = mContext.getAssets().open(PaymentConst.Paymenticon.get(Integer.parseInt(data.getmPaymentType())));
			icon.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		}
		catch(Exception e)
		{
			Log.e("PaymentViewAdapt", "支付图标读取失败 " + data.getmPaymentType());
		}
		row.addView(icon);

		TextView name = new TextView(mContext);
		name.setText(PaymentConfig.getInstance().getChargeNameByChargeType(data.getmPaymentType()));
		name.setTextColor(Color.BLACK);
		name.setPadding(16, 0, 16, 0);
		row.addView(name);

		TextView price = new TextView(mContext);
		price.setText(data.getmPaymentPrice());
		price.setTextColor(Color.BLACK);
		row.addView(price);
		return row;
	}
}

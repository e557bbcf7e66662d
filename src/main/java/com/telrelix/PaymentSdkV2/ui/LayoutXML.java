/*
 * Builds the payment screens as view trees in code and caches bitmaps decoded from the assets
 * folder, all through static state. setContext must run first: it stores the Activity used to
 * create views, read assets and read display metrics, and it lists drawable/drawable_<language> so
 * decodeResource can prefer a language-specific copy of an image. Each screen has an R_layout_
 * builder that returns a fresh view and a realse_ method that recycles that screen's cached
 * bitmaps. Row i of bitmaps belongs to layoutNames[i], and slot j of that row to
 * layoutBitmapNames[i][j].
 */
package com.telrelix.PaymentSdkV2.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class LayoutXML
{
	/**
	 * Position here fixes each screen's row in layoutBitmapNames and bitmaps, so all three arrays
	 * must keep 12 rows in the same order; getBitmap and releaseBitmap match these strings
	 * exactly.
	 */
	private static String[] layoutNames = { "payment_external_charge_virtual",
	"payment_select_ui","payment_lt_charge_paypal","payment_lt_main","payment_lt_charge_sms","payment_lt_china_charge","payment_lt_external_charge","payment_list_view_item","payment_lt_china_sms_charge_virtual","payment_account_bind","payment_confirm_layout","payment_sms_mid_layout" };
	/**
	 * Row i lists the image file names used by layoutNames[i]; a name's position in its row is its
	 * slot in bitmaps[i].
	 */
	private static String[][] layoutBitmapNames = { 
		{}, {}, {}, 
		{},{},{},{},{},{},
		{},{},{} 
	};

	/**
	 *按照layoutNames的顺序排列,引用每个layout的bitmap数组
	 */
	private static Bitmap[][] bitmaps = new Bitmap[12][];

	/**
	 * Read by every builder and asset helper; it is null until setContext runs.
	 */
	private static Activity curContext;
	/**
	 *assets内的根目录
	 */
	public static final String DRAWABLE_PATH = "drawable/";
	
	
	/**
	 *初始化drawable/drawable_{current language}/的文件名,引用了对应语言的所有文件
	 */
	public static String[] langfileList = null;
	
	/**
	 * 保存上下文,并读取当前语言的文件列表
	 */
	public static void setContext(Activity curContext){
		
		LayoutXML.curContext = curContext;
		
		// The language code picks the folder, e.g. "en" lists drawable/drawable_en. Stays null if
		// listing throws IOException.
		langfileList = LayoutXML.getAssetFileNameList(DRAWABLE_PATH+"drawable_"+Locale.getDefault().getLanguage(),LayoutXML.curContext);
	}
	
	/**
	 *读取assets下的文件内容
	 */
	private static  byte[] AssetreadFile(String fileName){
		// Returns null when the asset cannot be opened or read; the IOException is logged, not
		// rethrown.
		byte[] data = null;
		try {
			InputStream inputStream = curContext.getResources().getAssets().open(fileName);
			// available() is taken as the whole file size, and a single read fills the buffer.
			data = new byte[inputStream.available()];
			inputStream.read(data);
			inputStream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("debug", "Error assert read", e);
		}
		return data;
	
	}
	
	/**
	 * 获取资源的名字,注意密度不一样BitmapFactory也可以用通用的decode.
	 * 返回bitmap
	 */
	private static Bitmap decodeResource(String filename) {
		// If the file name appears in langfileList, the copy under drawable/drawable_<language>/
		// is read, otherwise the shared one under drawable/; e.g. "btn.png" listed for "fr" reads
		// drawable/drawable_fr/btn.png. The bytes are decoded with no Options.
		String language = Locale.getDefault().getLanguage();
		byte [] data = null;
		if (language.equals(language)){
			if(isLangFile(filename)){
				data = AssetreadFile(DRAWABLE_PATH+"drawable_"+language+"/" + filename);
			}else {
				data = AssetreadFile(DRAWABLE_PATH+filename);
			}
		}else {
			 data = AssetreadFile(DRAWABLE_PATH+filename);
		}


		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	/**
	 * 将像素dip转化成相应的像素px
	 * @param dp
	 * @return
	 */
	private static int dip2px(float dp)
	{
		// getMetrics fills dm from the current display; adding 0.5 before truncating rounds to
		// nearest, so density 1.5 and dp 3 give 4.5 + 0.5 = 5.
		DisplayMetrics dm = new DisplayMetrics();
		float density = dm.density;
		
		curContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(dm.density * dp + 0.5f);
	}
	
	/**
	 * 将像素dp转化成相应的像素px
	 * @param dp
	 * @return
	 */
	private static int dp2px(float dp)
	{
		// Same scaling as dip2px but truncates: density 1.5 and dp 3 give 4.5, which becomes 4.
		DisplayMetrics dm = new DisplayMetrics();
		float density = dm.density;
		
		curContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(dm.density * dp);
	}
	
	/**
	 * 将像素sp转化成相应的像素px
	 * @param sp
	 * @return
	 */
	private static int sp2px(float sp)
	{
		// Uses the display density with dip2px's rounding: density 2 and sp 7.3 give 14.6 + 0.5 =
		// 15.1, which becomes 15.
		DisplayMetrics dm = new DisplayMetrics();
		float density = dm.density;
		
		curContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(dm.density * sp + 0.5f);
	}
	
	/**
	 * 长度单位 1px(像素)=0.0625 em, 1英寸(in),1英寸=96px,1px(像素)=0.75pt
	 * 将em转化成相应的像素px
	 */
	private static int em2px(float em)
	{
		// Fixed 16 px per em with no display metrics: 1.5 em gives 24.
		return (int)(em*16);
	}
	
	/**
	 * 将像素in转化成相应的像素px
	 */
	private static int in2px(float in)
	{
		// 288 / 3 is 96 px per inch, computed in float then truncated: 0.5 in gives 48.
		return (int)(288 * in / 3);
	}
	
	/**
	 * 将像素pt转化成相应的像素px
	 */
	private static int pt2px(float pt)
	{
		// 4/3 px per point in float math, then truncated: 12 pt gives 16, 10 pt gives 13.33, which
		// becomes 13.
		return (int)(pt * 4/3);
	}
	
	/**
	 * 将像素px转化成相应的像素dip
	 * @param px
	 * @return
	 */
	private static int px2dip(float px)
	{
		// Divides by density and rounds to nearest: density 1.5 and px 10 give 6.67 + 0.5 = 7.17,
		// which becomes 7.
		DisplayMetrics dm = new DisplayMetrics();
		float density = dm.density;
		
		curContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(px / dm.density + 0.5f);
	}
	
	/**
	 * 将像素px转化成sp
	 * @param px
	 * @return
	 */
	private static int px2sp(float px)
	{
		// Same formula as px2dip, so density 1.5 and px 10 also give 7.
		DisplayMetrics dm = new DisplayMetrics();
		float density = dm.density;
		
		curContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(px / dm.density + 0.5f);
	}

	
	
	
	//获取对应bitmap引用的字符串的布局vector
	private static Bitmap getBitmap(String layoutname,String bitname)
	{		
		// layoutname must be one of layoutNames. Returns null when bitname is not in that screen's
		// row; otherwise decodes it on first request and keeps it in its slot until releaseBitmap
		// clears it.
		int i, j;
		int layoutindex = -1;
		
		//获得layoutname的索引
		for(i = 0; i< layoutNames.length; ++i)
			if(layoutNames[i].equals(layoutname))
			{
				layoutindex = i;
				break;
			}
		Bitmap tmp;
		for(j = 0; j < layoutBitmapNames[layoutindex].length; ++j)
			if(layoutBitmapNames[layoutindex][j].equals(bitname))
				break;
		// j reaches the row length only when the loop ran past every name without breaking, i.e.
		// bitname was not found.
		if(j == layoutBitmapNames[layoutindex].length)
			tmp = null;
		else
		{
			if(bitmaps[layoutindex]==null){
				
				// 100 slots bound how many images one screen row can list, since slot j mirrors
				// position j in layoutBitmapNames.
				bitmaps[layoutindex] = new Bitmap[100];
			}
			// Decoding happens once per slot; later calls return the cached Bitmap.
			if(bitmaps[layoutindex][j]==null)
				bitmaps[layoutindex][j] = decodeResource(layoutBitmapNames[layoutindex][j]);
			tmp = bitmaps[layoutindex][j];
		}
		return tmp;
	}
	
	//释放引用图片
	private static void releaseBitmap(String layoutname)
	{
		// layoutname must be one of layoutNames. Recycles every live bitmap of that screen and
		// clears its slot so a later getBitmap decodes afresh; the row array itself is kept.
		int layoutindex = -1, i;
		//获得layoutname的索引
		for(i = 0; i < layoutNames.length; ++i)
			if(layoutNames[i].equals(layoutname))
			{
				layoutindex = i;
				break;
			}
		// 该布局尚未加载过图片
		if(bitmaps[layoutindex] == null)
			return;
		for(i=0;i<bitmaps[layoutindex].length;++i)
		{
			// Skipping bitmaps already recycled avoids calling recycle on them twice.
			if(bitmaps[layoutindex][i] != null && ! bitmaps[layoutindex][i].isRecycled())
			{
				bitmaps[layoutindex][i].recycle();
				bitmaps[layoutindex][i]=null;
			}
		}
	}
	
	public static LinearLayout R_layout_payment_account_bind()
	{
		// Returns a vertical container filling its parent, with no children.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;
	}

	/**
	 * The string must equal this screen's entry in layoutNames.
	 */
	public static void realse_payment_account_bind()
	{
		
		releaseBitmap("payment_account_bind");
	}
	
	/**
	 * Returns the entry names directly under path, relative to the assets root, or null if listing
	 * throws IOException.
	 */
	public static String[] getAssetFileNameList(String path,Context context){
		String[] names=null;
		
	 try {
		names= context.getResources().getAssets().list(path);
		
	} catch (IOException e) {
		e.printStackTrace();
	}
	 
	return names;
	}
	private static boolean isLangFile(String filename){
		
		
		// Case-sensitive exact match against langfileList, which setContext must have filled.
		boolean bRet = false;
		// 在当前语言的文件列表中查找给定的文件名
        for (int i = 0; i < langfileList.length; ++i) {
            if (filename.equals(langfileList[i])) {
                bRet = true;
                break;
            }
    }
        
       return bRet;
	}

	public static LinearLayout R_layout_payment_confirm_layout()
	{
		// Vertical, full-parent layout: a "支付:" label at 18 sp in monospace above a full-width
		// "确认" button; no click listener is set here.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
        // confirm layout
		
		TextView textview = new TextView(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("支付:");
		textview.setTextSize(18);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		
		out_layout.addView(textview);
		
		Button button = new Button(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		button.setLayoutParams(params);
		
		button.setText("确认");
		button.setTextSize(16);
		
		button.setGravity(Gravity.CENTER);

		
		out_layout.addView(button);
		
		return out_layout;	

	}

	public static void realse_payment_confirm_layout()
	{
		releaseBitmap("payment_confirm_layout");
	}
	
	public static LinearLayout R_layout_payment_external_charge_virtual()
	{
		// Full-parent vertical layout holding one monospace label that asks for a payment method.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		TextView textview = new TextView(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("请选择支付方式:");
		textview.setTextSize(18);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		
		out_layout.addView(textview);
		
		return out_layout;	

	}

	public static void realse_payment_external_charge_virtual()
	{
		releaseBitmap("payment_external_charge_virtual");
	}
	
	public static LinearLayout R_layout_payment_list_view_item()
	{
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		// Sized to its content, unlike the full-parent screens.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;	

	}

	public static void realse_payment_list_view_item()
	{
		releaseBitmap("payment_list_view_item");
	}
	
	public static LinearLayout R_layout_payment_lt_charge_paypal()
	{
		// Vertical, full-parent layout with two centered 20 sp TextViews: the first has empty
		// text, the second sets no text.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		// notice
		
		TextView textview = new TextView(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("");
		textview.setTextSize(20);
		textview.setGravity(Gravity.CENTER);
		
		out_layout.addView(textview);
		
		// instruction
		textview = new TextView(curContext);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		// ARGB value for opaque green.
		textview.setTextColor(0xFF00FF00);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER);
		textview.setTextSize(20);
		
		
		out_layout.addView(textview);
		
		return out_layout;		
		
	}

	public static void realse_payment_lt_charge_paypal()
	{
		releaseBitmap("payment_lt_charge_paypal");
	}
	
	public static LinearLayout R_layout_payment_lt_charge_sms()
	{
		// Full-parent layout: a white monospace title above a full-width confirm-pay button with
		// no listener set here.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		// title
		
		TextView textview = new TextView(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("短信支付");
		textview.setTextColor(0xFFFFFFFF);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		
		out_layout.addView(textview);
		
		// confirm button
		Button button = new Button(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		button.setLayoutParams(params);
		
		button.setText("确认支付");
		
		out_layout.addView(button);
		
		return out_layout;	
	}

	public static void realse_payment_lt_charge_sms()
	{
		releaseBitmap("payment_lt_charge_sms");
	}
	
	public static LinearLayout R_layout_payment_lt_china_charge()
	{
		// Returns an empty vertical container filling its parent.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;	

	}

	public static void realse_payment_lt_china_charge()
	{
		releaseBitmap("payment_lt_china_charge");
	}
	
	public static LinearLayout R_layout_payment_lt_china_sms_charge_virtual()
	{
		// Two green monospace labels: the amount prompt, then a centered 20 sp notice.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		TextView textview = new TextView(curContext);	

		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("请选择充值金额：");
		textview.setTextColor(0xFF00FF00);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		
		out_layout.addView(textview);
		
		//notice
		textview = new TextView(curContext);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText("提示：充值成功后将直接支付");
		textview.setTextColor(0xFF00FF00);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER);
		textview.setTextSize(20);
		
		out_layout.addView(textview);

		
		return out_layout;	
		
		
	}

	public static void realse_payment_lt_china_sms_charge_virtual()
	{
		releaseBitmap("payment_lt_china_sms_charge_virtual");
	}
	
	public static LinearLayout R_layout_payment_lt_external_charge()
	{
		// One 16 sp monospace label whose text starts with a space.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		TextView textview = new TextView(curContext);	

		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		textview.setLayoutParams(params);
		
		textview.setText(" 请选择您的充值方式：");
		textview.setTextSize(16);
		textview.setTypeface(android.graphics.Typeface.MONOSPACE);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		
		out_layout.addView(textview);

		return out_layout;	
	}

	public static void realse_payment_lt_external_charge()
	{
		releaseBitmap("payment_lt_external_charge");
	}
	
	public static LinearLayout R_layout_payment_lt_main()
	{
		// Returns an empty vertical container filling its parent.
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;
	}

	public static void realse_payment_lt_main()
	{
		releaseBitmap("payment_lt_main");
	}
	
	public static RelativeLayout R_layout_payment_select_ui()
	{
		RelativeLayout out_layout = new RelativeLayout(curContext);	
		
		// A RelativeLayout needs RelativeLayout.LayoutParams: full width, height wrapped to
		// content.
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;
	}

	public static void realse_payment_select_ui()
	{
		
		releaseBitmap("payment_select_ui");
	}
	
	public static LinearLayout R_layout_payment_sms_mid_layout()
	{
		LinearLayout out_layout = new LinearLayout(curContext);
		
		out_layout.setOrientation(LinearLayout.VERTICAL);
		
		// Width and height of 0 px, so the container takes no space unless its params are
		// replaced.
		LayoutParams params = new LayoutParams(0, 0);
		
		out_layout.setLayoutParams(params);
		
		return out_layout;
	}

	public static void realse_payment_sms_mid_layout()
	{
		releaseBitmap("payment_sms_mid_layout");
	}
}

/*
 * Collects static and instance helpers for the reader app: device and network queries, time and
 * size formatting, URL parameter parsing and signing, bookshelf records stored through DaoColumn,
 * dialogs, a download notification, sharing, and file copying. Static methods are called directly.
 * The loading dialog, notification and portrait-photo helpers keep state in fields of the object
 * returned by getInstance, so callers using that shared object see each other's state.
 * setUpNotification must run before updateNotificationProgress on the same instance. loadPhoto
 * fills the fields that startDownPhoto captures. Many helpers read PocketreadingApplication.mApp,
 * so it must be set before they run.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.ui.HomeActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtil {
	
	public static final String SLASH_SIGN = "/" ;
	
	public static final String QUESTION_SIGN = "?";
	
	public static final String AND_SIGN = "&";
	
	public static final String EQUAL_SIGN = "=";
	
    /**
     * Only getNativePhoneNumber assigns this static field, and it overwrites it on every call;
     * isFastMobileNetwork uses its own local variable of the same name.
     */
    private static TelephonyManager telephonyManager   ;
	
	public static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	/**
	 * sendsysSms wraps these shared intents in broadcast PendingIntents with request code 0, so
	 * every message part it sends reports through the same two actions.
	 */
	public static Intent sentIntent = new Intent(SENT_SMS_ACTION);

	public static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	
	public static Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);

	/**
	 * startTimePoint and endTimePoint set these two fields, so a caller can subtract startTime
	 * from endTime to time a span of work; both are shared by every caller.
	 */
	public static long startTime ;
	
	public static long endTime ;
	
	/**
	 * Each instance holds at most one loading dialog. showLoadingDialog replaces it and
	 * dismissLoadingDialog closes it.
	 */
	public Dialog pdLoadingDialog;
	
	/**
	 * Both showReadErrorDialog overloads share this static field, so showing a new error dialog
	 * first dismisses any one that is still on screen.
	 */
	public static Dialog readErrorDialog;

	public static String testnowTime( Context context ){
        // The context is not read. Hour (0-23), minute and second are formatted without zero
        // padding and joined by '|', so 9:05:07 gives "9|5|7".
        Calendar now = Calendar .getInstance();
        SimpleDateFormat fmtH = new SimpleDateFormat ( "H");       
        SimpleDateFormat fmtM = new SimpleDateFormat ( "m");       
        SimpleDateFormat fmtS = new SimpleDateFormat ( "s");       
        String H=fmtH.format(now.getTime());
        String M=fmtM.format(now.getTime());
        String S=fmtS.format(now.getTime());
        return  H+"|"+M+"|"+S;
    }
	
	private static CommonUtil instance;
	public static CommonUtil getInstance(){
		// The object is created on the first call and reused after that, so instance fields such
		// as pdLoadingDialog and mNotification are shared by every caller of getInstance.
		if(instance ==null){
			instance = new CommonUtil();
		}
		return instance;
	}
	
	
	
    /**
     * 12 h × 60 × 60 × 1000 = 43,200,000 ms, the age limit used by getLastModifyTime.
     */
    private static final long intervalModifyMillis = 12 * 60 * 60 * 1000;

	
	
	
    
    
/**
 * 实现圆角功能
 * @param bitmap
 * @param ratio
 * @return
 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float ratio ) {   
		// A null source is replaced by a blank 100×100 ARGB bitmap, so the method always returns a
		// bitmap instead of failing.
		if(bitmap==null)bitmap =Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);   
	    Canvas canvas = new Canvas(output);
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    paint.setAntiAlias(true);   
	    canvas.drawARGB(0, 0, 0, 0);
	    // The corner radii are width/ratio and height/ratio. With ratio 2 on a 100×100 bitmap both
	    // radii are 50, so the mask becomes a full circle, or an ellipse for a non-square bitmap.
	    canvas.drawRoundRect(rectF, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, paint);
	    // SRC_IN keeps source pixels only where the rounded rectangle was drawn. The mask must
	    // therefore be drawn before the bitmap, or the corners would not be cut away.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;   
	}	
	
	
	/**
	 * 判断当前是否是联网状态
	 * @param context
	 * @return
	 */
	public static boolean isConnectingToInternet(Context context) {
		// Returns true only when an active network exists and reports itself available. This
		// reflects the connection state only; no request is made.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		return nwi != null && nwi.isAvailable();
	}

	/**
	 * 别的网站(不是 HttpRequestUrl.IP_HOST)的网页交给浏览器打开，不进带JS接口的WebView
	 * @return true 已交给浏览器
	 */
	public static boolean openOtherSite(Context context, String url) {
		// The condition reads as (scheme is neither http nor https) OR (host equals IP_HOST,
		// ignoring case). A null scheme or host compares unequal, so a URL with no scheme also
		// returns false and stays with the caller.
		Uri uri = Uri.parse(url);
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())
				|| HttpRequestUrl.IP_HOST.equalsIgnoreCase(uri.getHost())) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return true;
	}

	/**
	 * 获取网络类型
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		// "2g" is the default when there is no active network, when the type is neither mobile nor
		// wifi, and when a mobile network is not fast. The method never returns "3g".
		String type = "2g";
		if (nwi != null) {
			switch (nwi.getType()) {
			case ConnectivityManager.TYPE_MOBILE: {
				if (isFastMobileNetwork(context)) {
					type = "4g";
				}
				break;
			}
			case ConnectivityManager.TYPE_WIFI: {
				type = "wifi";
				break;
			}
			default:
				break;
			}

		}
		return type;
	}

	/**
	 * 判断当前是何种2G/3G网络 返回true为3G以上，过率为2G
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("static-access")
	private static boolean isFastMobileNetwork(Context context) {
		boolean isPhone = false;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		// Network types not listed here leave isPhone false. The fast group is EVDO 0/A/B, HSDPA,
		// HSPA, HSUPA, HSPA+, UMTS, EHRPD and LTE.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			isPhone = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isPhone = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isPhone = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isPhone = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			isPhone = false;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			isPhone = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			isPhone = false;
			break;
		}
		return isPhone;
	} 
    /**
     * 计算两个时间之前的间隔 格式为2天、2小时、2分、2秒
     * @param begin 开始时间（毫秒）
     * @param end  结束时间（毫秒）
     * @return
     */
    public static String getTimebetween(long begin ,long end){
    	String rs = "";
    	// The millisecond gap is cut to whole seconds, and only the largest non-zero unit is
    	// reported. For example, 93,784,000 ms is 93,784 s, which gives "1天", and 3,700,000 ms is
    	// 3,700 s, which gives "1小时". A negative gap falls through to the seconds branch, so
    	// -30,000 ms gives "-30秒".
    	long between = (end - begin) / 1000 ;

		long days1 = between / (60 * 60 * 24);  
        long hours1 = between % (60 * 60 * 24) / (60 * 60);  
        long minutes1 = between % (60 * 60) / 60;  
        long second1 = between % 60;
        if(days1 >0){
        	rs = String.valueOf(days1+"天");
        }else if(hours1>0){
        	rs = String.valueOf(hours1+"小时");
        }else if(minutes1>0){
        	rs = String.valueOf(minutes1+"分钟");
        }else{
        	rs = String.valueOf(second1+"秒");
        }
        return rs ;
    }
	
    //快速点击保护
    static long waitTime = 1000;  
    static long touchTime = 0;  
    /**
     * Returns true at most once per waitTime (1000 ms). touchTime moves only when a click is
     * accepted. Clicks at t=5000, 5600 and 6000 give true, false, true, because a rejected click
     * does not push the window forward.
     */
    public static boolean doubleClick(){  
        long currentTime = System.currentTimeMillis();  
        boolean isClick = false;  
        if((currentTime-touchTime)>=waitTime){  
            touchTime = currentTime;  
            isClick = true;  
        }    
        return isClick;  
    } 
    
    
	public static double myround(double num) {
		// new BigDecimal(double) keeps the exact binary value, and HALF_UP at scale 0 rounds
		// halves away from zero: 2.5 becomes 3.0 and -2.5 becomes -3.0.
		BigDecimal b = new BigDecimal(num);
		return b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/*
	 * 验证手机号
	 */
    public static boolean isMobileNO(String mobiles) {
		// The whole string must be 11 digits: a 3-digit prefix from 130-139, 15x with x any digit
		// but 4, 180-189, 170/176/177/178 or 145/147, followed by 8 digits. A null argument throws
		// from matcher.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|17[0678]|14[57])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
    
 /*
  * 获取手机号码
  */
	public static String getNativePhoneNumber(Context context) {
        // getLine1Number can return null, for example when the SIM does not expose the number.
        // That case is turned into an empty string, so callers never get null.
        telephonyManager  = (TelephonyManager) context
                 .getSystemService(Context.TELEPHONY_SERVICE);
        String NativePhoneNumber = telephonyManager .getLine1Number();
        if( NativePhoneNumber==null){
        	NativePhoneNumber="";
        }
        return NativePhoneNumber ;
	}
    
     
	
	
	/*
	 * 获取设备唯一识别码
	 */
	public static String getImeiInfo(Context context){
		// The new DeviceUuidFactory object is discarded. The returned value comes from the static
		// DeviceUuidFactory.uuid, which is read right after the constructor runs.
		new DeviceUuidFactory(context);
		return DeviceUuidFactory.uuid.toString();
	} 
	
	/*
	 * 获取手机型号
	 */
	
	public static String getPhoneTypeInfo(){
        return android.os.Build.MODEL ;
	}

	/**
	 * @return 渠道號
	 */
	public static String getGpid(){
		// Returns a fixed channel string. It does not read the APK the way getChannel does.
		String  canlInfo  = "B0000000001" ;
		return canlInfo ; 
	}
	
	/**
	 * @return 操作系統版本
	 */
	public static String getsdkVer(){
		return android.os.Build.VERSION.RELEASE ;
	}
	
	
	/*
	 * 格式化日期 MM-dd HH:mm
	 */
	@SuppressWarnings("static-access")
	public static String formatDate(long time){
		// Uses the device's default time zone and locale. DateFormat.format accepts the boxed long
		// as a Number, giving output such as "03-07 14:05".
		SimpleDateFormat dateformat1 = new SimpleDateFormat("MM-dd HH:mm");
		return dateformat1.format(time);
	}
	
	/**
	 * 是否是URL
	 * 
	 * @param urlString
	 *            String
	 * @return boolean
	 */
	public static boolean isUrl(String urlString) {
		// 设置正则匹配url
		String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
		// 编译正则表达式
		Pattern patt = Pattern.compile(regex);
		// matches() tests the whole string. The scheme must be http, https, ftp or file, and the
		// last character must come from the narrower final set, so a URL ending in '.' or ','
		// fails. A null argument throws.
		Matcher matcher = patt.matcher(urlString);
		boolean isMatch = matcher.matches();
		return isMatch;
	}
	
	
	/**
	 * Replaces the file's content with the whole list, using Java serialization, so BookColumn and
	 * its fields must be serializable. I/O errors are printed and swallowed, so the caller cannot
	 * tell whether the write succeeded.
	 */
	public static void writeBookColumn(ArrayList<BookColumn> userList,File file) {
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(userList);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads back a list written by writeBookColumn. A missing file, an empty file (EOF), an
	 * unknown class or any other I/O error all return null, so callers must check for null. The
	 * cast is unchecked.
	 */
	public static ArrayList<BookColumn> readerBookColumn(String filename) {
		ObjectInputStream inputStream = null;
		ArrayList<BookColumn> userList = null;
		try {
			try {
				inputStream = new ObjectInputStream(new FileInputStream( filename));
				userList = (ArrayList<BookColumn>) inputStream.readObject();
			} catch (EOFException ex) {
				System.out.println("End of file reached.");
				return null;
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				return null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(userList!=null){
			return userList ;
		}else{
			return null ;
		}
	}
	
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningServiceInfo> serviceList  
	            = activityManager.getRunningServices(30);  
	    if (!(serviceList.size()>0)) {  
	        return false;  
	    } 
	    for (int i=0; i<serviceList.size(); i++) {
	    	ActivityManager.RunningServiceInfo runningServiceInfo = serviceList.get(i);
	    	String service_name = runningServiceInfo.service.getClassName() ;
	        if (service_name.equals(className)) {  
	            isRunning = true;  
	            break;  
	        }  
	    }
		return isRunning;  
    }  
	
	
	/**
	 * 文件大小
	 * 
	 * @param size 字节
	 * @return 大小
	 */
	public static String getFileSize(long size) {
		// Sizes below 1 MiB are shown in KB, others in M, with up to two decimals. For example,
		// 512,000 bytes gives "500KB" and 1,572,864 bytes gives "1.5M".
		DecimalFormat df = new DecimalFormat("###.##");
		// B/1024 得到 KB 然后 KB/1024 得到 M
		float f = ((float) size / (float) (1024 * 1024));
		if (f < 1.0) {
			float f2 = ((float) size / (float) (1024));
			return df.format(new Float(f2).doubleValue()) + "KB";
		}
		return df.format(new Float(f).doubleValue()) + "M";
	}
	

    /**
     * Stores the current time in the shared startTime and returns it; endTimePoint does the same
     * for endTime.
     */
    public static long startTimePoint(){
    	CommonUtil.startTime = System.currentTimeMillis();
    	return startTime;
    }
    
    
    public static long endTimePoint(){
    	CommonUtil.endTime= System.currentTimeMillis();
    	return endTime;
    }
    
    /**
     * The confirm button opens RechargeWebViewActivity and closes the dialog, and the close icon
     * only closes it. The failure broadcast is tied to cancel (back key), which dismiss() does not
     * trigger, so neither button sends it.
     */
    public static void showMoneyNotEnough(final Context mContext){
    	final Dialog dialog = new Dialog(mContext,R.style.book_Dialog);
		dialog.setContentView(R.layout.money_not_enough_dialog);
		dialog.show();
		Button confim = (Button)dialog.findViewById(R.id.confim);
		confim.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,RechargeWebViewActivity.class);
				mContext.startActivity(mIntent);
				dialog.dismiss();
			}
		});	
		ImageView close = (ImageView)dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		dialog.setOnCancelListener(new Dialog.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				Intent downFaile = new Intent();
				downFaile.setAction("com.kongzhong.reader.buyAndDown.faile");
				mContext.sendBroadcast(downFaile);
			}
			
		});
		
    }
    
    public static String getTxtType(Context context, String filePath) {
        long startTime = System.currentTimeMillis();
        // The proxy asks the added detectors for the file's charset. If detection fails, throws,
        // or finds nothing, "UTF-8" is used. The time spent is logged as well.
        info.monitorenter.cpdetector.io.CodepageDetectorProxy detector = info.monitorenter.cpdetector.io.CodepageDetectorProxy.getInstance();
       
        //JChardetFacade、ASCIIDetector、UnicodeDetector和ParsingDetector是探测类。 
        //JChardetFacade封装了Mozilla的JChardet，是我们最常用的探测类。 
        //ASCIIDetector用于 ASCII编码测定。UnicodeDetector用于Unicode家族编码的测定（不含UTF-8）。 
        //ParsingDetector可用于检查HTML、XML等文件或字符流的编码,它仿真浏览器对文件和字符流的的解析情形,故其目的不在于推测文件字符流的编码而在于取得文件正确的文字内容 
        detector.add(info.monitorenter.cpdetector.io.JChardetFacade.getInstance());
        detector.add(info.monitorenter.cpdetector.io.ASCIIDetector.getInstance());
        detector.add(info.monitorenter.cpdetector.io.UnicodeDetector.getInstance());
        java.nio.charset.Charset charset = null;
        File f = new File(filePath);
        try {

			charset = detector.detectCodepage(f.toURL());
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
        String code;
		if (charset != null) {
			LogUtil.e("CommonUtil",  f.getName() + "编码是：" + charset.name());
			code = charset.name();
		} else {
			LogUtil.e("CommonUtil", f.getName() + "未知");
			code = "UTF-8";
		}
		LogUtil.i("CommonUtil", "采用书城上书的编码:"+ code);
        LogUtil.e("BookPageFactory", "判断文件编码用时："+(System.currentTimeMillis()-startTime));
        
        return code ;
    }
    

	/**
	 * 显示提示信息
	 * @param title 对话框标题
	 * @param message 提示信息
	 * @param activity 
	 */
	public static void showReadErrorDialog(String title,String message,final Activity activity,boolean isCancle)
	{
		// Dismisses the previous error dialog first, so at most one is visible. The "确定" button
		// returns to HomeActivity and finishes the given activity. isCancle decides whether the
		// back key may close the dialog instead.
		if(readErrorDialog !=null&&readErrorDialog.isShowing()){
			readErrorDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
					
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		readErrorDialog = builder.create();
		readErrorDialog.setCancelable(isCancle);
		readErrorDialog.show();
	}
	
	/**
	 * 显示提示信息
	 * @param title 对话框标题
	 * @param message 提示信息
	 * @param activity 
	 */
	public static void showReadErrorDialog(String title,String message,final Activity activity)
	{
		// Unlike the four-argument overload, the button listener is empty, so pressing it only
		// closes the dialog and leaves the activity open. The back key can always close the
		// dialog.
		if(readErrorDialog !=null&&readErrorDialog.isShowing()){
			readErrorDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
					
				
			}
		});
		readErrorDialog = builder.create();
		readErrorDialog.setCancelable(true);
		readErrorDialog.show();
	}
	
	  /**
	   * The local path serves as the record id, and a record is inserted only when none exists for
	   * it, so repeated calls are harmless. The display name is the text between the last '/' and
	   * the last '.', so "/sdcard/books/abc.txt" becomes "abc". The path must contain a '.' after
	   * its last '/', otherwise substring throws.
	   */
	  public static void insert2BookShelf(Context context,String loaclPath ){
	    	DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);
	    	if(mDaoColumn.queryById(loaclPath) ==null ){
	    			BookColumn mBookColumn = new BookColumn();
	    			mBookColumn.setId(loaclPath);
	    			mBookColumn.setAuthor("未知作者");
	    			mBookColumn.setImgurl("");
	    			mBookColumn.setName(loaclPath.substring(loaclPath.lastIndexOf("/")+1,loaclPath.lastIndexOf(".")));
	    			mBookColumn.setFile_format("txt");
	    			mBookColumn.setColumn_bk_01("1");
	    			mBookColumn.setLastReadTime(System.currentTimeMillis());
	    			mDaoColumn.insert(mBookColumn);
	    	}
	 }
	  
	  /**
	   * Stores the detected charset in column_bk_02 and refreshes the last read time. It does
	   * nothing when no record exists for the path, so insert2BookShelf must have run for that
	   * path first.
	   */
	  public static void updateBookShelf(Context context,String loaclPath,String fileCharset) {

		  DaoColumn mDaoColumn = new DaoColumn(context, BookColumn.class);

		  BookColumn mBookColumn = mDaoColumn.queryById(loaclPath);

		  if(mBookColumn != null){

			  mBookColumn.setColumn_bk_02(fileCharset);

			  mBookColumn.setLastReadTime(System.currentTimeMillis());

			  mDaoColumn.update(mBookColumn);

		  }

	  }

	  /**
	   * When isBlock is true, the activity's volume keys control the voice-call stream. When it is
	   * false, the system picks the stream again.
	   */
	  public static void blockKeySound(Activity activity,boolean isBlock){
		  if(isBlock){
			  activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);			  
		  }else{
			  activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		  }
	  }
	  
	  /**
	   * Never returns null. If the package lookup fails, an empty PackageInfo is returned, whose
	   * versionName is null and versionCode is 0.
	   */
	  public static PackageInfo getPackageInfo(Context context) {
	        PackageInfo info = null;
	        try {
	            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace(System.err);
	        }
	        if (info == null) info = new PackageInfo();
	        return info;
	    }
	  
	  public static void sendReport(
			    CommonResponseHandler commonResponseHandler,
			    String crashReport, final Context context) {

		  String userId = StorageUtils.getUserLoginInfo(context, "user_id") ;
		  
		  if(userId!=null ){
			userId = StorageUtils.getUserLoginInfo(context, "user_id") ;
		  }
		  
			final String  verName = getInstance().getVersionNameInfo(); // 版本号
		  	final String  mClientInfo = "android"+"|"+getPhoneTypeInfo();  // 設備型號
		  	final String  imeiInfo = getImeiInfo(context); // 唯一码
	  }
	  
	  
	  /**
	   * The string is parsed as epoch milliseconds and formatted as yyyy-MM-dd. Any exception,
	   * including null or non-numeric input, gives an empty string.
	   */
	  public static String getFormatTime(String currentTimeMillis) {
			String s = "";
			try {
				long millis = Long.valueOf(currentTimeMillis);
				SimpleDateFormat sdf = new SimpleDateFormat("",
						Locale.SIMPLIFIED_CHINESE);
				sdf.applyPattern("yyyy-MM-dd");
				s = sdf.format(Long.valueOf(millis));
			} catch (Exception e) {

			}
			return s;
		}
	  
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task only. The result is true when that
		// activity belongs to this app's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}

		return false;

	}
	
	//判断是否安装微信客户端
		public static boolean checkWeiChatInstall(Context context){
			String packageName  = "com.tencent.mm";
			return checkApkExist(context, packageName);		
		}
		
		/**
		 * A null or empty package name returns false without asking the package manager.
		 * GET_UNINSTALLED_PACKAGES lets the lookup also match packages that were uninstalled but
		 * kept their data.
		 */
		public static boolean checkApkExist(Context context, String packageName) {

			boolean isExist = false;

			if (packageName != null && !"".equals(packageName)) {

				try {
					context.getPackageManager()
							.getApplicationInfo(packageName,
									PackageManager.GET_UNINSTALLED_PACKAGES);
					isExist = true;
				} catch (PackageManager.NameNotFoundException e) {
					isExist = false;
				}
			}

			return isExist;
		}
		
		/**
		 * 判断自动订阅的数量
		 * @param old
		 * @param newer
		 * @return
		 */
		public static int getDiffNum(List<MessageNewBean> old,List<MessageNewBean> newer){
			// Counts entries in newer whose msgId is not in old. Each id is wrapped in ';' on both
			// sides, so ids match only as whole values. For example, old ids 12 and 3 give
			// ";12;3;", and newer id 2 is searched as ";2;" and counted, although "2" occurs
			// inside "12". A null old counts every entry in newer, a null newer gives 0, and
			// duplicates in newer are each counted.
			int num = 0;
			StringBuffer msgIds = new StringBuffer();
			if(old != null){
				for(MessageNewBean bean : old){
					msgIds.append(bean.msgId+";");
				}
			}
			if(newer != null){
				String str = ";" + msgIds.toString();
				for(MessageNewBean bean : newer){
					if(!str.contains(";" + bean.msgId + ";")){
						num++;
					}			
				}
			}
			return num;
		}

		/**
		 * 获取默认窗体宽度
		 * @return
		 */
		public static int getDefaultDisplayWidth(Context _context) {
			WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
			// The width is in pixels for the current orientation of the default display.
			int width = wm.getDefaultDisplay().getWidth();
			return width;
		}
		
		/**
		 * url 签名
		 * 
		 * @param url
		 * @return
		 */
		public static String signUrl(String url) {
			// Builds the signing string from the URL's non-empty parameters, sorted by key, signs
			// it with RequestHttpClient.sign, and appends sign and sign_type=RSA. A URL without
			// usable parameters comes back unchanged. Appending with '&' relies on getUrlHashMap
			// having found exactly one '?'.
			HashMap<String, String> map = CommonUtil.getUrlHashMap(url);
			String paramsStr = CommonUtil.paramsContent(map);
			if (!TextUtils.isEmpty(paramsStr)) {
				// 签名
				String sign = RequestHttpClient.sign(paramsStr);
				url += "&sign=" + sign + "&sign_type=RSA";
			}
			return url;
		}


		public static HashMap<String, String> getUrlHashMap(String url) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Parameters are read only when the URL contains exactly one '?'. A pair is kept only
			// if it has exactly one '=' and a non-empty value, and for a repeated key the last one
			// wins. For example, "a?x=1&y=&z=2=3&w" gives {x=1}.
			String[] arr = url.split("\\?");
			if (arr != null && arr.length == 2) {
				String[] params = arr[1].split("&");
				for (int i = 0; i < params.length; i++) {
					String[] arr2 = params[i].split("=");
					if (arr2 != null && arr2.length == 2
							&& !TextUtils.isEmpty(arr2[1])) {
						map.put(arr2[0], arr2[1]);
					}
				}
			}
			return map;
		}

		/**
		 * Keys are sorted in natural string order, so the same parameters always give the same
		 * string for signing. Entries with empty values are skipped, and maps built by
		 * getUrlHashMap never contain such values.
		 */
		@SuppressWarnings("rawtypes")
		public static String paramsContent(HashMap<String, String> concurrentHashMap) {
			StringBuffer stringBuffer = new StringBuffer();
			Object[] keyArr = concurrentHashMap.keySet().toArray();
			Arrays.sort(keyArr);
			for (int i = 0; i < keyArr.length; i++) {
				String key = keyArr[i].toString();
				String value = (String) concurrentHashMap.get(keyArr[i]);
				if (!TextUtils.isEmpty(value)) {
					stringBuffer.append(key).append(EQUAL_SIGN)
							.append(concurrentHashMap.get(keyArr[i]));
					if (i != keyArr.length - 1) {
						stringBuffer.append(AND_SIGN);
					}
				}
			}
			return stringBuffer.toString();
		}
		
		public void showShare(String title,String desc,String imagethumbpath,String imagepath,String platform,Activity activity) {
			// Uses no explicit callback, so the activity itself receives share results if it
			// implements PlatformActionListener.
			showShare(title, desc, imagethumbpath, imagepath, platform, activity, null);
		}
		public void showShare(String title,String desc,String imagethumbpath,String imagepath,String platform,Activity activity,PlatformActionListener platformActionListener){
			
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(title);
			oks.setText(desc);
			// A local image path takes priority over the image URL. Neither is set when both are
			// empty.
			if(!TextUtils.isEmpty(imagepath)){
				oks.setImagePath(imagepath);
			}else if(!TextUtils.isEmpty(imagethumbpath)){
				oks.setImageUrl(imagethumbpath);
			}
			oks.setSilent(true);  
			  
			oks.setDialogMode(); 
			
			//关闭sso授权  
			oks.disableSSOWhenAuthorize();  
			  
			oks.setSilent(true);  
			if(platform != null){
				oks.setPlatform(platform);
			}
			
			// An explicit listener wins. Otherwise the activity is used as the callback only if it
			// implements PlatformActionListener, and if neither applies no callback is set.
			if(platformActionListener!=null){
			    oks.setCallback(platformActionListener);
			}else
			if (activity instanceof PlatformActionListener) { 
			    oks.setCallback((PlatformActionListener)activity); 
			}
			
			// 启动分享GUI  
			oks.show(activity);
		}
	  
		/**
		 * Builds share text under 140 characters by dropping content in tiers. For example, if
		 * name, author and URL total 100 characters and the full text is too long, the description
		 * (including its " 简介：" prefix) is cut to 40 characters. If name, author and URL alone
		 * reach 140, only name and URL are kept. The last branch returns the same name and URL
		 * even when they are 140 characters or more.
		 */
		public String getBookDes(String bookName , String bookAuthor,String bookDes,String shareUrl) {
			String reatDate = "";
			String name = "《"+bookName +"》";
			String author = "-"+bookAuthor;
			String des = " 简介："+bookDes;
			String url = " "+shareUrl;
			if ((name+author+des+url).length()<140) {
				reatDate= name+author+des+url;
			}else if ((name+author+url).length()<140) {
				String desTemp = des.substring(0, 140-((name+author+url).length()));
				reatDate= name+author+desTemp+url;
			}else if ((name+url).length()<140) {
				reatDate= name+url;
			}else {
				reatDate= name+url;
			}
			return reatDate;
		}
		  
		  public String getSingleBookApplicationIdSuffix(){
			  String bookName = "";
			  String packageName = PocketreadingApplication.mApp.getPackageName();
			  // Returns the text after the last '.' of the package name, so "a.b.c" gives "c". A
			  // name without a dot gives an empty string.
			  if(packageName.lastIndexOf(".") != -1){
				  bookName = packageName.substring(packageName.lastIndexOf(".")+1);
			  }
			  
			  return bookName;
		  }
		  
		  public void addBookShare(Context context){
				// The request carries the user id, version name, channel (getMetaValue ignores its
				// key) and the pending share book id, share type and message type held on the
				// application object.
				String reqUrl = String.format(HttpRequestUrl.ADD_BOOK_SHARE_URL,
						StorageUtils.getUserLoginInfo(context, "user_id"),getCverInfo(context),getMetaValue(context,"KONGAD_APPKEY"),PocketreadingApplication.mApp.weichatShareBookId,PocketreadingApplication.mApp.weichatShareType,String.valueOf(PocketreadingApplication.mApp.messagetype));
				System.out.println("发送分享结果--reqUrl:"+reqUrl);
				Response.Listener<BaseType> multiDescListener = new Response.Listener<BaseType>() {
			        @Override
			        public void onResponse(BaseType baseType) {
			        	LogUtil.e("addBookShare", "发送分享结果--respose:"+baseType.toString());
			        	// The success and error listeners both reset the three pending-share
			        	// fields, so the share state is cleared whatever the outcome.
			        	PocketreadingApplication.mApp.messagetype = -1;
			        	PocketreadingApplication.mApp.weichatShareType = "";
			        	PocketreadingApplication.mApp.weichatShareBookId = "";
			        }
			    };

			    Response.ErrorListener errListener = new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError volleyError) {
			        	PocketreadingApplication.mApp.messagetype = -1;
			        	PocketreadingApplication.mApp.weichatShareType = "";
			        	PocketreadingApplication.mApp.weichatShareBookId = "";
			        }
			    };
			    GsonRequest<BaseType> request = new GsonRequest<BaseType>(reqUrl,
		                BaseType.class, null, multiDescListener, errListener);
				// The request is tagged "addBookShare" in RequestManager.
				RequestManager.addRequest(request, "addBookShare");
		  }
		  
		  public String  decodeSubjectBody(String payInfo){
				// Splits on '&' and URL-decodes the values of the subject= and body= fields as
				// UTF-8. A decoding failure resets that field to an empty string.
				String[] arr = payInfo.split("&");
				String desTemp="",titleTemp="";
				String title = "",desc = "";
				if(arr==null||arr.length==0){
					return "";
				}else{
					for(int i=0;i<arr.length;i++){
						String tempStr = arr[i];
						if(tempStr.startsWith("subject=")){
							try{
								titleTemp = tempStr.substring("subject=".length());
								title = URLDecoder.decode(titleTemp,"UTF-8");
							}catch(Exception e){
								e.printStackTrace();
								title = "";
							}
						}else if(tempStr.startsWith("body=")){
							try{
								desTemp = tempStr.substring("body=".length());
								desc = URLDecoder.decode(desTemp,"UTF-8");
							}catch(Exception e){
								e.printStackTrace();
								desc = "";
							}
						}
					}
					
					if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(desc)){
						payInfo.replaceAll(titleTemp, title);
						payInfo.replaceAll(desTemp, desc);
					}
				}
				return payInfo;
			}


		public boolean isShowWeiXinShare() {
			return true;
		}

	/**
	 * 获取渠道号
	 * @return
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// metaKey is not read; the channel from getChannel is returned for any key.
		return getChannel(context);
	}

	/**
	 * 获取渠道信息
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context){
		// Scans the installed APK's zip entries for the first name that starts with PREFIX. The
		// channel is everything after the first '_' in that name, so an entry
		// "META-INF/kzChannel_A12_x" gives "A12_x".
		final String PREFIX = "META-INF/kzChannel";
		String channelId = "B0000000001";
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(PREFIX)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With no matching entry, ret is empty and split gives one element, so the default channel
		// id is returned. A matching name without '_' also keeps the default.
		String[] split = ret.split("_");
		if (split != null && split.length >= 2) {
			channelId = ret.substring(split[0].length() + 1);
		}
		return channelId;
	}




/**
 * 获取app当前版本信息（从本地读取）
 * @return
 */
	public static String getCverInfo(Context context) {

		// Returns the installed versionName, or an empty string if the package lookup fails.
		String cver = "";

		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			cver = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return cver;
	}
	/**
	 * 获取app当前版本信息（从本地读取）
	 * @return
	 */
	public static String getCverInfo()
	{
		// Same as the Context overload, but uses the application object, so it works without a
		// caller-supplied context once mApp is set.
		String cver = "";
		PackageInfo packageInfo;
		try {
			packageInfo = PocketreadingApplication.mApp.getPackageManager().getPackageInfo(PocketreadingApplication.mApp.getPackageName(), 0);
			cver = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return cver;
	}
	public void initDirs() {
		// Nothing happens when there is no SD card. Otherwise all app folders are created, and
		// then the old bookshelf files may be moved to the new location.
		boolean hasSdcard = StorageUtils.hasSdcard();
		try{
			// 首次生成匹配目录
			if (hasSdcard) {
				StorageUtils.mkdir();
				StorageUtils.mkdir(StorageUtils.BOOKSHELF_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.ONLINE_FILE_ROOT);
				StorageUtils.mkdir(StorageUtils.APK_DOWNLOAD_ROOT);
				StorageUtils.mkdir(StorageUtils.FONT_ROOT);
				StorageUtils.mkdir(StorageUtils.LOG_ROOT);
				StorageUtils.mkdir(StorageUtils.LOCAL_ROOT);

				File oldFileRoot = new File(StorageUtils.FILE_OLD_ROOT + "book/");//旧目录数据
				File dbFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT+"book.db");//新目录数据
				// Migration runs only when the new book.db is missing and the old book folder
				// exists. Once book.db is in the new folder, later calls skip this step.
				if(!dbFile.exists() && oldFileRoot.exists()){
					//旧的升级用户，要把旧的文件移动到新目录
					File[] files = oldFileRoot.listFiles();
					for (int i=0;i<files.length;i++){
						if(files[i].isDirectory()){
							// The loop stops at the first subdirectory in listing order, so any
							// files listed after it stay in the old folder.
							break;
						}
						String fileName = files[i].getName();
						File file = new File(StorageUtils.BOOKSHELF_FILE_ROOT+fileName);
						if(!file.exists()){
							file.createNewFile();
						}
						FileUtils.copyFile(files[i], file);
						// Each original is deleted right after its copy, so an IOException stops
						// the move partway, leaving earlier files moved and later ones in place.
						files[i].delete();
					}
				}
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}


	public void showSystemUI(Activity context)
	{
	}

	public void hideSystemUI(Activity context){
	}

	public void kongSDKTest(Context _context){
	}

	public static int getSysStatusBarHeight(Context context){
		int topBarHeight = 0;
		try {
			// Reads the status_bar_height resource id from the platform's internal R$dimen class
			// by reflection, then converts it to pixels. Each listed failure returns 0.
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
			topBarHeight = context.getResources().getDimensionPixelSize(resId);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}catch (Resources.NotFoundException e){
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return topBarHeight;
	}

    public static void sendTosms(Context context,String tel, String content) {
		// Opens the messaging app's composer with the number and body filled in; the user still
		// has to send the message.
		Uri smsToUri = Uri.parse("smsto:" + tel);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra("sms_body", content);
		context.startActivity(mIntent);

	}

	public static void sendsysSms(Context context,String tel, String content) {

		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, 0);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
				deliverIntent, 0);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));

		// divideMessage splits long content into parts that each fit one SMS. Every part is sent
		// with the same sent and delivery PendingIntents.
		List<String> divideContents = smsManager.divideMessage(content);
		for (String text : divideContents) {
			smsManager.sendTextMessage(tel, null, text, sentPI,deliverPI);
		}

	}
	
	public static void dialTel(Context context,String tel){
		 // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		 Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel)); 
		 context.startActivity(intent);
	}
    
	public static void hideSoftInput(Activity mActivity ){
		if(mActivity != null){
			// The keyboard is hidden only when there is a focused view with a window token. A null
			// activity or no focus does nothing.
			if(mActivity.getCurrentFocus() != null&& mActivity.getCurrentFocus().getWindowToken() != null){
				 InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	public static void showSoftInput(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it shows the keyboard when hidden and hides
		// it when shown. The view only supplies the context.
		if(imm.isActive()){
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
	public static void setWindowAttributes(Activity mActivity ) {
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay(); 
        android.view.WindowManager.LayoutParams p = mActivity. getWindow().getAttributes();  // 获取对话框当前的参数值
        // On a 1080×1920 display the window becomes 864 wide by 1248 high.
        p.height = (int) (d.getHeight()*0.65);   // 高度设置为屏幕的0.65
        p.width = (int) (d.getWidth()*0.8);    // 宽度设置为屏幕的0.8
        p.alpha = 1.0f;      // 设置本身透明度
        p.dimAmount = 0.6f;      // 设置黑暗度
        mActivity.getWindow().setAttributes(p);     //设置生效
   } 
	
	/**
	 * 判断SD卡是否存在
	 */
	public static boolean existSDCard() {
		// Returns true only for the fully mounted state, so a read-only mount counts as no card.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	  public void setUpNotification(Context mContext){
		// The manager and notification are kept in instance fields for updateNotificationProgress
		// to use. They are shown under NOTIFY_ID with the custom download layout.
		mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
	    int icon = R.drawable.logo;
	    CharSequence tickerText = "开始下载";
	    long when = System.currentTimeMillis();
	    mNotification=new Notification(icon,tickerText,when);
	    mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
	    RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
	    contentView.setTextViewText(R.id.name, "正在下载整本...");
	    mNotification.contentView=contentView;
	    mNotificationManager.notify(NOTIFY_ID, mNotification);

	}

	/**
	 * setUpNotification and updateNotificationProgress both post under this id, so each update
	 * replaces the same notification instead of adding a new one.
	 */
	private static final int NOTIFY_ID=-1;
	Notification mNotification;
	private NotificationManager mNotificationManager;

	public void updateNotificationProgress(Context mContext, int compeleteSize, int fileSize) {
		// Multiplying with 100L keeps the product in long range. For example, 30,000,000 × 100
		// would overflow int. 512 of 2048 gives 25. fileSize must be above zero, or the division
		// throws.
		int rate = (int) (compeleteSize * 100L / fileSize);

		if (rate < 100) {
			RemoteViews contentview = mNotification.contentView;
			contentview.setTextViewText(R.id.tv_progress, rate + "%");
			contentview.setProgressBar(R.id.progressbar, 100, rate, false);
		} else {
			// At 100% the ongoing flag is cleared and the custom view removed, so the notification
			// can be dismissed normally.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView = null;
		}

		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	public HashMap<String, String> getParms(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Unlike getUrlHashMap, this splits at the last '?', stores the base under "url", keeps
		// empty or missing values as "", and for a value containing '=' keeps only the text up to
		// the next '='. For example, "p?a=1&b" gives {url=p, a=1, b=""}. A parameter named url
		// overwrites the base, and the last duplicate wins.
		if (url.lastIndexOf("?") != -1) {
			map.put("url", url.substring(0, url.lastIndexOf("?")));
			String[] arr = url.substring(url.lastIndexOf("?") + 1, url.length())
					.split("&");

			for (String s : arr) {
				String[] keyValue = s.split("=");
				map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		} else {
			map.put("url", url);
		}
		return map;

	}
	
	public void copyBigDataToSD(String strOutFileName,Context _context , String assetFilename) throws IOException 
    { 
        InputStream myInput; 
        // The output file is created before the asset is opened. Exceptions reach the caller.
        OutputStream myOutput = new FileOutputStream(strOutFileName); 
        myInput = _context.getAssets().open(assetFilename);
        byte[] buffer = new byte[1024]; 
        int length = myInput.read(buffer); 
        // The copy uses 1 KB chunks until read returns -1 at the end of the asset.
        while(length > 0) 
        { 
        myOutput.write(buffer, 0, length); 
        length = myInput.read(buffer); 
        } 
        myOutput.flush(); 
        myInput.close(); 
        myOutput.close(); 
	 }
    
    /**
	 * 删除本地阅读记录
	 * 
	 * @param context
	 *            Activity
	 * @param bookId
	 *            String 书的ID
	 */
	public void delReadRecord(Context context , String bookId) {
		// The record is looked up by book id, and nothing happens when none exists. A failed
		// delete is only logged.
		DaoColumn readRecordDaoColumn = new DaoColumn(context, ReaderRecord.class);
		ReaderRecord readerRecordQuery = readRecordDaoColumn.queryReaderRecord(bookId);
		if(readerRecordQuery!=null){
			try {
				readRecordDaoColumn.delete(readerRecordQuery);
			} catch (Exception e) {
				LogUtil.e("CommonUtil","删除阅读记录" + bookId + " fail");
			}
		}
	}
	
	

	public int getVersionCode(Context context){   
        // Returns 0 if the package lookup fails.
        int versionCode =0;   
        try {   
           PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
            versionCode  =pi.versionCode;   
        } catch (PackageManager.NameNotFoundException e)   
        {   
            e.printStackTrace();   
        }   
       return versionCode;   
    }



	/**
	 * loadPhoto sets these fields, and startDownPhoto copies them into final locals before its
	 * thread starts, so a later loadPhoto call cannot change which file or view a running download
	 * uses.
	 */
	String photoName = ""; 
	ImageView mleft_icon;
	public void loadPhoto(Context mContext,ImageView left_icon,String commentId) {
		mleft_icon = left_icon;
		// The rounded logo is shown at once as a placeholder. An empty commentId leaves only the
		// placeholder.
		Bitmap bitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.logo);
		left_icon.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(
				bitmap, 2)));
		File photoFile ;
		if ( !TextUtils.isEmpty(commentId)) {
			// The cache name is the lowercase MD5 of the formatted photo URL, stored as a jpg
			// under FILE_ROOT/portrait. A non-empty cached file is shown, an empty one keeps the
			// placeholder, and a missing one is downloaded.
			photoName = Md5Util.getMD5Str(String.format(
					HttpRequestUrl.PHOTO_URL_NEW, commentId)).toLowerCase();
			photoFile = new File(StorageUtils.FILE_ROOT+"/portrait/"+photoName+".jpg");
			if(photoFile.exists()){
				if(new File(StorageUtils.FILE_ROOT+"/portrait/"+photoName+".jpg").length()>0){
					left_icon.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT+"/portrait/"+photoName+".jpg"), 2)));
				}else{
					left_icon.setBackgroundDrawable(new BitmapDrawable(toRoundCorner(
							bitmap, 2)));
				}
			}else{
				startDownPhoto(String.format(
						HttpRequestUrl.PHOTO_URL_NEW, commentId));
			}
		}
	}
	
	private void startDownPhoto(final String coverUrl) {
		final String downName = photoName;
		final ImageView downView = mleft_icon;
		// Handler() binds to the calling thread's Looper, so loadPhoto must run on a Looper thread
		// such as the main thread. Message 1 then updates the view on that thread after the
		// download is saved.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					downView.setBackgroundDrawable(new BitmapDrawable(toRoundCorner( BitmapFactory.decodeFile(StorageUtils.FILE_ROOT+"/portrait/"+downName+".jpg"), 2)));
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		new Thread() {
			public void run() {
				try {
					try {
						LogUtil.e("startDownPhoto", "startDownPhoto:" +coverUrl);
						URL url = new URL(coverUrl) ;
						InputStream is = url.openStream() ;
						Bitmap bitmap = BitmapFactory.decodeStream(is) ;
						// If the stream cannot be decoded into a bitmap, nothing is written and
						// the view keeps its placeholder.
						if (bitmap == null) {
							is.close();
							return;
						}
						/*******创建文件夹******/
						File dirFile = new File(StorageUtils.FILE_ROOT+"/portrait/") ;
						if(!dirFile.exists()){
							dirFile.mkdir();
						}
						File myCaptureFile = new File(StorageUtils.FILE_ROOT+"/portrait/"+downName+".jpg");
						if(myCaptureFile.exists()){
							myCaptureFile.deleteOnExit();
						}else{
							myCaptureFile.createNewFile();
						}
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						// The image is re-encoded as JPEG at quality 80, whatever format was
						// downloaded.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos) ;
						bos.flush();  
						bos.close(); 
						is.close() ;
                        handler.sendEmptyMessage(1);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 显示加载dialog
	 * 
	 * @param message
	 * @param activity
	 */
	public void showLoadingDialog(String message, Activity activity,
			final OnLoadingInterface mOnLoadingInterface) {

		// The dialog is cancelable by default.
		showLoadingDialog(message,activity,mOnLoadingInterface,true);
	}

	/**
	 * 显示加载dialog
	 * 
	 * @param message
	 * @param activity
	 */
	public void showLoadingDialog(String message, Activity activity,
			final OnLoadingInterface mOnLoadingInterface, boolean isCancel) {

		// Dismissing the previous dialog here runs that dialog's own dismiss listener, so the
		// earlier caller's onDismiss still fires.
		if (null != pdLoadingDialog && pdLoadingDialog.isShowing()) {
			pdLoadingDialog.dismiss();
		}
		// When the activity is embedded in a parent, the parent is used so the dialog attaches to
		// the top-level window.
		if (activity.getParent() != null) {
			activity = activity.getParent();
		}
		pdLoadingDialog = new Dialog(activity, R.style.loadingDialog);
		View contentView = activity.getLayoutInflater().inflate(
				R.layout.view_tips_loading, null);
		TextView tips_loading_msg = (TextView) contentView
				.findViewById(R.id.tips_loading_msg);
		tips_loading_msg.setText(message);
		pdLoadingDialog.setCancelable(isCancel);
		pdLoadingDialog.setContentView(contentView);
		// A touch outside never closes the dialog; only the back key can, and only when isCancel
		// is true.
		pdLoadingDialog.setCanceledOnTouchOutside(false);
		pdLoadingDialog.show();

		pdLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mOnLoadingInterface != null) {
					mOnLoadingInterface.onDismiss();
				}
			}
		});
		// Cancelling runs onCancle and then, because cancel also dismisses, onDismiss, so callers
		// get both callbacks in that order.
		pdLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (mOnLoadingInterface != null) {
					mOnLoadingInterface.onCancle();
				}
			}

		});
	}

	public void dismissLoadingDialog() {
		// Only this instance's loading dialog is closed, so it must be the same object that showed
		// it (normally getInstance()).
		if (null != pdLoadingDialog && pdLoadingDialog.isShowing()) {
			pdLoadingDialog.dismiss();
		}
	}

	public void setCrashUserInfo(Context _context) {
		final String userId = StorageUtils.getUserLoginInfo(_context,
				"user_id");
		final String nickeName = StorageUtils.getUserLoginInfo(_context,
				"nickname");
		final String userName = StorageUtils.getUserLoginInfo(_context,
				"user_name");

		String channel = CommonUtil.getInstance().getChannel(_context);
		String verName = CommonUtil.getInstance().getVersionNameInfo();

		// When the channel is longer than 4 characters, its last 4 are appended to the version
		// name. For example, "2.1.0" with channel "A12345" gives "2.1.0_2345".
		if(!TextUtils.isEmpty(channel)&&channel.length()>4){
			channel = channel.substring(channel.length() - 4,channel.length());
			verName = CommonUtil.getInstance().getVersionNameInfo() +"_"+ channel ;
		}
		Crashlytics.setString("userid", userId);
		Crashlytics.setString("nickeName", nickeName);
		Crashlytics.setString("userName", userName);
		Crashlytics.setString("verName", verName);
		Crashlytics.setUserIdentifier(userId);
	}

	public String getVersionInfo() {
		// Returns the version code as text, or "-1" if the package lookup fails.
		String versionName = "-1";
		int versionCode = -1;
		try {
			PackageInfo pi = PocketreadingApplication.mApp.getPackageManager().getPackageInfo(
					PocketreadingApplication.mApp.getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = String.valueOf(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	public String getVersionNameInfo() {
		String versionName = "";
		try {
			PackageInfo pi = PocketreadingApplication.mApp.getPackageManager().getPackageInfo(
					PocketreadingApplication.mApp.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null". An empty string is
			// returned only when the lookup fails.
			versionName = String.valueOf(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	public String getAppType(){
		// Type "2" needs both the base package and the matching app name. Any other package, or
		// the base package with a different name, gives the default "5".
		String appType = "5";
		String appName = PocketreadingApplication.mApp.getResources().getString(R.string.app_name);
		String packageName =  PocketreadingApplication.mApp.getPackageName();
		if (packageName.equals("com.renroro.app.book") && appName.equals("口袋书屋")) {
			//口袋书屋
			appType = "2";
		} else if (packageName.equals("com.renroro.app.book.xyd")) {
			appType = "1";
		} else if (packageName.equals("com.renroro.app.book.zhulang")) {
			//逐浪
			appType = "3";
		} else if (packageName.equals("com.renroro.app.book.fengniao")) {
			//蜂鸟
			appType = "4";
		}
		return appType;
	}
	
	public String getWeichatKey() {
		// getAppType only returns "1" to "5", so one of these key names is always chosen.
		String key = "";
		String appType = getAppType();
		if ("1".equals(appType)) {
			key = "WEIXIN_APP_ID_1";
		} else if ("2".equals(appType)) {
			key = "WEIXIN_APP_ID_2";
		} else if ("3".equals(appType)) {
			key = "WEIXIN_APP_ID_3";
		} else if ("4".equals(appType)) {
			key = "WEIXIN_APP_ID_4";
		} else if ("5".equals(appType)) {
			key = "WEIXIN_APP_ID_5";
		}
		return key;
	}

	public String getBookIds(List<String> list){
		 // Joins the ids with commas, with no trailing comma. An empty list gives an empty string.
		 StringBuffer bookIds = new StringBuffer();
		 for(int i=0;i<list.size();i++){
			 bookIds.append(list.get(i));
			 if(i!=list.size()-1){
				 bookIds.append(",");
			 }
		 }
		 return bookIds.toString();
	}

	//判断文件的最后修改时间，修改后超过12小时返回true，否则返回false
	public boolean getLastModifyTime(String filePath) {
		// A missing file has lastModified 0, so the age equals the current time and the method
		// returns true.
		File file = new File(filePath);
		Long time = file.lastModified();
		Long currentTime  = System.currentTimeMillis();
		if((currentTime - time) >intervalModifyMillis){
			 //超过12小时
			return true;
		}else{
			return false;
		}
	}

	public void go2BookShelf(){
		// Both references are static fields of other screens and may be null before those screens
		// exist. The open menu is closed first, then the pager moves to page 0.
		if(HomeFramentActivity.sm!=null&&HomeFramentActivity.sm.isMenuShowing()){
			HomeFramentActivity.sm.toggle();
		}
		if(ContentFragment.mPager!=null){
			ContentFragment.mPager.setCurrentItem(0);
		}
	}
}

/*
 * Probes which device features this app can use and gathers the results into an AppPermissionInfo.
 * Most checks first call hasPermission to confirm the permission is both declared by the app and
 * granted, then try the feature itself, such as querying a content provider, reading the device ID
 * or asking whether GPS is on. Exceptions are printed and treated as false, so any failure is
 * reported as not available.
 */
package com.calrovia.ble.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calrovia.ble.bean.AppPermissionInfo;
import com.calrovia.ble.message.NotificationService;

import java.util.List;

public class PermissionChecker {
	/**
	 * Content URI queried by canReadSms.
	 */
	private static Uri smsUri = Uri.parse("content://sms/");

	/**
	 * Each check runs on its own, so one false result does not skip the others.
	 */
	public static AppPermissionInfo getPermissionInfo(Context context)
	{
		AppPermissionInfo p=new AppPermissionInfo();
		
		//通知侦听器服务是否在工作中
		boolean notifyServiceWorking=isServiceRunning(context,NotificationService.class.getName());
		p.setNotifyServiceWorking(notifyServiceWorking);
		
		boolean enableReceiveNotify=isNotificationListenerEnabled(context);
		p.setEnableReceiveNotify(enableReceiveNotify);
		
		boolean enableReadContacts=canReadContacts(context);
		p.setEnableReadContacts(enableReadContacts);
		
		boolean enableReadPhoneState=canReadPhoneState(context);
		p.setEnableReadPhoneState(enableReadPhoneState);

		boolean enableReadSms = canReadSms(context);
		p.setEnableReadSms(enableReadSms);
		
		boolean gpsEnabled=isGpsEnabled(context);
		p.setEnableGps(gpsEnabled);
		
		return p;
	}
	/**
	 * 判断應用服務是否在工作
	 * */
	public static boolean isServiceRunning(Context mContext,String className) {
		if(mContext==null)return false;
		if(className==null)return false;
		boolean isRunning = false;

		try
		{
			ActivityManager activityManager = (ActivityManager)
					mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList
					= activityManager.getRunningServices(Integer.MAX_VALUE);


			if (serviceList == null)
				return false;

			if (serviceList.size() <= 0)
				return false;

			for (int i = 0; i < serviceList.size(); i++)
			{

				if (serviceList.get(i).service.getClassName().toString().equals(className))
				{
					isRunning = true;
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return isRunning;
	}

	/**
	 * Returns false for null, empty or only '0' characters: "0000" counts 4 zeros, equal to its
	 * length 4, so false, while "0012" counts 2 of 4, so true.
	 */
	private static boolean hasNonZeroChar(String content)
	{
		if(content==null)return false;
		if(content.length()==0)return false;
		char[] chars=content.toCharArray();	
		int zeroNumber=0;
		for(char c:chars)
		{
			if(c=='0')zeroNumber+=1;
		}			
		return zeroNumber!=chars.length;
	}
	public static boolean isGpsEnabled(Context context)
	{
		try
		{
			// Without fine location declared and granted, GPS is reported off even if the provider
			// is on.
			if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION"))
			{
				return false;
			}

			LocationManager m=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			boolean gpsEnabled=m.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(gpsEnabled)
				return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		return false;
	}

	/**
	 * The permission must appear in the app's requestedPermissions, matched ignoring case, and
	 * PackageManager.checkPermission must report it granted; declared but denied gives false, and
	 * a failed package lookup is caught and gives false.
	 */
	private static boolean hasPermission(Context mContext, String permissionname)
	{
		if(mContext==null)
		{
			return false;
		}
		if(mContext.getPackageManager()==null)
		{
			return false;
		}
		if(mContext.getPackageName()==null)
		{
			return false;
		}
		if(permissionname==null)
		{
			return false;
		}
		boolean exists=false;
		PackageManager pm=mContext.getPackageManager();
		try 
		{
			PackageInfo pi=pm.getPackageInfo(mContext.getPackageName(),PackageManager.GET_PERMISSIONS);
			String[] permissions=pi.requestedPermissions;
			if(permissions==null||permissions.length==0)
			{
				return exists;
			}
			for(String p:permissions)
			{
				if(permissionname.equalsIgnoreCase(p))
				{
					if (pm.checkPermission(p, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) 
					{
						exists=true;
						break;
					}
				}
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return exists;
		
	}
	public static boolean canReadSms(Context context)
	{
		try
		{
			// Both read and receive SMS permissions are required before the provider is queried.
			if(!hasPermission(context,Manifest.permission.READ_SMS))
				return false;
			if(!hasPermission(context,Manifest.permission.RECEIVE_SMS))
				return false;
			
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return false;
			
			// Sorted newest first, but only the row count is used, so an empty SMS store reads as
			// no access even with the permissions granted.
			Cursor cursor = resolver.query(smsUri, new String[] { 
					BaseColumns._ID, 
					Sms.ADDRESS,  
					Sms.Inbox.PERSON, 
					Sms.Inbox.BODY, 
					Sms.Inbox.DATE,
					Sms.Inbox.TYPE}, null, null, "date desc");
			
			if (cursor == null) {
				return false;
			}
			if(cursor.getCount()>0)
			{
				cursor.close();
				return true;	
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean canReadPhoneState(Context context)
	{
		try
		{
			if(!hasPermission(context,Manifest.permission.READ_PHONE_STATE))
				return false;
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null, empty or all-'0' device ID counts as unreadable through hasNonZeroChar.
			String imei=mTelephonyMgr.getDeviceId();

			return hasNonZeroChar(imei);
		}
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    return false;
	}
	public static boolean canReadContacts(Context context)
	{
		try
		{
			boolean permissionExists=hasPermission(context,Manifest.permission.READ_CONTACTS);
			if(!permissionExists)
			{
				return false;
			}
			
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return false;
			
			// As with SMS, a granted permission with no contacts stored still gives false.
			Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, 
			        new String[] {ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME}, 
					null, null, null);
			if (cursor == null)
				return false;
			
			if(cursor.getCount()>0)
			{
				cursor.close();
				return true;	
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	public static boolean isNotificationListenerEnabled(Context context)
	{
		if(context==null)
		{
			 return false;
		}
		ContentResolver resolver = context.getContentResolver();
		String pkgName=context.getPackageName();
		if (resolver == null||pkgName==null)
			return false;
		try
		{
			if(pkgName.length()==0)
				return false;
			// The app counts as an enabled listener when this secure setting's text contains its
			// package name; an empty or missing setting gives false.
			String enabledNotificationListeners = Settings.Secure.getString(resolver, "enabled_notification_listeners");
			if(!TextUtils.isEmpty(enabledNotificationListeners) && enabledNotificationListeners.contains(pkgName)) 
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	 
}

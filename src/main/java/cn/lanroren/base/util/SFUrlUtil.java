/*
 * Builds guid-tagged page URLs under Constant.WEB_ROOT, downloads a URL's body as text, and splits
 * a URL into a map of its base path, numeric last segment and query parameters.
 */
package cn.lanroren.base.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class SFUrlUtil {
	
	/**
	 * Input containing "url" anywhere becomes the query of /MT/login.aspx; otherwise "a.aspx;id=3"
	 * gives path "a.aspx" and query "id=3", and text after a second ';' is dropped.
	 */
	public static String DisposeURLParam(String params, String guid){
		String[] p;
		String url = "";
		if(params.contains("url")){
			url = SFUrlUtil.buildUrl("/MT/login.aspx", params, guid);
		}else{
			p=params.split(";");
			if(p.length>1){
				url = SFUrlUtil.buildUrl(p[0], p[1], guid);
			}else{
				url = SFUrlUtil.buildUrl(params, "", guid);
			}
		}
		return url;
	}
	
	/**
	 * Path "x.aspx", params "id=3" and uuid "g" give WEB_ROOT + "x.aspx?guid=g&id=3"; empty params
	 * leave only "?guid=g".
	 */
	private static String buildUrl(String surl, String params,String uuid){
		String p = "";
		if(TextUtils.isEmpty(params)){
			p = "guid="+uuid;
		}else{
			p = "guid="+uuid+"&"+params;
		}
		return Constant.WEB_ROOT+surl+"?"+p;
	}
	
	/**
	 * Any IOException, including the one getInputStream raises for an error status, is printed and
	 * yields null; the body is decoded with the platform default charset.
	 */
	public static String getJsonDataFromURL(String str) {  
		  HttpURLConnection conn = null;
		  InputStream in = null;
		  try {  
			  URL url = new URL(str);  
			  conn = (HttpURLConnection) url.openConnection();
			  in = conn.getInputStream();  
			  ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
			  byte[] buffer = new byte[1024];  
			  int len = -1;  
			  while ((len = in.read(buffer)) != -1) {  
				  outStream.write(buffer, 0, len);  
			  }  
			  outStream.close();  
			  in.close();  
			  byte[] data = outStream.toByteArray();  
			  String jsonData = new String(data);  
			  return jsonData;  
			} catch (IOException e) {  
			  e.printStackTrace();  
			 } finally {
			  if (in != null) {
				  try {
					  in.close();
				  } catch (IOException e) {
				  }
			  }
			  if (conn != null) {
				  conn.disconnect();
			  }
			 }
		  return null;  
	 }  

	public static HashMap<String, String> parseString(String str){ 
			if(TextUtils.isEmpty(str.trim())) return null;
			String[] s = str.trim().split("[?&]");
			if(s.length>0){
				HashMap<String,String> hm = new HashMap<String,String>();
				int index = s[0].lastIndexOf("/");
				String surl = s[0].substring(0,Math.max(index, 0));
				hm.put("URL", surl);
				String sifid = s[0].substring(index + 1, s[0].length());
				if(SFCheckUtil.isNumberic(sifid)){
					hm.put("IFID", sifid);
				}
				for(int i=1;i<s.length;i++){
					String[] kv = s[i].split("=");
					hm.put(kv[0],kv.length > 1 ? kv[1] : "");
				}
				return hm;
			}else{
				return null;
			}
	 }
 }

/*
 * Holds endpoint base URLs and helpers that turn parameter maps into query strings and MD5
 * signatures. makeQueryString sorts the keys and URL-encodes the values, while serializeTreeMap
 * relies on TreeMap order and leaves values as they are. makeSign appends &key= and the app secret
 * to a query string and hashes the result through md5, which formats the digest as lowercase hex
 * through hex.
 */
package com.renreno.yingpay;

import com.renreno.yingsdk.util.LogUtil;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class PayBase {
	protected String LOG_TAG = "TAG";
	public static String Base_URL = "https://pay-service.example/";
	protected String m_yingSvrUrl = Base_URL+"requestPay/";
	protected String H5_Pay_URL = Base_URL+"h5pay/";
	protected String OverSea_H5_Pay_URL = "http://203.0.113.24/payment/checkout/sdk";
	/**
	 * 利用给定的参数生成查询字符串 <br>
	 * <table border="1" cellspacing="0">
	 * <tbody><tr>
	 * <th>步骤</th>
	 * <th>操作</th>
	 * </tr>
	 * <tr>
	 * <td>1</td>
	 * <td>按照参数的ascii码排序(字典序)</td>
	 * </tr>
	 * <tr>
	 * <td>2</td>
	 * <td>url编码;参数与值用&amp;(and)间隔</td>
	 * </tr>
	 * </tbody></table>
	 */
	public String makeQueryString(HashMap<String,String> params){
		// Keys are sorted in natural String order, so the entries b=2 and a=1 give a=1&b=2.
		Object[] key_arr = params.keySet().toArray();
		Arrays.sort(key_arr);
		String res = "";
		try {
			for(Object key : key_arr){
				String value = params.get(key);
				// The first pair gets no leading &, because res is still the empty literal until
				// that pair is appended.
				if(res != ""){
					res += "&";
				}
				
				res += key+"="+URLEncoder.encode(value, "utf-8");
			}
			
		} catch (Exception e) {
			// An encoding failure or a null value stops the loop, and the pairs built so far are
			// returned.
			e.printStackTrace();
		}
		
		return res;
	}
	public String makeSign(String queryStr,String appSecret){
		// For example, the query a=1 with the secret s hashes the text a=1&key=s.
		return md5(queryStr+"&key="+appSecret, "MD5");
	}
	
	protected String md5(String txt, String algorithName){
		String s = null;
		// Null or blank text returns null instead of a hash; a blank algorithm name falls back to
		// MD5, and an unknown name is logged and also yields null.
		if(txt == null || txt.trim().length() == 0)
			return s;
		if(algorithName == null || algorithName.trim().length() == 0){
			algorithName = "MD5";
		}
		try { 
			MessageDigest m = MessageDigest.getInstance(algorithName); 
			m.reset(); 
			m.update(txt.getBytes(Charset.forName("UTF-8")));
			byte[] bts = m.digest();
			s = hex(bts);
		} catch (Exception e) {
			
			LogUtil.e("encrypt error.", e.toString());
		}
		return s;
	} 
	
	private String hex(byte[] bts) { 
		StringBuilder sb = new StringBuilder(); 
		for (int i = 0; i < bts.length; i++) { 
			// OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps the leading zero:
			// byte 0x0a becomes 10a, then 0a.
			sb.append(Integer.toHexString(bts[i] & 0xFF | 0x100).substring(1, 3));
		} 
		return sb.toString(); 
	}
	
	public String serializeTreeMap(TreeMap<String, String> treeMap) {
        StringBuffer sb = new StringBuffer();
        Iterator<String> itero = treeMap.keySet().iterator();
        while (itero.hasNext()) {
            String key = itero.next();
            String value = treeMap.get(key);
            // A null value is written as the text null.
            sb.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing &; an empty map leaves an empty buffer, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

}

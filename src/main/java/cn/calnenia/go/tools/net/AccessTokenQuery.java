/*
 * Request parameters that append the one token shared by every instance, set statically,
 * URL-encoded as accessToken after the base query.
 */
package cn.calnenia.go.tools.net;

import com.d.a.net.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccessTokenQuery extends HttpClient.RequestParams {
	private static String accessToken;
	
	public static void setAccessToken(String token) {
		accessToken = token;
	}

	@Override
	public String toString() {
		String query=super.toString();
		if(accessToken!=null){
			try {
				query+="&accessToken="+URLEncoder.encode(accessToken,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return query;
	}
}

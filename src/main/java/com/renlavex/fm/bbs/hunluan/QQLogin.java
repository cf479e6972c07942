/*
 * Plain holder of nine public string fields describing a login result, with no methods.
 */
package com.renlavex.fm.bbs.hunluan;

public class QQLogin {
	
	public String appid;
	public String openid;
	public String access_token;
	public String expires_in;
	public String pf;
	public String email;
	public String pay_token;
	public String result;
	public String pfkey;
	
	
}

/*
 * Holds the app's global settings and shared state as mutable static fields. The service URLs and
 * the SMS account are read from system properties once, when the class first loads. channel_id,
 * HostID and host_myshouchang are written at run time by the screens that use them.
 */
package com.cn.alritor;

public class Constant {
	/** Backend and image service, http://host:port (setting alritor.server). */
	public static String server = System.getProperty("alritor.server", "http://203.0.113.10:8080");
	/** Geocoder, http://host[:port] (setting alritor.geocode). */
	public static String geocode = System.getProperty("alritor.geocode", "http://maps.google.cn");
	/** Site whose HTTP Date header gives the clock (setting alritor.clock). */
	public static String clock = System.getProperty("alritor.clock", "http://www.baidu.com");
	/** SMS gateway URL (setting alritor.sms). */
	public static String sms = System.getProperty("alritor.sms", "http://203.0.113.10:8080/sms");
	/** SMS gateway account (settings alritor.sms.name, alritor.sms.pwd). */
	public static String dxwwangxc = System.getProperty("alritor.sms.name", "");
	public static String yanzhengpwd = System.getProperty("alritor.sms.pwd", "");
	/** The device's push channel id, set once per install by DemoApplication. */
	public static String channel_id = "";
	public static String usernameinfo = "";
	public static String issuetimes = "";
	/** Tab MainActivity shows: 0 tickets, 3 "me". */
	public static int HostID = 0;
	/** Tab of DrawerIssueActivity. */
	public static int host_myshouchang = 0;
}

/*
 * Public mutable statics: local and server versions, download folder and URL, update notice text.
 */
package com.dorralin.config;

public class Global {
	public static float localVersion = 0.1f;
	public static float serverVersion = 0.1f;
	public static String downloadDir = "Download";
	public static String downloadUrl = "";
	public static String info = "发现新版本,建议立即更新使用.";
}

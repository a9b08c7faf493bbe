/*
 * Reports whether the device looks rooted or allows mock locations, and builds an HTML-formatted
 * dump of build properties. isRooted combines five independent checks with a short-circuit OR, so
 * the tag and file probes run before the check that starts a process. The mock-location methods
 * read one secure setting and write debug lines through the shared Logger. No state is held
 * between calls; every method is static and may be called in any order.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import logging.Logger;

public class DeviceSecurity {

	/**
	 * Returns true only when the build tags contain "test-keys"; a null TAGS value gives false
	 * rather than throwing.
	 */
	public static boolean isTestBuild() {
	    String tags = Build.TAGS;
	    if(tags != null && tags.contains("test-keys"))
	    	return true;
	    else
	    	return false;
	}

	public static boolean hasSuperuserApk()
	{
	    // Probes this single fixed location only, so an APK installed under any other path is not
	    // detected here.
	    File file = new File("/system/app/Superuser.apk"); 
	    if(file.exists())
	    	return true;
	    else
	    	return false;
	}
	
	public static boolean hasSuBinary()
	{
		//Native Check - Common Locations
		String[] paths = {
				"/sbin/su",
				"/system/bin/su",
				"/system/xbin/su",
				"/data/local/xbin/su",
				"/data/local/bin/su",
				"/system/sd/xbin/su",
				"/system/bin/failsafe/su",
				"/data/local/su"};
		// The loop stops at the first path that exists, so a hit at "/sbin/su" skips the other
		// seven lookups; exists() only probes the path and never runs the binary.
		for(String path : paths)
		{
		 	if(new File(path).exists()) return true;
		}
		return false;
	}
	
	public static boolean canRunSuCommand()
	{
		Process process = null;
		try {
			// Asks the which binary at this fixed path to locate su. If that binary is absent,
			// exec throws and the catch below reports false.
			process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Only the first output line is read: any line means which found su, and null means it
			// printed nothing.
			if(in.readLine() != null) return true;
			else return false;
		} 
		catch (Throwable t)
		{
			// Every failure counts as not rooted, whether it is a missing which binary, an I/O
			// error or anything else thrown.
			return false;
		} 
		finally
        {
            // Runs whether readLine returned, threw or was never reached, so the child process is
            // released on every path.
            if (process!= null) process.destroy();
        }
	}

	/**
	 * Each candidate is made by plain concatenation, so binary must be a bare file name: "su"
	 * gives "/system/xbin/" + "su" and the same eight paths that hasSuBinary checks.
	 */
	public static boolean hasBinaryInPaths(String binary)  {
		String[] paths = {
				"/sbin/",
				"/system/bin/",
				"/system/xbin/",
				"/data/local/xbin/",
				"/data/local/bin/",
				"/system/sd/xbin/",
				"/system/bin/failsafe/",
				"/data/local/"};
		for(String path : paths)
		{
		 	if(new File(path+binary).exists()) return true;
		}
		return false;
	}

	/**
	 * Each property gets a caption line, then its value wrapped in a red font tag and two br tags.
	 * The result is meant for an HTML renderer, not plain text.
	 */
	public static String buildDeviceReport() {
		String sString = "";
		sString += "获取设备基板名称<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.BOARD = "+ Build.BOARD +"</font><br><br>";
		sString += "获取设备引导程序版本号<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.BOOTLOADER = "+ Build.BOOTLOADER +"</font><br><br>";
		sString += "获取设备品牌<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.BRAND = "+ Build.BRAND +"</font><br><br>";
		sString += "获取设备指令集名称（CPU的类型）<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.CPU_ABI = "+ Build.CPU_ABI +"</font><br><br>";
		sString += "获取第二个指令集名称<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.CPU_ABI2 = "+ Build.CPU_ABI2 +"</font><br><br>";
		sString += "获取设备驱动名称<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.DEVICE = "+ Build.DEVICE +"</font><br><br>";
		sString += "获取设备显示的版本包（在系统设置中显示为版本号）和ID一样<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.DISPLAY = "+ Build.DISPLAY +"</font><br><br>";
		sString += "设备的唯一标识。由设备的多个信息拼接合成。<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.FINGERPRINT = "+ Build.FINGERPRINT +"</font><br><br>";
		sString += "设备硬件名称,一般和基板名称一样（BOARD）<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.HARDWARE = "+ Build.HARDWARE +"</font><br><br>";
		sString += "设备主机地址<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.HOST = "+ Build.HOST +"</font><br><br>";
		sString += "设备版本号。<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.ID = "+ Build.ID +"</font><br><br>";
		sString += "获取手机的型号 设备名称。<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.MODEL = "+ Build.MODEL +"</font><br><br>";
		sString += "获取设备制造商<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.MANUFACTURER = "+ Build.MANUFACTURER +"</font><br><br>";
		sString += "整个产品的名称<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.PRODUCT = "+ Build.PRODUCT +"</font><br><br>";
		sString += "无线电固件版本号，通常是不可用的 显示unknown<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.RADIO = "+ Build.RADIO +"</font><br><br>";
		sString += "设备标签。如release-keys 或测试的 test-keys<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.TAGS = "+ Build.TAGS +"</font><br><br>";
		sString += "时间<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.TIME = "+ Build.TIME +"</font><br><br>";
		sString += "设备版本类型  主要为\"user\" 或\"eng\".<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.TYPE = "+ Build.TYPE +"</font><br><br>";
		sString += "设备用户名 基本上都为android-build<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.USER = "+ Build.USER +"</font><br><br>";
		// This field should be initialized via a function call to prevent its value being inlined in the app during compilation because we will later set it to the value based on the app's target SDK.
		sString += "This field should be initialized via a function call to prevent its value being inlined in the app during compilation because we will later set it to the value based on the app's target SDK.<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.SERIAL = "+ Build.SERIAL +"</font><br><br>";
		// SUPPORTED_ABIS exists only from API level 21, so older devices leave this block out of
		// the report.
		if (Build.VERSION.SDK_INT >= 21) {
			String abis = "";
			sString += "An ordered list of ABIs supported by this device. The most preferred ABI is the first\n     * element in the list.<br>";
			for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
				// Each ABI is followed by " , ", so two ABIs give "arm64-v8a , armeabi-v7a , "
				// with a trailing separator.
				abis += Build.SUPPORTED_ABIS[i] + " , ";
			}
			sString += "<font color=\"#ff0000\">android.os.Build.SUPPORTED_ABIS = " + abis + "</font><br><br>";
		}
		sString += "获取系统版本字符串。如4.1.2 或2.2 或2.3等<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.VERSION.RELEASE = "+ Build.VERSION.RELEASE +"</font><br><br>";
		sString += "设备当前的系统开发代号，一般使用REL代替<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.VERSION.CODENAME = "+ Build.VERSION.CODENAME +"</font><br><br>";
		sString += "系统源代码控制值，一个数字或者git hash值<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.VERSION.INCREMENTAL = "+ Build.VERSION.INCREMENTAL +"</font><br><br>";
		sString += "系统的API级别 一般使用下面大的SDK_INT 来查看<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.VERSION.SDK = "+ Build.VERSION.SDK +"</font><br><br>";
		sString += "系统的API级别 数字表示<br>";
		sString += "<font color=\"#ff0000\">android.os.Build.VERSION.SDK_INT = "+ Build.VERSION.SDK_INT +"</font><br><br>";
		try {
			// Reads CPU_ABI2 a second time, through reflection. Any exception, such as the field
			// being absent, is swallowed and this line is left out of the report.
			Field field = Build.class.getDeclaredField("CPU_ABI2");
			sString += "<font color=\"#ff0000\">android.os.Build.class.getDeclaredField(\"CPU_ABI2\") = "+ (String)field.get(null) +"</font><br><br>";
		} catch(Exception e) {};
		return sString;
	}

	public static boolean isRooted()
	{
		// The checks run left to right and stop at the first true one. canRunSuCommand starts a
		// process only when the tag and both file checks are negative, and hasBinaryInPaths runs
		// last.
		return isTestBuild() || hasSuperuserApk() || hasSuBinary() || canRunSuCommand() || hasBinaryInPaths("su");
	}

	public static boolean checkMockLocation(Context ctx) {
        // A debug line is written only when the result is true; the false case returns without
        // logging.
        if (isMockSettingsOn(ctx)) {
            Logger.log(Log.DEBUG, "GetCPUInfoUtil.isMock.isMockSettingsON");
            return true;
        }
		return false;
	}

	/**
	 * Checks whether the mock location setting is on.
	 */
	public static boolean isMockSettingsOn(Context context) {
        // Read as a string so that an unset value comes back as null instead of a default.
        String strLoc = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        Logger.log(Log.DEBUG, "GetCPUInfoUtil.isMockSettingsON.ALLOW_MOCK_LOCATION" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
        // A missing value or "0" counts as off; any other value counts as the mock location setting being on.
        if (strLoc == null || strLoc.equals("0"))
            return false;
        else
            return true;
	}

	/** Whether the developer options are switched on. */
	public static boolean isDeveloperOptionsEnabled() {
		try {
			// Gets the application Context by reflection on ActivityThread.currentApplication, so
			// the caller passes no Context. A null application gives false.
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			// The global setting defaults to 0 when it is unset, so an absent value reads as
			// disabled.
			return app != null && Settings.Global.getInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
		} catch (ReflectiveOperationException e) {
			// Any reflection failure is reported as developer options being off.
			return false;
		}
	}

	public static boolean isMockLocationEnabled(Context context) {
		// Gives the same result as checkMockLocation, including its debug log line when the result
		// is true.
		return checkMockLocation(context);
	}
}

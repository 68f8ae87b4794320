/*
 * Sets up process-wide state once at startup: the installed version name, which stays null if the
 * package lookup fails, and one shared HttpRequester that screens reach through the static fields.
 */
package application;

import android.app.Application;
import android.content.pm.PackageManager;

import util.HttpRequester;

public class SharedPrakingApplication extends Application {
	// 版本号，请求时作为versionNo发送
	public static String Version;
	// 全局的网络请求对象
	public static HttpRequester requeste;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requeste = new HttpRequester();
	}
}

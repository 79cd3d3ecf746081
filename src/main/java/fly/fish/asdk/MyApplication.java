/*
 * Stores the application in a static context during onCreate and reads cpid and gameno from the
 * manifest meta-data into a GameArgs. HttpUtils and JXResUtils reach both through static
 * accessors, so they only work after onCreate has run.
 */
package fly.fish.asdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * @Description: the SDK's application: the app context, and the game's args from the manifest's meta-data
 */
public class MyApplication extends Application {

	public static Context context;
	private GameArgs gameArgs;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			gameArgs = new GameArgs(meta.getString("cpid"), meta.getString("gameno"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static MyApplication getAppContext() {
		// The cast holds only when the manifest names this class as the application.
		return (MyApplication) context;
	}

	public GameArgs getGameArgs() {
		return gameArgs;
	}
}

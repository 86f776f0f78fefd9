/*
 * Sets up app-wide state once when the process starts. onCreate stores the application context in
 * a static field, then initialises shared singletons in order: preferences, the product package
 * name, the AppContext holder, the image loader, injection config, analytics and the keyboard SDK.
 * On Android 8 and later it also creates the notification channels. Static helpers then read
 * display size and colours through that stored context.
 */
package com.sydalor.momentdiary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.zenvovan.keyboard.sdk.InitializeParameter;
import com.zenvovan.keyboard.sdk.KeyboardSDK;

public class App extends MultiDexApplication {
	private FirebaseAnalytics mFirebaseAnalytics;

	public App() {
	}

	/**
	 * Assigned in onCreate. getDefaultDisplay reads this field directly, so calling it before
	 * onCreate throws a NullPointerException; getContext avoids that by falling back to
	 * AppContext.
	 */
	private static Context context;
	/**
	 * Set only after the preference, package-name and AppContext holders have been initialised.
	 */
	protected static boolean onCreateFlag = false;

	public static Display getDefaultDisplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * Allocates a fresh Point on each call and fills it through the overload below.
	 */
	public static Point getDisplaySize() {
		Point size = new Point();
		getDisplaySize(size);
		return size;
	}

	@SuppressWarnings("deprecation")
	public static int getColorById(int id) {
		// Resources.getColor without a theme argument is deprecated on newer APIs, hence the
		// suppression; an unknown id throws Resources.NotFoundException.
		return getContext().getResources().getColor(id);
	}

	public static Context getContext() {
		return context != null ? context : AppContext.getContext();
	}

	@SuppressWarnings("deprecation")
	public static void getDisplaySize(Point size) {
		// From API 13, getSize fills the point in one call; older devices read width and height
		// separately through the deprecated getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			getDefaultDisplay().getSize(size);
		} else {
			Display display = getDefaultDisplay();
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initImageLoader, which builds its configuration from this static field
		// rather than from the instance.
		context = getApplicationContext();
		Preferences.getInstance().initSharedPreferences(context);
		ProductManager.initPackageName(context);
		AppContext.initApplicationContext(context);
		onCreateFlag = true;
		initImageLoader();
		handleUncaughtException();
		Injection.addObjectConfig(ObjectConfig.class);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Symbol and token come from string resources; the completion callback ignores its
		// argument, so initialisation results are not checked here.
		KeyboardSDK.sharedInstance(this).initialize(InitializeParameter.newBuilder()
				.adInfo(getString(R.string.keyboard_sdk_symbol), getString(R.string.keyboard_sdk_token)).build(), sdk -> { });

		// NotificationChannel and the channel APIs exist only from API 26, so older devices skip
		// this call entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setNotificationChannel();
		}
	}

	private void setNotificationChannel() {
		// 알림(Notification)을 관리해주는 관리자 객체를 운영체제(Context)로부터 얻어오기
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Notification 채널 얻어오기 - 앱이 처음 실행된 경우에는 채널이 없는 상태이기 NULL
		NotificationChannel notificationChannel = notificationManager.getNotificationChannel("momentdiary_channel");

		// Registers a low-importance progress channel and a default-importance completion channel;
		// re-creating an existing channel id does not reset settings the user has already changed.
		if (true) {
			// 채널 객체를 생성한다.
			notificationChannel = new NotificationChannel("momentdiary_progress_channel",
														  "momentdiary",
														  NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);


			notificationChannel = new NotificationChannel("momentdiary_complete_channel",
														  "momentdiary_importance",
														  NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Re-reads the older channel and deletes it if it still exists, so upgraded installs no
		// longer show it alongside the two new channels.
		notificationChannel = notificationManager.getNotificationChannel("momentdiary_channel");
		if (notificationChannel!=null) {
			notificationManager.deleteNotificationChannel("momentdiary_channel");
		}
	}

	private static void handleUncaughtException() {
	}

	private static void initImageLoader() {
		// LIFO loads the most recently requested image first, weak references let the garbage
		// collector reclaim cached bitmaps, only one size per image is kept in memory, and disk
		// cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY)
		                                                                               .memoryCache(new WeakMemoryCache())
		                                                                               .denyCacheImageMultipleSizesInMemory()
		                                                                               .discCacheFileNameGenerator(new Md5FileNameGenerator())
		                                                                               .tasksProcessingOrder(QueueProcessingType.LIFO)
		                                                                               .build();
		ImageLoader.getInstance().init(config);
	}

	private static void logAndForwardUncaughtException(Thread.UncaughtExceptionHandler handler, Thread thread, Throwable ex) {
		Log.e(ex);
		handler.uncaughtException(thread, ex);
	}
}

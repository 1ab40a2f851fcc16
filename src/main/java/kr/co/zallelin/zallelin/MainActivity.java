/*
 * Hosts the mobile web app in a stack of WebViews and exposes a JavaScript bridge named android
 * that lets pages on the main site's host use device features. Pages call bridge methods, and each
 * answer goes back by calling a page JavaScript function through postScript on whichever WebView
 * is on top. Pages that open a new window get a new WebView stacked in the container, set up the
 * same way as the first one. Deep links are appended as query parameters to the main URL, whether
 * they arrive at launch, through a new intent or by local broadcast. The activity also runs a
 * camera overlay, file choosers, downloads, social logins, SMS and phone number lookups, location
 * and analytics calls. The uploads, camera and logins keep shared callback fields that later
 * activity results or button clicks complete.
 */
package kr.co.zallelin.zallelin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.braze.Braze;
import com.braze.enums.Gender;
import com.braze.enums.Month;
import com.braze.models.outgoing.BrazeProperties;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.v2.core.AdBrixRm;
import com.kakao.sdk.user.UserApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import kr.co.renlavel.otoplugble.OtoplugBleControl;
import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.crop.CameraPreviewHelper;
import kr.co.zallelin.zallelin.etc.DeviceLocationManager;
import kr.co.zallelin.zallelin.etc.GpsInfo;
import kr.co.zallelin.zallelin.etc.ImageUtil;
import kr.co.zallelin.zallelin.etc.JavaScriptInterface;
import kr.co.zallelin.zallelin.etc.OtoplugBleManager;
import kr.co.zallelin.zallelin.etc.RmLogger;
import kr.co.zallelin.zallelin.etc.ScriptURLManager;
import kr.co.zallelin.zallelin.etc.SharedPreferenceHelper;
import kr.co.zallelin.zallelin.etc.SmsReceiver;
import kr.co.zallelin.zallelin.etc.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Facebook login callback so login results come straight to this activity. Also
 * implements the click listener that handles every camera overlay button in onClick.
 */
public class MainActivity
		extends LocationBaseActivity
		implements FacebookCallback<LoginResult>, View.OnClickListener
{
	/**
	 * Request codes that onActivityResult uses to tell the file picker result and the phone-number
	 * hint picker result apart from the OCR and Facebook results.
	 */
	private static final int		REQUEST_CODE_FILE_PICKER	= 51426;
	private static final int		RESOLVE_HINT							= 1846;

	/**
	 * Set in onCreate, so it holds the instance that most recently ran onCreate. It is null until
	 * the first onCreate runs.
	 */
	private static MainActivity	instance;

	/**
	 * Base64 image that onActivityResult reads on the OCR result code. It is cleared after being
	 * posted, so a stale image is never sent twice.
	 */
	public static String				ocrImageBase64;

	/**
	 * Returns null if called before any instance has run onCreate.
	 */
	public static MainActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// fbLogger is only created here, and fun_track_event_fb uses it.
		if (isZalleLin()) {
			fbLogger = AppEventsLogger.newLogger(this);
		}

		instance = this;

		// 딥링킹 시작
		deepLinkUri = null;
		// Only the launch intent's data URI is kept. loadMainUrl later in this method folds it
		// into the first URL the app loads and then clears it.
		Intent intent = getIntent();

		if (intent != null ) {
			Uri uri = intent.getData();
			if(uri != null){
				deepLinkUri = uri;
			}
		}
		// 딥링킹 끝


		gps.requestLocation();

		// getTopWebView returns the container's last child, so at start the container must hold
		// only WebViews, with this one as the base.
		webView = findViewById(R.id.webView);
		webViewContainer = findViewById(R.id.webViewContainer);
		imgIntro = findViewById(R.id.imgIntro);
		lottieAnimationView = findViewById(R.id.lottieView);

		loadingBar = findViewById(R.id.loading_bar);
		// The loading bar and the close button stay hidden until something needs them. The close
		// button is shown only while a popup WebView is stacked over the base one.
		loadingBar.setVisibility(View.GONE);

		btnWebviewClose = findViewById(R.id.btnWebviewClose);
		btnWebviewClose.setVisibility(View.GONE);
		btnWebviewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeSubWebview();
			}
		});

		// Camera overlay views. The shutter, flash, preview and close buttons all send their
		// clicks to this activity's onClick.
		overlayView = findViewById(R.id.overlayView);
		overlayPreview = findViewById(R.id.overlayPreview);
		imgPreview = findViewById(R.id.imgPreview);
		btnCameraShutter = findViewById(R.id.btnCameraShutter);
		btnCameraShutter.setOnClickListener(this);
		btnCameraFlash = findViewById(R.id.btnCameraFlash);
		btnCameraFlash.setOnClickListener(this);
		findViewById(R.id.btnPreviewCancel).setOnClickListener(this);
		findViewById(R.id.btnPreviewOk).setOnClickListener(this);
		findViewById(R.id.btnCameraClose).setOnClickListener(this);
		findViewById(R.id.btnPreviewCancel).setOnClickListener(this);

		// The bridge and clients have to be installed before loadMainUrl below, so the first page
		// already sees window.android.
		setWebView(webView);

		imgIntro.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The three flag methods near the end return false, true and false, so the final branch
		// runs and the Lottie splash is shown instead of the image.
		if (isCarfreeCar()) {
			int introID = getResources().getIdentifier("intro_ani", "mipmap", getPackageName());
			Glide.with(this).load(introID).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imgIntro);
		}else if(isAdmin()){
			imgIntro.setVisibility(View.GONE);
			lottieAnimationView.setVisibility(View.VISIBLE);
			int introID = getResources().getIdentifier("turucar_admin_splash", "raw", getPackageName());
			lottieAnimationView.setAnimation(introID);
		}else{
			imgIntro.setVisibility(View.GONE);
			lottieAnimationView.setVisibility(View.VISIBLE);
			int introID = getResources().getIdentifier("splash_5", "raw", getPackageName());
			lottieAnimationView.setAnimation(introID);
		}

		// Firebase is initialised before the messaging token is requested from it.
		FirebaseApp.initializeApp(this);

		// The token arrives asynchronously. A failed task stores nothing, so get_regid then
		// returns whatever token was stored before.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}
						else {
							String token = task.getResult();
							Log.d("ZALLELIN", token);
							SharedPreferenceHelper.setFcmKeyString(token);
							if ( isZalleLin()) {
								Braze.getInstance(MainActivity.this).setRegisteredPushToken(token);
							}
						}
					}
				});

		// Reads the advertising id on a background thread. get_regid later reads the stored value.
		if ( isZalleLin()) {
			determineAdvertisingInfo();
		}

		deviceLocationManager = new DeviceLocationManager(this);

		// Because the filter names a data scheme, only broadcasts whose data URI uses that scheme
		// match, and a broadcast with no data URI is not delivered. The receiver is registered on
		// the application's LocalBroadcastManager and unregistered in onDestroy.
		IntentFilter urlLoadFilter = new IntentFilter(REQUEST_LOAD_URL);
		urlLoadFilter.addDataScheme("pelrotro");
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(urlLoadReceiver, urlLoadFilter);

		// Uses and then clears any deep link found in the launch intent above.
		loadMainUrl();

		// Activity result launchers have to be registered before the activity reaches STARTED,
		// which is why this runs inside onCreate.
		registerImageChooser();

		// A null callback means nothing happens after the prompt. The result is not passed on to
		// the page.
		checkPermission(new String[] {
			Manifest.permission.POST_NOTIFICATIONS,
		},
		null
		);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Pairs with the registration in onCreate. Without it the local broadcast manager would
		// keep a reference to this receiver after the activity is gone.
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(urlLoadReceiver);
	}

	/**
	 * Receives in-app requests to reload the main URL with new deep-link parameters. A matching
	 * broadcast without data does nothing.
	 */
	BroadcastReceiver	urlLoadReceiver	= new BroadcastReceiver()
																						{

																							@Override
																							public void onReceive(Context context, Intent intent)
																							{
																								Log.d("zallelin", "onReceive : " + intent.getAction());

																								if (REQUEST_LOAD_URL.equals(intent.getAction())) {
																									// The URI replaces any pending deep link, and
																									// loadMainUrl consumes it at once.
																									deepLinkUri = intent.getData();
																									if(deepLinkUri != null){
																										loadMainUrl();
																									}
																								}
																							}
																						};
	/**
	 * A single handler is reused for every Naver login started from the bridge.
	 */
	private final NaverLoginHandler	naverLoginHandler					= new NaverLoginHandler(this);

	/**
	 * Static and holding only a weak reference, so a pending Naver login does not keep a destroyed
	 * activity alive. If the activity has been collected, the result is dropped.
	 */
	private static class NaverLoginHandler extends OAuthLoginHandler
	{
		private final WeakReference<MainActivity> mActivity;
		NaverLoginHandler(MainActivity activity)
		{
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void run(boolean success)
		{
			MainActivity activity = mActivity.get();

			if( activity != null) {
				activity.onNaverSessionResult(success);
			}
		}
	}

	public void loadMainUrl() {
		String mainUrl = getString(R.string.mainURL);
		if (deepLinkUri != null) {
			// Chooses ? or & depending on whether the main URL already has a query. This keeps the
			// result a valid query string.
			if (mainUrl.contains("?")) {
				mainUrl += "&_host=" + deepLinkUri.getHost() + "&" + deepLinkUri.getQuery();
			}
			else {
				mainUrl += "?_host=" + deepLinkUri.getHost() + "&" + deepLinkUri.getQuery();
			}
		}
		Log.d("ZALLELIN", "mainUrl ==> " + mainUrl);
		// Loads into the top WebView, which may be a popup rather than the base view.
		loadUrl(mainUrl);
		// 딥링크 초기화
		deepLinkUri = null;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Runs when the activity already exists and a new deep link arrives.
		super.onNewIntent(intent);

		// From here on, getIntent() returns this intent instead of the one that first launched the
		// activity.
		setIntent(intent);

		// 지정된 이벤트 - 어드브릭스
		AdBrixRm.deeplinkEvent(this);

		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				// custom scheme 확인
				if ("open".equals(uri.getHost())) {
					Log.d("zallelin", uri.toString());

					String mainUrl = getString(R.string.mainURL);

					if (mainUrl.contains("?")) {
						mainUrl += "&_host=" + uri.getHost() + "&" + uri.getQuery();
					}
					else {
						mainUrl += "?_host=" + uri.getHost() + "&" + uri.getQuery();
					}

					loadUrl(mainUrl);
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Location permission is checked on every start, not only the first. The null callback
		// means no result goes to the page.
		checkPermission(new String[] {
			 Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
		},
		null
		);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// While the camera overlay is showing, back asks for confirmation. The first button closes
		// the camera, and the second only dismisses the dialog.
		if (overlayView.getVisibility() == View.VISIBLE) {
			showAlert("알림", "카메라 촬영을 취소할까요?",
					AlertButton.get("취소", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							closeCamera();
						}
					}),
					AlertButton.get("계속 촬영", null)
			);
		}
		else {
			// Otherwise back navigation is left to the page's fun_Prev function, and the activity
			// never finishes itself here.
			postScript("fun_Prev");
		}
	}

	public void loadUrl(String url) {
		Log.d("LOAD_URL", url);
		// Always targets the topmost WebView, so a URL loaded while a popup is open goes to the
		// popup.
		getTopWebView().loadUrl(url);
	}

	/**
	 * The cast assumes every child of the container is a WebView. With no popups the last child is
	 * the base view.
	 */
	public WebView getTopWebView() {

		return (WebView) webViewContainer.getChildAt(webViewContainer.getChildCount()-1);
	}

	/**
	 * Applies one configuration to the base WebView and to each popup that onCreateWindow creates,
	 * so popups get the same bridge, clients and settings.
	 */
	public void setWebView(WebView webView) {

		// Autofill is switched off for this view on API 26 and later, where the call exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The suffix lets pages tell this app's WebView apart from an ordinary browser by user
		// agent.
		String userAgent = webView.getSettings().getUserAgentString() + "_zallelin_android";
		webView.getSettings().setUserAgentString(userAgent);

		// Each call makes new client objects, so every WebView has its own instances.
		webView.setWebViewClient(new ZalleLinWebClient());
		webView.setWebChromeClient(new ZalleLinChromeClient());

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Form data is neither saved nor kept from earlier sessions.
		webView.getSettings().setSaveFormData(false);
		webView.clearFormData();
		webView.getSettings().setJavaScriptEnabled(true);
		// Together these let window.open reach onCreateWindow, which stacks a popup WebView
		// instead of replacing the current page.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// HTTPS pages may not load HTTP content. Third-party cookies are accepted for this
			// particular view.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// A new bridge object is made for each WebView, so its GPS state, handler and SMS receiver
		// are per view. Bridge methods run on a WebView background thread. Each one first checks
		// that the page is trusted and otherwise returns without any answer to the page.
		webView.addJavascriptInterface(new JavaScriptInterface()
		{

			@JavascriptInterface
			public void canGoBack(){
				if (!isTrustedPage(webView)) return;

				// WebView methods such as canGoBack must run on the UI thread, so the check is
				// posted rather than made on the bridge thread.
				getTopWebView().post(new Runnable() {
					@Override
					public void run() {
						postScript("canGoBack", getTopWebView().canGoBack());
					}
				});
			}

			@JavascriptInterface
			public void checkScheme(String scheme){
				if (!isTrustedPage(webView)) return;
				String schemeUrl = scheme + "://";
				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
				urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);

				List<ResolveInfo> list = getPackageManager().queryIntentActivities(urlIntent,PackageManager.MATCH_DEFAULT_ONLY);

				if(list != null && !list.isEmpty()){
					postScript("checkScheme", true);
				} else {
					postScript("checkScheme", false);
				}
			}


			@JavascriptInterface
			public void checkPackage(String packageName){
				if (!isTrustedPage(webView)) return;
				// A package counts as present only if it has a launch intent. An installed app
				// with no launcher activity answers false.
				Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

				if(intent == null){
					postScript("checkPackage", false);
				}else{
					postScript("checkPackage", true);
				}
			}

			// Created while setWebView runs on the UI thread, so the timeout is posted to the main
			// looper.
			Handler		handler			= new Handler();
			// Makes sure each get_gpsinfo request answers set_gpsinfo at most once. Whichever
			// comes first, the listener or the 2-second timeout, sets the flag, and the other then
			// stays silent.
			boolean		setGps			= false;
			// Runs 2 seconds after a request that had no cached fix. It answers with the last
			// known location if there is one, and no_gpsinfo otherwise.
			Runnable	gpsTimeout	= new Runnable()
														{
															@Override
															public void run()
															{
																setGps = true;
																Location location = gps.lastLocation();
																if (location != null) {
																	postScript("set_gpsinfo", location.getLatitude(), location.getLongitude());
																}
																else {
																	postScript("no_gpsinfo");
																}
															}
														};

			// One-shot listener for get_gpsinfo. Each update cancels the pending timeout, but only
			// the first update after a request is posted. For example, a fix at 800 ms cancels the
			// timeout and posts, and a later fix posts nothing.
			GpsInfo.GpsInfoListener		gpsInfoListener			= new GpsInfo.GpsInfoListener()
																							{
																								@Override
																								public void onLocationUpdate(Location location)
																								{
																									handler.removeCallbacks(gpsTimeout);

																									if (setGps == false) {
																										setGps = true;
																										postScript("set_gpsinfo", location.getLatitude(), location.getLongitude());
																									}
																								}
																							};

			// Continuous listener installed by gpsStart. Every update is posted as set_gpsinfo,
			// with no once-only flag.
			GpsInfo.GpsInfoListener		updateGpsInfoListener	= new GpsInfo.GpsInfoListener()
																							{
																								@Override
																								public void onLocationUpdate(Location location)
																								{
																									postScript("set_gpsinfo", location.getLatitude(), location.getLongitude());
																								}
																							};

			// 오토플러그 이벤트 리스너.
			OtoplugBleManager.OtoplugEventListener	otoplugEventListener					= new OtoplugBleManager.OtoplugEventListener()
																							{

																								@Override
																								public void onActionResult(String action, int resultCode, String resultMessage)
																								{
																									// A null message becomes an empty string, so the
																									// page always gets a string argument.
																									if(resultMessage == null)
																										resultMessage = "";
																									postScript("otoplug_ble_action_result", action, resultCode, resultMessage);
																								}

																								@Override
																								public void onStatusChanged(String parameter)
																								{
																									postScript("otoplug_ble_status_changed", parameter);
																								}

																								@Override
																								public void onStatusResult(String parameter)
																								{
																									postScript("otoplug_ble_status_result", parameter);
																								}
																							};

			@JavascriptInterface
			@Override
			public void get_gpsinfo()
			{
				// Answers with exactly one of no_gpsinfo or set_gpsinfo. The answer comes at once
				// or, with no cached fix, within about 2 seconds.
				if (!isTrustedPage(webView)) return;
				RmLogger.d("script", "get_gpsinfo");

				gps.setGpsInfoListener(gpsInfoListener);
				LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Flag read from shared preferences under GPS_SWITCH_KEY. It is compared by
				// unboxing below.
				Boolean isFirst = saveTool.getData(GPS_SWITCH_KEY);

				// The location is refused only when both fine and coarse location are denied.
				// Either one granted is enough to go on.
				if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
								ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					postScript("no_gpsinfo");
				}
				else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ==false) {
					if (isFirst == true) {
						// 최초실행을 사용자가 설정한 상태로 변경
						saveTool.saveData(GPS_SWITCH_KEY, false);
					}
					postScript("no_gpsinfo");
				}else {
					// Resets the flag before the request, so a fix that arrives later can answer.
					setGps = false;
					Location location = gps.requestLocation();
					if (location != null) {
						setGps = true;
						postScript("set_gpsinfo", location.getLatitude(), location.getLongitude());
					}
					else {
						// With no immediate fix, the timeout is armed. gpsInfoListener cancels it
						// if a fix arrives first.
						handler.postDelayed(gpsTimeout, 2000);
					}
				}
			}

			@JavascriptInterface
			public void gpsStart(int second)
			{
				if (!isTrustedPage(webView)) return;
				// Needs fine or coarse permission. Without either it silently does nothing, and no
				// callback is posted.
				if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
								ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					gps.setGpsInfoListener(updateGpsInfoListener);
					// The argument is passed on as given to requestLocationStart. Updates then
					// stream through updateGpsInfoListener until gpsStop.
					gps.requestLocationStart(second);
				}
			}

			@JavascriptInterface
			public void gpsStop()
			{
				if (!isTrustedPage(webView)) return;
				gps.requestLocationStop();
			}

			@JavascriptInterface
			public void gps_permission()
			{
				if (!isTrustedPage(webView)) return;
				String[] permissions = new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
				};
				// Answers gps_permission with the combined result once the prompt ends.
				checkPermission(permissions, new PermissionAfter()
				{

					@Override
					public void onPermissionCheckEnd(boolean isGranted)
					{
						postScript("gps_permission", isGranted);
					}
				});
			}

			@JavascriptInterface
			@Override
			public void fun_gps_check()
			{
				if (!isTrustedPage(webView)) return;
				LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

				// Reports only whether the GPS provider is on, as Y or N. Permission is not
				// checked.
				Boolean isGpsOn = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

				postScript("fun_gps_check", isGpsOn ? "Y" : "N");
			}

			@JavascriptInterface
			@Override
			public void fun_gps_enable()
			{
				if (!isTrustedPage(webView)) return;
				// Answers fun_gps_status with Y when settings already allow location, E when the
				// resolution dialog cannot be started, and U when the device cannot change
				// settings. Any other status code posts nothing.
				deviceLocationManager.requestGPSSettings(new OnCompleteListener<LocationSettingsResponse>()
				{
					@Override
					public void onComplete(@NonNull Task<LocationSettingsResponse> task)
					{
						try {
							LocationSettingsResponse response =
											task.getResult(ApiException.class);
							postScript("fun_gps_status", "Y");
						} catch (ApiException exception) {
							switch (exception.getStatusCode()) {
								case CommonStatusCodes.RESOLUTION_REQUIRED:
									// Gps 설정을 할 수 있는 상태 (설정창으로 이동)
									try {
										ResolvableApiException resolvable = (ResolvableApiException) exception;
										// Shows the system dialog for turning location on. Its
										// outcome comes back through REQUEST_CHECK_SETTINGS, not
										// through this callback.
										resolvable.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
									} catch (Exception e) {
										postScript("fun_gps_status", "E");
									}
									break;
								case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
									// Device does not have location hardware.
									// Gps 설정을 아예 할 수 없음 (기기를 할 수 없는 단말임)
									postScript("fun_gps_status", "U");
									break;
							}
						}
					}
				});

			}

			@Override
			@JavascriptInterface
			public void fun_web_open()
			{
				if (!isTrustedPage(webView)) return;
				// Fades out the splash over 500 ms and then hides it. The Lottie view is chosen
				// ahead of the intro image. If neither is visible, nothing happens.
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{

						View animateView = null;
						if (lottieAnimationView.getVisibility() == View.VISIBLE) {
							animateView = lottieAnimationView;
						}
						else if (imgIntro.getVisibility() == View.VISIBLE) {
							animateView = imgIntro;
						}

						if (animateView != null) {

							View finalAnimateView = animateView;
							animateView.animate()
											.setDuration(500)
											.alpha(0)
											.setListener(new AnimatorListenerAdapter()
											{
												@Override
												public void onAnimationEnd(Animator animation)
												{
													// After the fade, the view is also set to GONE, so
													// the transparent splash no longer takes touches.
													finalAnimateView.post(new Runnable()
													{
														@Override
														public void run()
														{
															finalAnimateView.setVisibility(View.GONE);
														}
													});

												}
											})
											.start();
						}
					}
				});

			}

			@JavascriptInterface
			@Override
			public void select_single_image(final String type)
			{
				if (!isTrustedPage(webView)) return;
				// getImageDevice is asked for a 1024 size with the gallery allowed. The type
				// argument names the page function that receives the result.
				getImageDevice(1024, true, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						// Passing an Object[] to the varargs parameter makes it the argument list
						// itself. The page function therefore gets two arguments: the MIME type
						// and the base64 image.
						postScript(type, new Object[] {
							params.get("type").toString(),
							params.get("img").toString()
						});
					}
				});
			}

			@JavascriptInterface
			@Override
			public void select_single_image(final String type, int size)
			{
				if (!isTrustedPage(webView)) return;
				// Same as the one-argument form, but the caller chooses the size.
				getImageDevice(size, true, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						postScript(type, new Object[] {
							params.get("type").toString(),
							params.get("img").toString()
						});
					}
				});
			}

			@JavascriptInterface
			@Override
			public void select_single_image_no_gallery(final String type)
			{
				if (!isTrustedPage(webView)) return;
				// Same flow with the gallery turned off, again at the default 1024 size.
				getImageDevice(1024, false, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						postScript(type, new Object[] {
							params.get("type").toString(),
							params.get("img").toString()
						});
					}
				});
			}

			@JavascriptInterface
			@Override
			public void select_single_image_no_gallery(final String type, int size)
			{
				if (!isTrustedPage(webView)) return;
				// No gallery, with a size chosen by the caller.
				getImageDevice(size, false, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						postScript(type, new Object[] {
							params.get("type").toString(),
							params.get("img").toString()
						});
					}
				});
			}

			// Posts the chosen image to the apiUrl given in paramsJson and sends the server's
			// reply to the page function named by type. Errors go to type plus _error.
			private void sendImage(Map<String, Object> params, String paramsJson, String type)
			{
				try {
					JSONObject paramObj = new JSONObject(paramsJson);

					// The imgFile field is replaced with a placeholder. The image text is spliced
					// into the serialized JSON afterwards, so the base64 string never passes
					// through JSONObject's escaping. Base64 has no quotes or backslashes, so the
					// text stays valid JSON.
					paramObj.remove("imgFile");
					paramObj.putOpt("imgFile", "${imgFile}");

					String url = paramObj.optString("apiUrl");
					// A missing apiUrl reads as an empty string and is reported as the error url
					// failure.
					if (url.isEmpty()) {
						postScript(type + "_error", "error url");
					}
					else {
						String json = paramObj.toString();

						// replace substitutes every occurrence of the placeholder, including any
						// that the caller's JSON already held.
						String encodeJson = json.replace("${imgFile}", params.get("img").toString());

						StringEntity entity = new StringEntity(encodeJson, ContentType.APPLICATION_JSON);

						// Uses the shared AsyncHttpClient, sending the body as application/json.
						client.post(MainActivity.this, url, entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonHttpResponseHandler()
						{
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response)
							{
								// A JSON object reply is passed to the page as JSON text. A plain
								// text reply is passed unchanged.
								postScript(type, response.toString());
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString)
							{
								postScript(type, responseString);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String errMsg, Throwable throwable)
							{
								// A failure with a text body passes that text as the error.
								postScript(type + "_error", errMsg);
							}

							// a JSON error reply, or no reply at all (no connection)
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
							{
								postScript(type + "_error", errorResponse != null ? errorResponse.toString() : throwable.getMessage());
							}
						});
					}
				} catch (JSONException e) {
					// paramsJson that does not parse is only logged. The page gets neither a
					// result nor an _error call.
					e.printStackTrace();
				}

			}

			@JavascriptInterface
			@Override
			public void select_single_image_native(final String paramsJson, final String type)
			{
				if (!isTrustedPage(webView)) return;
				// Uses the default size of 1024. The three-argument form checks trust again before
				// it acts.
				select_single_image_native(paramsJson, type, 1024);
			}

			@JavascriptInterface
			@Override
			public void select_single_image_native(final String paramsJson, final String type, int size)
			{
				if (!isTrustedPage(webView)) return;
				// Lets the user pick or capture an image and then uploads it through sendImage.
				getImageDevice(size, true, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						sendImage(params, paramsJson, type);
					}
				});
			}

			@JavascriptInterface
			@Override
			public void select_single_image_no_gallery_native(final String paramsJson, final String type)
			{
				if (!isTrustedPage(webView)) return;
				// Default size of 1024, with the gallery left out of the chooser.
				select_single_image_no_gallery_native(paramsJson, type, 1024);
			}

			@JavascriptInterface
			@Override
			public void select_single_image_no_gallery_native(final String paramsJson, final String type, int size)
			{
				if (!isTrustedPage(webView)) return;
				getImageDevice(size, false, new OnExecuteAfter()
				{
					@Override
					public void onExecuted(Map<String, Object> params)
					{
						sendImage(params, paramsJson, type);
					}
				});
			}

			@JavascriptInterface
			@Override
			public void select_single_image_camera_native(final String paramsJson, final String type, final int ratioInt)
			{
				// Asks for the camera, shows the in-app camera overlay, and uploads the confirmed
				// photo through sendImage.
				if (!isTrustedPage(webView)) return;
				checkPermission(new String[] {
					Manifest.permission.CAMERA
				}, new PermissionAfter()
				{
					@Override
					public void onPermissionCheckEnd(boolean isGranted)
					{
						if (isGranted) {
							// ratioInt becomes cameraCaptureStart's width, which caps both sides
							// of the bitmap made from the photo.
							cameraCaptureStart(ratioInt, new OnExecuteAfter()
							{
								@Override
								public void onExecuted(Map<String, Object> resultMap)
								{
									sendImage(resultMap, paramsJson, type);
								}
							});
						}
						else {
							// When the camera is denied, an alert is shown and nothing is sent to
							// the page.
							showAlert(getString(R.string.camera_permission_not_ok_title2), getString(R.string.camera_permission_not_ok_msg2),
											AlertButton.get(getString(R.string.image_permission_not_ok_btnOK), null));
						}
					}
				});
			}

			@JavascriptInterface
			public void fun_exit()
			{
				if (!isTrustedPage(webView)) return;
				// Dialogs must be built on the UI thread, and bridge calls arrive on a background
				// thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
						ad.setTitle(getString(R.string.base_alert_title_exit));
						ad.setMessage(getString(R.string.base_alert_msg_exit));

						ad.setPositiveButton(getString(R.string.quit_alert_btn_close), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// The task is moved to the back before the activity finishes.
								moveTaskToBack(true);
								finish();
							}
						});

						ad.setNegativeButton(getString(R.string.quit_alert_btn_cancel), null);

						ad.show();
					}
				});
			}

			@JavascriptInterface
			public void openWebBrowser(final String url)
			{
				if (!isTrustedPage(webView)) return;
				// The URL is handed to whichever app handles it. startActivity throws if nothing
				// resolves the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

			@JavascriptInterface
			public void clearCookie()
			{
				if (!isTrustedPage(webView)) return;
				// The work runs on the UI thread through the top WebView. clearCookie is posted to
				// the page only after the cookies are gone.
				getTopWebView().post(new Runnable()
				{
					public void run()
					{
						// From API 22 removal is asynchronous, and the page is told in the
						// completion callback.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
							CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>()
							{
								@Override
								public void onReceiveValue(Boolean value)
								{
									postScript("clearCookie");
								}
							});
						}
						else {
							// Older releases remove all cookies, session ones included, and then
							// sync at once before telling the page.
							CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MainActivity.this);
							cookieSyncMngr.startSync();
							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.removeAllCookie();
							cookieManager.removeSessionCookie();
							cookieSyncMngr.stopSync();
							cookieSyncMngr.sync();

							postScript("clearCookie");
						}
					}
				});
			}

			@JavascriptInterface
			@Override
			public void get_regid()
			{
				if (!isTrustedPage(webView)) return;
				// Returns the stored FCM token and advertising id. Both are written asynchronously
				// after launch, so an early call may get older values or none.
				String fcm = SharedPreferenceHelper.getFcmKeyString();
				String adId = SharedPreferenceHelper.getAdIdString();
				postScript("set_regid", fcm, "android", adId);
			}

			@JavascriptInterface
			@Override
			public void closeNewWebView()
			{
				if (!isTrustedPage(webView)) return;
				// Pops the top popup WebView. The base WebView is never removed.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						removeSubWebview();
					}
				});
			}

			@JavascriptInterface
			@Override
			public void closeNewWebView(String functionName, String value)
			{
				if (!isTrustedPage(webView)) return;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// After the popup is removed, the script runs in the WebView that is now
						// on top. pageOf first records that view's real page, so the javascript:
						// load does not change its trusted origin.
						removeSubWebview();
						pageOf(getTopWebView());
						getTopWebView().loadUrl(ScriptURLManager.customJavascript(functionName, value));
					}
				});
			}

			@JavascriptInterface
			@Override
			public void sns_login(String type)
			{
				if (!isTrustedPage(webView)) return;

				// Each branch ends in onSnsLogin, through sns_login_success or sns_login_fail. An
				// unrecognised type does nothing.
				if ("kakao".equals(type)) {
					// The callback is a Kotlin function returning Unit, so the Java lambda returns
					// null. A null token with no error posts nothing.
					UserApiClient.getInstance().loginWithKakaoTalk(MainActivity.this, (token, error) -> {
						if (error != null) {
							onSnsLogin(false, "kakao", error.getMessage());
						}else{
							if( token != null){
								onSnsLogin(true, "kakao", token.getAccessToken());
							}
						}
						return null;
					});
				}
				else if ("naver".equals(type)) {

					OAuthLogin naverLoginModule = OAuthLogin.getInstance();
					// Logging out first forces a new login. The result arrives through
					// naverLoginHandler and onNaverSessionResult.
					naverLoginModule.logoutAndDeleteToken(MainActivity.this);
					naverLoginModule.init(MainActivity.this, getString(R.string.naver_app_key), getString(R.string.naver_app_secret), getString(R.string.app_name));
					naverLoginModule.startOauthLoginActivity(MainActivity.this, naverLoginHandler);
				}
				else if ("facebook".equals(type)) {
					// Logs out so a new login is made. The callback manager is created once and
					// reused.
					LoginManager.getInstance().logOut();

					if (facebookCallbackManager == null) {
						facebookCallbackManager = CallbackManager.Factory.create();
					}

					// The activity is registered as the callback. The Facebook result reaches
					// onSuccess, onCancel or onError through onActivityResult.
					LoginManager.getInstance().registerCallback(facebookCallbackManager, MainActivity.this);
					LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("email"));
				}

			}

			@JavascriptInterface
			@Override
			public void ocr_start()
			{
				if (!isTrustedPage(webView)) return;

				String permissionARR[] = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA
				};

				// The outcome returns to onActivityResult under REQUEST_RECOG_RESULT, with the
				// image passed in ocrImageBase64.
				checkPermission(permissionARR, new PermissionAfter()
				{
					@Override
					public void onPermissionCheckEnd(boolean isGranted)
					{
						// Runs in the permission callback whatever isGranted is.
						CameraPreviewHelper.startCameraPreview(MainActivity.this, 1, 600);
					}
				});
			}

			@JavascriptInterface
			@Override
			public void fun_app_version()
			{
				if (!isTrustedPage(webView)) return;
				// Answers with the app's version name.
				postScript("fun_version_result", Utils.appVersionName(MainActivity.this));
			}

			@JavascriptInterface
			@Override
			public void fun_app_update(final String msg)
			{
				if (!isTrustedPage(webView)) return;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Shows the message the page supplied, with one button that opens this
						// app's store listing.
						showAlert("업데이트", msg, AlertButton.get("업데이트 하러가기", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								final String appName = getPackageName();
								// The market: link needs a store app. If none handles it, the
								// store's web page is opened instead.
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
									startActivity(intent);
								} catch (ActivityNotFoundException anfe) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
									startActivity(intent);
								}
							}
						}));
					}
				});
			}

			@JavascriptInterface
			@Override
			public void fun_sms_verification_prepare()
			{
				if (!isTrustedPage(webView)) return;
				// Only starts the SMS Retriever client. No receiver is registered, so nothing is
				// posted on success.
				smsRetrieverSet();
			}

			// One field per bridge object. Each callback clears it after it answers.
			private SmsReceiver smsReceiver = null;
			@JavascriptInterface
			@Override
			public void fun_sms_verification(int timeOut)
			{
				if (!isTrustedPage(webView)) return;
				smsRetrieverSet();

				// The receiver unregisters itself on a message or a timeout, so it answers only
				// once. A failed unregister is ignored, because it may already be unregistered.
				smsReceiver = new SmsReceiver()
				{
					@Override
					public void onSuccessMessage(String message)
					{
						try {
							MainActivity.this.unregisterReceiver(this);
						} catch (Exception e) {

						}

						// The page gets the retrieved message text as delivered. Any code is
						// extracted by the page.
						postScript("sms_verification", message);
						smsReceiver = null;
					}

					public void onTimeoutMessage()
					{
						try {
							MainActivity.this.unregisterReceiver(this);
						} catch (Exception e) {

						}

						postScript("sms_verification_fail", "timeout");
						smsReceiver = null;
					}
				};

				IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

				// The timeout is started before registering, with the value the page passed.
				smsReceiver.startTimeout(timeOut);

				MainActivity.this.registerReceiver(smsReceiver, intentFilter);
			}

			@JavascriptInterface
			@Override
			public void fun_select_phone_number()
			{
				if (!isTrustedPage(webView)) return;
				try {
					// Opens the Google phone-number hint picker. The chosen number returns through
					// onActivityResult as select_phone_number.
					requestHint();

				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();

					showAlert(getString(R.string.app_name) + " 알림", "전화번호를 가져오는데 실패했습니다.\n관리자에게 문의 바랍니다.", AlertButton.get("확인", null));
				}
			}

			@JavascriptInterface
			public void fun_request_phone_number()
			{
				// Collects the device's own phone numbers in domestic 0-prefixed form and answers
				// with a JSON array string.
				if (!isTrustedPage(webView)) return;
				List<String> permissions = new ArrayList<>();
				permissions.add(Manifest.permission.READ_PHONE_STATE);

				// READ_PHONE_NUMBERS exists only from API 26, so it is requested only there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
				}

				checkPermission(permissions.toArray(new String[permissions.size()]),
								new PermissionAfter()
								{
									@Override
									public void onPermissionCheckEnd(boolean isGranted)
									{
										if (isGranted) {
											JSONArray array = new JSONArray();

											TelephonyManager manager = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
											try {
												SubscriptionManager sm = SubscriptionManager.from(MainActivity.this);
												List<SubscriptionInfo> infoList = sm.getActiveSubscriptionInfoList();

												if (infoList != null) {
													for (SubscriptionInfo info : infoList) {
														int subscriptionID = info.getSubscriptionId();

														// Only subscriptions whose SIM slot reports READY
														// are read.
														int simState = manager.getSimState(info.getSimSlotIndex());

														if (simState == TelephonyManager.SIM_STATE_READY) {
															// API 33 이상
															if (Build.VERSION.SDK_INT >= 33) {
																// From API 33 the number comes from
																// SubscriptionManager. Older releases read it from
																// SubscriptionInfo.
																String phoneNumber = sm.getPhoneNumber(subscriptionID);

																phoneNumber = normalizePhoneNumber(phoneNumber);

																if (phoneNumber != null) {
																	array.put(phoneNumber);
																}
															}
															else // API 33 미만
															{
																String phoneNumber = info.getNumber();
																phoneNumber = normalizePhoneNumber(phoneNumber);

																if (phoneNumber != null) {
																	array.put(phoneNumber);
																}
															}
														}
													}
												}
											} catch (Exception e) {

											}

											if( array.length() < 1) {
												if (Build.VERSION.SDK_INT < 33) {
													String phoneNumber = manager.getLine1Number();

													phoneNumber = normalizePhoneNumber(phoneNumber);

													if (phoneNumber != null) {
														array.put(phoneNumber);
													}
												}
											}


											// The first argument is true, and the second is the
											// array text, for example ["01012345678"], or [] when
											// no number was found.
											postScript("fun_request_phone_number", true, array.toString());
										}
										else {
											postScript("fun_request_phone_number", false, "PERMISSION_DENIED");
										}
									}
								}
				);

			}

			// Turns a number into 0-prefixed domestic form, or null if it cannot. For example,
			// +821012345678 becomes 01012345678, 01012345678 is kept, and 1012345678 becomes
			// 01012345678. +14155550100, 021234567 and null all give null.
			String normalizePhoneNumber(String phoneNumber)
			{

				if (phoneNumber != null) {
					if (phoneNumber.startsWith("+")) {
						if (phoneNumber.startsWith("+82")) {
							phoneNumber = phoneNumber.replace("+82", "0");
							return phoneNumber;
						}
					}
					else {
						if (phoneNumber.startsWith("01")) {
							return phoneNumber;
						}
						else if (phoneNumber.startsWith("1")) {
							phoneNumber = "0" + phoneNumber;
							return phoneNumber;
						}
					}
				}

				return null;
			}

			@JavascriptInterface
			@Override
			public void fun_track_event(String eventName, String paramsJson)
			{
				if (!isTrustedPage(webView)) return;
				// Sends an AdBrix event. Attributes are added only when paramsJson parses as an
				// object.
				Map<String, Object> attrsMap = null;

				AdBrixRm.AttrModel attrs = new AdBrixRm.AttrModel();
				if (paramsJson != null) {
					try {
						JSONObject obj = new JSONObject(paramsJson);
						attrsMap = new HashMap<>();
						Iterator<String> r = obj.keys();

						while (r.hasNext()) {
							String key = r.next();
							Object value = obj.opt(key);

							attrsMap.put(key, value);
							attrs.setAttrs(key, value);
						}
					} catch (JSONException e) {
						Log.d("fun_track_event", paramsJson);
						e.printStackTrace();
					}
				}
				// attrsMap is only non-null when paramsJson parsed, so a null or invalid
				// paramsJson sends the plain event. An empty object {} still takes the attributes
				// branch.
				if (attrsMap == null) {
					// 지정된 이벤트 - 어드브릭스
					AdBrixRm.event(eventName);
				}
				else {
					// 속성 포함 이벤트 - 어드브릭스
					AdBrixRm.event(eventName, attrs);
				}
			}

			@JavascriptInterface
			@Override
			public void fun_track_event_fb(String eventName, String valueToSum, String paramsJson)
			{
				if (!isTrustedPage(webView)) return;
				// Logs a Facebook app event, with an optional value and string parameters.
				Bundle obj = null;

				if (paramsJson != null) {
					try {
						JSONObject params = new JSONObject(paramsJson);

						obj = new Bundle();

						Iterator<String> r = params.keys();

						while (r.hasNext()) {
							String key = r.next();
							// Every parameter is stored as a string, so numbers and booleans reach
							// the logger as text.
							obj.putString(key, params.optString(key));
						}
					} catch (JSONException e) {
						Log.d("fun_track_event", paramsJson);
						e.printStackTrace();
					}
				}

				// A null or empty valueToSum logs the event without a value.
				if (valueToSum == null || valueToSum.isEmpty()) {
					if (obj != null) {
						fbLogger.logEvent(eventName, obj);
					}
					else {
						fbLogger.logEvent(eventName);
					}
				}
				else {
					// A valueToSum that is not numeric throws NumberFormatException out of the
					// bridge call, and nothing is logged.
					double value = Double.parseDouble(valueToSum);
					if (obj != null) {

						// The currency defaults to KRW unless the parameters carry the currency
						// key. Currency.getInstance throws for an unknown currency code.
						String currency = "KRW";
						if (obj.containsKey(AppEventsConstants.EVENT_PARAM_CURRENCY)) {
							currency = obj.get(AppEventsConstants.EVENT_PARAM_CURRENCY).toString();
						}

						// Purchase events go through logPurchase with the amount and currency. All
						// other events log the value as a sum.
						if (eventName.equals(AppEventsConstants.EVENT_NAME_PURCHASED)) {
							fbLogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), obj);
						}
						else {
							fbLogger.logEvent(eventName, value, obj);
						}
					}
					else {
						if (eventName.equals(AppEventsConstants.EVENT_NAME_PURCHASED)) {
							fbLogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance("KRW"));
						}
						else {
							fbLogger.logEvent(eventName, value);
						}
					}
				}
			}

			@JavascriptInterface
			public void fun_braze_change_user(String userID){
				if (!isTrustedPage(webView)) return;
				// Later Braze user calls apply to the user named here.
				Braze.getInstance(MainActivity.this).changeUser(userID);
			}

			@JavascriptInterface
			public void fun_braze_user_attr(String key, String value){
				if (!isTrustedPage(webView)) return;

				// Maps a key name to one Braze user setter. Unknown keys, and gender values
				// outside the six listed, change nothing.
				switch (key) {
					case "FirstName":
						Braze.getInstance(MainActivity.this).getCurrentUser().setFirstName(value);
						break;
					case "LastName":
						Braze.getInstance(MainActivity.this).getCurrentUser().setLastName(value);
						break;
					case "Email":
						Braze.getInstance(MainActivity.this).getCurrentUser().setEmail(value);
						break;
					case "Gender":
						switch (value) {
							case "OTHER":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.OTHER);
								break;
							case "MALE":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.MALE);
								break;
							case "PREFER_NOT_TO_SAY":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.PREFER_NOT_TO_SAY);
								break;
							case "FEMALE":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.FEMALE);
								break;
							case "UNKNOWN":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.UNKNOWN);
								break;
							case "NOT_APPLICABLE":
								Braze.getInstance(MainActivity.this).getCurrentUser().setGender(Gender.NOT_APPLICABLE);
								break;
						}
						break;
					case "HomeCity":
						Braze.getInstance(MainActivity.this).getCurrentUser().setHomeCity(value);
						break;
					case "Country":
						Braze.getInstance(MainActivity.this).getCurrentUser().setCountry(value);
						break;
					case "Language":
						Braze.getInstance(MainActivity.this).getCurrentUser().setLanguage(value);
						break;
					case "DateOfBirth":
						// Expects YYYY-MM-DD. For example, 1990-07-15 sets year 1990, month index
						// 6 and day 15. Input without exactly three dash-separated parts is
						// ignored, and non-numeric parts throw NumberFormatException.
						String[] arr = value.split("-");
						if(arr.length == 3){
							int year = Integer.parseInt(arr[0]);
							int month = Integer.parseInt(arr[1]) - 1; // 입력 월(1~12)을 0부터 시작하는 값으로 변환
							int day = Integer.parseInt(arr[2]);

							Braze.getInstance(MainActivity.this).getCurrentUser().setDateOfBirth(year,Month.getMonth(month),day);
						}

						break;
					case "PhoneNumber":
						Braze.getInstance(MainActivity.this).getCurrentUser().setPhoneNumber(value);
						break;
					default:
						break;
				}

			}

			@JavascriptInterface
			public void fun_braze_custom_attr(String attrs) throws JSONException {
				if (!isTrustedPage(webView)) return;
				// Invalid JSON throws JSONException out of the bridge call before any attribute is
				// set.
				JSONObject paramsObj = new JSONObject(attrs);
				Iterator<String> r = paramsObj.keys();

				while (r.hasNext()) {
					String key = r.next();

					Object value = paramsObj.opt(key);
					// Only integers, strings, booleans and arrays are set. org.json gives decimals
					// and large numbers other types, such as Double or Long, and those values are
					// skipped, as are nested objects.
					if(value instanceof Integer){
						Braze.getInstance(MainActivity.this).getCurrentUser().setCustomUserAttribute(key,(Integer) value);
					}else if(value instanceof String){
						Braze.getInstance(MainActivity.this).getCurrentUser().setCustomUserAttribute(key,(String) value);
					}else if(value instanceof Boolean){
						Braze.getInstance(MainActivity.this).getCurrentUser().setCustomUserAttribute(key,(Boolean) value);
					}else if(value instanceof JSONArray){
						// Each array element is converted to a string with optString, so nested
						// values become their text form.
						String[] array = new String[((JSONArray) value).length()];

						for (int i = 0; i < ((JSONArray) value).length(); i++) {
							array[i] = ((JSONArray) value).optString(i);
						}
						Braze.getInstance(MainActivity.this).getCurrentUser().setCustomAttributeArray(key,array);
					}
				}
			}

			@JavascriptInterface
			public void fun_braze_custom_attr_unset(String key) throws JSONException {
				if (!isTrustedPage(webView)) return;
				// Removes one custom attribute from the current Braze user.
				Braze.getInstance(MainActivity.this).getCurrentUser().unsetCustomUserAttribute(key);
			}


			@JavascriptInterface
			public void fun_braze_event(String type) {
				if (!isTrustedPage(webView)) return;
				// Sends a plain event, with no properties.
				fun_braze_event(type, null);
			}
			@JavascriptInterface
			public void fun_braze_event(String type, String properties) {
				if (!isTrustedPage(webView)) return;

				BrazeProperties brazeProperties = null;

				// A null or blank properties text, or one that fails to parse, logs the event with
				// no properties.
				if(properties != null && properties.trim().length() > 0){
					try {
						JSONObject paramsObj = new JSONObject(properties);
						brazeProperties = new BrazeProperties();

						Iterator<String>r = paramsObj.keys();
						while (r.hasNext()) {
							String key = r.next();
							Object value = paramsObj.opt(key);
							brazeProperties.addProperty(key,value);
						}
					} catch (JSONException e) {
						Log.d("fun_track_event", properties);
						e.printStackTrace();
					}
				}

				if(brazeProperties != null){
					Braze.getInstance(MainActivity.this).logCustomEvent(type, brazeProperties);
				}else{
					Braze.getInstance(MainActivity.this).logCustomEvent(type);
				}

			}

			@JavascriptInterface
			public void otoplug_ble_check()
			{
				if (!isTrustedPage(webView)) return;
				// Answers otoplug_ble_check with whether every needed Bluetooth and location
				// permission is granted.
				String permissionArray[] = {
								Manifest.permission.BLUETOOTH,
								Manifest.permission.BLUETOOTH_ADMIN,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.BLUETOOTH_SCAN,
								Manifest.permission.BLUETOOTH_CONNECT
				};

				// BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31, so older releases
				// request just the legacy set.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					permissionArray = new String[] {
									Manifest.permission.BLUETOOTH,
									Manifest.permission.BLUETOOTH_ADMIN,
									Manifest.permission.ACCESS_FINE_LOCATION
					};
				}

				// 모든 권한 체크
				checkPermission(permissionArray, new PermissionAfter()
				{
					@Override
					public void onPermissionCheckEnd(boolean isGranted)
					{
						if (isGranted) {
							postScript("otoplug_ble_check",true);
						}
						else {
							postScript("otoplug_ble_check",false);
						}
					}
				});
			}

			@JavascriptInterface
			public void otoplug_ble(final String action, final String terminal)
			{
				if (!isTrustedPage(webView)) return;
				// The listener is set before the permission check, so the 11, 12 and 13 failure
				// codes below reach the page through the same otoplug_ble_action_result call as
				// real results.
				OtoplugBleManager.getInstance().setOtoplugEventListener(otoplugEventListener);

				String permissionArray[] = {
								Manifest.permission.BLUETOOTH,
								Manifest.permission.BLUETOOTH_ADMIN,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.BLUETOOTH_SCAN,
								Manifest.permission.BLUETOOTH_CONNECT
				};

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					permissionArray = new String[] {
									Manifest.permission.BLUETOOTH,
									Manifest.permission.BLUETOOTH_ADMIN,
									Manifest.permission.ACCESS_FINE_LOCATION
					};
				}

				// 모든 권한 체크
				checkPermission(permissionArray, new PermissionAfter()
				{
					@Override
					public void onPermissionCheckEnd(boolean isGranted)
					{
						if (isGranted) {

							// Failures are reported through the listener with their codes: 13 when
							// the device lacks BLE, 12 when Bluetooth is off, and 11 when
							// permission is denied.
							if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
								otoplugEventListener.onActionResult(action, 13, "Not support BLE.");
								return;
							}

							BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

							if (mBluetoothAdapter.isEnabled()) {
								// The action and terminal are passed on unchanged to the BLE
								// manager, which reports back through otoplugEventListener.
								OtoplugBleManager.getInstance().controlAction(action, terminal);
							}
							else {
								otoplugEventListener.onActionResult(action, 12, "Bluetooth is off.");
							}
						}
						else {
							otoplugEventListener.onActionResult(action, 11, "Permission denied.");
						}
					}
				});
			}

			@JavascriptInterface
			public void fun_exec_uri(String uri, String paramsJson) throws Exception
			{
				if (!isTrustedPage(webView)) return;
				// A null or blank uri does nothing.
				if (uri != null && !"".equals(uri.trim())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

					// The intent is started, and this activity finished, only inside this branch.
					// With a null paramsJson nothing is launched.
					if (paramsJson != null) {
						JSONObject paramsObject = new JSONObject(paramsJson);
						Iterator<String> iter = paramsObject.keys();

						while (iter.hasNext()) {
							String key = iter.next();
							// Every value is put as a string extra, so numbers arrive as text.
							String value = paramsObject.get(key).toString();

							intent.putExtra(key, value);
						}

						startActivity(intent);
						finish();
					}
				}
			}

			@JavascriptInterface
			public void fun_exec_uri_package(String uri, String packageName, String paramsJson) throws Exception
			{
				if (!isTrustedPage(webView)) return;

				if (uri != null && !"".equals(uri.trim())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

					// setPackage limits resolution to that app. If it is not installed,
					// startActivity throws.
					intent.setPackage(packageName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if (paramsJson != null) {

						try {
							JSONObject paramsObject = new JSONObject(paramsJson);
							Iterator<String> iter = paramsObject.keys();

							while (iter.hasNext()) {
								String key = iter.next();
								String value = paramsObject.get(key).toString();

								intent.putExtra(key, value);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					startActivity(intent);
				}
			}

			@JavascriptInterface
			public void fun_exec_app_settings()
			{
				if (!isTrustedPage(webView)) return;
				// Opens the system settings page for this app, where the user can change the
				// permissions it was denied.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}, "android");

		// Hands every WebView download to the system DownloadManager after the storage permission
		// check.
		webView.setDownloadListener(new DownloadListener()
		{

			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength)
			{
				// 스토리지 권한 요청
				checkPermission(new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
				},
								new PermissionAfter()
								{

									@Override
									public void onPermissionCheckEnd(boolean isGranted)
									{

										if (isGranted) {
											try {

												Log.d("onDownloadStart", contentDisposition + " " + contentLength);

												DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
												DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

												// The file name is whatever follows filename= in the
												// decoded Content-Disposition. For example,
												// attachment; filename=report.pdf gives report.pdf.
												// Without filename=, the whole header text is used.
												String fileName = URLDecoder.decode(contentDisposition, "UTF-8");

												int findIndex = fileName.indexOf("filename=");
												if (findIndex >= 0) {
													fileName = fileName.substring(findIndex + 9);
												}

												// The WebView's cookies and user agent are copied,
												// so the DownloadManager's own request carries the
												// same session as the page.
												request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
												request.setMimeType(mimetype);
												request.addRequestHeader("User-Agent", userAgent);
												request.setDescription("Downloading File");
												request.setAllowedOverMetered(true);
												request.setAllowedOverRoaming(true);
												request.setTitle(fileName);

												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
													request.setRequiresCharging(false);
												}

												request.allowScanningByMediaScanner();
												request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
												// Files go under a userApp folder in the public
												// Downloads directory.
												request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "userApp/" + fileName);

												// Any exception while building or queuing the
												// request is swallowed, and no toast is shown.
												dm.enqueue(request);
												Toast.makeText(getApplicationContext(), "파일이 다운로드됩니다.", Toast.LENGTH_LONG).show();
											} catch (Exception e) {
											}
										}
										else {
											// When storage permission is denied, only an alert is
											// shown.
											showAlert(getString(R.string.image_permission_not_ok_title), "다운로드를 위해\n권한이 필요합니다.", AlertButton.get(getString(R.string.image_permission_not_ok_btnOK), null));
										}
									}
								}
				);
			}

		});
	}

	public void postScript(String functionName, Object... params)
	{
		// Answers always go to the current top WebView, even when a different view made the call.
		WebView view = getTopWebView();
		// Queued on the view's thread before evaluate runs, so the real page is recorded ahead of
		// any work evaluate queues there.
		view.post(() -> pageOf(view));
		ScriptURLManager.evaluate(view, functionName, params);
	}

	/** Only pages on the main site's host, popups included, get answers from the bridge. */
	boolean isTrustedPage(WebView view)
	{
		// getUrl must be read on the UI thread, while bridge calls arrive on a background thread.
		// The read is wrapped in a task and get() blocks until it has run. Called on the UI
		// thread, runOnUiThread runs the task at once, so get() does not wait on itself.
		FutureTask<String> page = new FutureTask<>(() -> pageOf(view));
		runOnUiThread(page);
		try {
			// Any exception on this path, including none of the WebView's pages having been
			// recorded yet, counts as untrusted.
			return isMainHost(Uri.parse(page.get()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A javascript: URL that the app loads (a long script, see ScriptURLManager, or closeNewWebView's
	 * callback) runs inside the page and loads none, yet some WebViews report it from getUrl(): the page
	 * is the last other URL, seen here on the UI thread before each such load and at each bridge call.
	 */
	String pageOf(WebView view)
	{
		// Before any page has committed, both getUrl and the tag are null, so the result is null.
		if (view.getUrl() != null && !view.getUrl().startsWith("javascript:")) view.setTag(view.getUrl());
		return (String) view.getTag();
	}

	boolean isMainHost(Uri uri)
	{
		// Only hosts are compared, so scheme and port do not matter. For example, a subdomain of
		// the main host is rejected, and a URI with no host gives false.
		return Uri.parse(getString(R.string.mainURL)).getHost().equals(uri.getHost());
	}

	@Override
	public void onLocationSetting(boolean isGpsOn)
	{
		// Reports the outcome of the location settings flow to the page as Y or N, on the same
		// fun_gps_status function that fun_gps_enable uses.
		if( isGpsOn ) {
			postScript("fun_gps_status", "Y");
		}else{
			postScript("fun_gps_status", "N");
		}
	}

	private void determineAdvertisingInfo()
	{
		// getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a
		// separate thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);

					// The id is stored for get_regid only when ad tracking is not limited. Braze
					// is always given the id together with the limit flag.
					if (info.isLimitAdTrackingEnabled() == false) {
						SharedPreferenceHelper.setAdIdString(info.getId());
					}

					Braze.getInstance(getApplicationContext()).setGoogleAdvertisingId(info.getId(), info.isLimitAdTrackingEnabled());

				} catch (IOException e) {
					// 구글 플레이 서비스를 찾지 못하는 경우 발생
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					// 구글 플레이 서비스가 설치되어 있지 않은 기기
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					// 구글 플레이 서비스 설치, 업데이트 혹은 사용 가능하도록 활성화가 필요한 기기
					e.printStackTrace();
				}
			}
		}).start();
	}

	ImageView		imgIntro;
	LottieAnimationView lottieAnimationView;

	WebView			webView;

	ProgressBar	loadingBar;

	/**
	 * Most overrides just call the superclass. The real work is in shouldOverrideUrlLoading.
	 */
	public class ZalleLinWebClient extends WebViewClient
	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
		{
			// 기본 동작: 인증서 오류 시 로드를 취소한다
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i("URLCHECK", url);

			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

				// The dialer is opened with the number filled in, and nothing is placed without
				// the user.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

				startActivity(intent);
			}
			else if (url.startsWith("market://")) {
				// Store links go straight to the store app.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			else if (url.startsWith("intent:")) {
				Intent intent = null;
				try {
					// A failure in parsing or launching, for example no package in the intent, is
					// only logged, and the final return still consumes the URL.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// A page may open an app, never a named component of one
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);

					// The target app is launched only if it has a launcher. Otherwise its store
					// page is opened, if a store app can handle it.
					if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						startActivity(intent);
					}
					else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));

						if (marketIntent.resolveActivity(getPackageManager()) != null) {
							startActivity(marketIntent);
						}
					}

					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			else {
				try {
					// Any other custom scheme is sent to whichever app claims it. If none does,
					// the exception is logged and the URL is still consumed.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}

	public class ZalleLinChromeClient extends WebChromeClient
	{
		/**
		 * window.close from a page removes the top popup.
		 */
		@Override
		public void onCloseWindow(WebView window)
		{
			super.onCloseWindow(window);
			Log.d("들어옴", "OK");
			removeSubWebview();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			Log.d("Progress Check", String.valueOf(newProgress));
		}

		/**
		 * Each new window becomes a WebView stacked on top with the full configuration, and then
		 * goes back to the engine through the transport message. Returning true tells the WebView
		 * that the window was created.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			WebView newWebView = new WebView(view.getContext());
			addSubWebview(newWebView);
			setWebView(newWebView);

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// The JsResult has to be confirmed or the page's script stays blocked, so the button
			// confirms it.
			showAlert(getString(R.string.alert_title), message, AlertButton.get( "확인", new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													result.confirm();
												}
											})
			);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// The first button confirms and the second cancels, which the page sees as confirm()
			// returning true or false.
			showAlert(getString(R.string.alert_title), message, AlertButton.get( "확인", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												result.confirm();
											}
										}),
							AlertButton.get( "취소", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									result.cancel();
								}
							}));
			return true;
		}

		@Override
		public void onPermissionRequest(final PermissionRequest request)
		{
			// Pages on the main host get every resource they ask for, such as camera or
			// microphone. Any other origin is refused.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isMainHost(request.getOrigin())) {
						request.grant(request.getResources());
					}
					else {
						request.deny();
					}
				}
			});
		}

		/**
		 * Older single-file chooser entry point. It goes through openFileInput with the single-URI
		 * callback and no accept types.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
		{
			openFileInput(uploadFile, null, false, false, null);
		}

		/**
		 * Returning true means the app now owns filePathCallback and must call it, which
		 * openFileInput's result handling does.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams)
		{
			boolean result = false;
			// Android 21버전 이상에서 동작
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				boolean isMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
				boolean isCapture = fileChooserParams.isCaptureEnabled();
				boolean isImageType = false;

				// Any accept type beginning with image/ makes the camera permission part of the
				// request.
				if (fileChooserParams.getAcceptTypes() != null) {
					for (String type : fileChooserParams.getAcceptTypes()) {
						if (type.startsWith("image/")) {
							isImageType = true;
							break;
						}
					}
				}

				if (isImageType) {
					final boolean finalIsMultiple = isMultiple;
					checkPermission(new String[] {
									Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE
					}, new PermissionAfter()
					{
						@Override
						public void onPermissionCheckEnd(boolean isGranted)
						{
							// The chooser opens whatever the answer. openFileInput adds the camera
							// option only if CAMERA is actually granted.
							openFileInput(null, filePathCallback, finalIsMultiple, isCapture, fileChooserParams.getAcceptTypes());
						}
					});
				}
				else {
					final boolean finalIsMultiple = isMultiple;
					checkPermission(new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE
					}, new PermissionAfter()
					{
						@Override
						public void onPermissionCheckEnd(boolean isGranted)
						{
							openFileInput(null, filePathCallback, finalIsMultiple, isCapture, fileChooserParams.getAcceptTypes());
						}
					});
				}

				// Below API 21 false is returned, and the WebView handles the chooser itself.
				result = true;
			}

			return result;
		}
	}

	private void smsRetrieverSet()
	{
		// Starts listening for one verification SMS through Google Play services. A failure shows
		// an alert, and nothing is posted to the page.
		Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>()
		{

			@Override
			public void onSuccess(Void aVoid)
			{
				Log.d("smsRetriever", "ready");
			}
		});

		task.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				showAlert(getString(R.string.app_name) + " 알림", "문자 인증에 실패했습니다.\n관리자에게 문의 바랍니다.", AlertButton.get("확인", null));
			}
		});

	}

	/**
	 * Created on first use and reused. enableAutoManage ties its connection to this activity's
	 * lifecycle.
	 */
	GoogleApiClient	apiClient;

	private void requestHint() throws IntentSender.SendIntentException
	{
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(this)
							.addApi(Auth.CREDENTIALS_API)
							.enableAutoManage(MainActivity.this, new GoogleApiClient.OnConnectionFailedListener()
							{
								@Override
								public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
								{
									Log.e("onConnectionFailed", "Client connection failed: " + connectionResult.getErrorMessage());
								}
							})
							.build();
		}

		HintRequest hintRequest = new HintRequest.Builder()
						.setPhoneNumberIdentifierSupported(true)
						.build();

		PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
						apiClient, hintRequest);
		// The picker's result comes back through onActivityResult with RESOLVE_HINT.
		startIntentSenderForResult(intent.getIntentSender(),
						RESOLVE_HINT, null, 0, 0, 0);
	}

	/**
	 * Created lazily by sns_login or onActivityResult and reused afterwards.
	 */
	private CallbackManager		facebookCallbackManager;

	public void onSnsLogin(boolean isSuccess, String type, String paramsJsonOrErrorMsg)
	{
		// The page gets the login type and a token, or an error message.
		if (isSuccess)
			postScript("sns_login_success", type, paramsJsonOrErrorMsg);
		else
			postScript("sns_login_fail", type, paramsJsonOrErrorMsg);
	}

	@Override
	public void onSuccess(LoginResult loginResult)
	{
		// Each outcome unregisters the callback, so the next sns_login registers it again.
		LoginManager.getInstance().unregisterCallback(facebookCallbackManager);

		onSnsLogin(true, "facebook", loginResult.getAccessToken().getToken());
	}

	@Override
	public void onCancel()
	{
		LoginManager.getInstance().unregisterCallback(facebookCallbackManager);

		onSnsLogin(false, "facebook", "user canceled");
	}

	@Override
	public void onError(FacebookException error)
	{
		LoginManager.getInstance().unregisterCallback(facebookCallbackManager);

		onSnsLogin(false, "facebook", error.getMessage());
	}

	public void onNaverSessionResult(boolean isSuccess)
	{
		// Reads the token, or the last error, from the Naver login module's shared instance.
		OAuthLogin pInst = OAuthLogin.getInstance();

		if (isSuccess) {
			onSnsLogin(true, "naver", pInst.getAccessToken(this));
		}
		else {
			onSnsLogin(false, "naver", pInst.getLastErrorDesc(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Picker results finish whichever upload callback is pending and then clear it, so each
		// callback is answered exactly once.
		if (requestCode == REQUEST_CODE_FILE_PICKER) {
			// 선택 완료
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
					if (mFileUploadCallbackFirst != null) {
						mFileUploadCallbackFirst.onReceiveValue(data.getData());
						mFileUploadCallbackFirst = null;
					}
					else if (mFileUploadCallbackSecond != null) {
						Uri[] dataUris = null;

						try {
							// A single pick comes as the data string. Several picks come as clip
							// data items, in order.
							if (data.getDataString() != null) {
								dataUris = new Uri[] {
									Uri.parse(data.getDataString())
								};
							}
							else {
								if (Build.VERSION.SDK_INT >= 16) {
									if (data.getClipData() != null) {
										final int numSelectedFiles = data.getClipData().getItemCount();

										dataUris = new Uri[numSelectedFiles];

										for (int i = 0; i < numSelectedFiles; i++) {
											dataUris[i] = data.getClipData().getItemAt(i).getUri();
										}

									}
								}
							}
						} catch (Exception ignored) {}

						// If neither form is present, null is delivered, which the WebView treats
						// as no file chosen.
						mFileUploadCallbackSecond.onReceiveValue(dataUris);
						mFileUploadCallbackSecond = null;
					}
				}

			}
			else	// 취소
			{
				// Cancelling answers the pending callback with null.
				if (mFileUploadCallbackFirst != null) {
					mFileUploadCallbackFirst.onReceiveValue(null);
					mFileUploadCallbackFirst = null;
				}
				else if (mFileUploadCallbackSecond != null) {
					mFileUploadCallbackSecond.onReceiveValue(null);
					mFileUploadCallbackSecond = null;
				}
			}

		}
		else if (requestCode == RESOLVE_HINT) {
			if (resultCode == Activity.RESULT_OK) {
				// The hint credential's id is the chosen phone number, and it is posted to
				// select_phone_number.
				Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
				postScript("select_phone_number", credential.getId());
			}
		}
		else if (requestCode == CameraPreviewHelper.REQUEST_RECOG_RESULT) {
			// An image is posted only when the result says there is one and the static field holds
			// it. Every other case tells the page the OCR screen closed.
			if (data != null && data.getBooleanExtra("img", false) && MainActivity.ocrImageBase64 != null) {
				postScript("fun_ocr_result", ocrImageBase64);
				ocrImageBase64 = null;
			}
			else {
				postScript("fun_ocr_result_close");
			}
		}
		else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
			// If no manager exists in this instance, one is created and registered before the
			// result is passed on.
			if (facebookCallbackManager == null) {
				facebookCallbackManager = CallbackManager.Factory.create();
				LoginManager.getInstance().registerCallback(facebookCallbackManager, this);
			}

			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void addSubWebview(WebView webView)
	{
		// The popup fills the container. As the last child it becomes getTopWebView's result.
		webViewContainer.addView(webView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		btnWebviewClose.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes only the top view, and only when more than one exists, so the base WebView stays.
	 * The close button stays visible while any popup remains.
	 */
	private void removeSubWebview() {
		if (webViewContainer.getChildCount() > 1) {
			webViewContainer.removeViewAt(webViewContainer.getChildCount() - 1);

			if (webViewContainer.getChildCount() > 1) {
				btnWebviewClose.setVisibility(View.VISIBLE);
			}
			else {
				btnWebviewClose.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pending WebView upload callbacks, one for the single-URI form and one for the array form.
	 * openFileInput replaces both, and the result handlers answer them.
	 */
	protected ValueCallback<Uri>	mFileUploadCallbackFirst;
	protected ValueCallback<Uri[]>	mFileUploadCallbackSecond;

	/**
	 * The three flags pick the splash and whether the analytics setup runs in onCreate. Here the
	 * second returns true and the others return false.
	 */
	public boolean isCarfreeCar()
	{
		return false;
	}

	public boolean isZalleLin()
	{
		return true;
	}

	public boolean isAdmin()
	{
		return false;
	}

	///////////////// 이미지 다중 선택 관련 처리
	ActivityResultLauncher<Intent> cameraImageLauncher;
	/**
	 * cameraLauncher is registered but never launched in the code shown. Image results from the
	 * chooser come through cameraImageLauncher.
	 */
	ActivityResultLauncher<Uri>		cameraLauncher;

	/**
	 * Where the camera app writes a captured photo. It is delivered when the chooser returns no
	 * data.
	 */
	Uri																			cameraImageUri;

	ActivityResultCallback	cameraImageCallback			= new ActivityResultCallback<ActivityResult>()
																								{
																									@Override
																									public void onActivityResult(ActivityResult result)
																									{
																										// Only the array-form callback is answered here.
																										if (mFileUploadCallbackSecond != null) {
																											if (result.getResultCode() == Activity.RESULT_OK) {
																												Intent dataData = result.getData();

																												// Capture apps that write to EXTRA_OUTPUT return no
																												// data, so the prepared camera URI is delivered.
																												if (dataData == null) {
																													mFileUploadCallbackSecond.onReceiveValue(new Uri[] {
																																	cameraImageUri
																													});
																												}
																												else {

																													if (dataData.getClipData() != null) {
																														// 사진 여러장 선택한 경우

																														ClipData clipData = dataData.getClipData();
																														int count = dataData.getClipData().getItemCount();

																														Uri[] uris = new Uri[count];

																														for (int i = 0; i < count; i++) {
																															uris[i] = dataData.getClipData().getItemAt(i).getUri();
																														}

																														mFileUploadCallbackSecond.onReceiveValue(uris);
																													}
																													else {
																														Uri data = dataData.getData();
																														mFileUploadCallbackSecond.onReceiveValue(new Uri[] {
																																		data
																														});
																													}
																												}
																											}
																											else {
																												// A cancel delivers an empty array, not null.
																												mFileUploadCallbackSecond.onReceiveValue(new Uri[] {});
																											}
																										}
																									}
																								};

	private void registerImageChooser()
	{
		cameraImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), cameraImageCallback);

		cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>()
		{
			@Override
			public void onActivityResult(Boolean result)
			{
				// Delivers the capture URI only when the camera reports success.
				if (result) {
					mFileUploadCallbackSecond.onReceiveValue(new Uri[] {
						cameraImageUri
					});
				}
			}
		});

	}

	// 파일 선택후 선택된 결과를 넣어주는 요쳥처리
	public void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple, boolean isCapture, final String[] acceptTypeArray)
	{
		// Stores the new callbacks, replacing any earlier ones, builds a GET_CONTENT chooser and
		// launches it. For image types the chooser also offers the camera and the gallery.
		if (mFileUploadCallbackFirst != null) {
			mFileUploadCallbackFirst = null;
		}

		mFileUploadCallbackFirst = fileUploadCallbackFirst;

		if (mFileUploadCallbackSecond != null) {
			mFileUploadCallbackSecond = null;
		}
		mFileUploadCallbackSecond = fileUploadCallbackSecond;

		boolean isImageAccept = false;

		if (acceptTypeArray != null) {

			for (String type : acceptTypeArray) {
				if (type.startsWith("image/")) {
					isImageAccept = true;
					break;
				}
			}
		}

		final Intent i = new Intent();

		i.setAction(Intent.ACTION_GET_CONTENT);

		// MIME filters are added only when the first accept type is non-blank. For example, [""]
		// leaves the chooser open to all types.
		if (acceptTypeArray != null && acceptTypeArray.length > 0 && !"".equals(acceptTypeArray[0].trim())) {
			i.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypeArray);
		}

		i.setType("*/*");

		// Several files can be chosen only when the page asked and the release is API 18 or later.
		if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		Intent fileOpen = Intent.createChooser(i, "선택하세요.");

		if (isImageAccept) {

			Intent captureIntent = null;

			// The camera is offered only when CAMERA is granted, or on releases before runtime
			// permissions.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The file lives in the cache directory, named with a yyyyMMdd_HHmmss timestamp,
				// so each capture gets a new name.
				File file = new File(getCacheDir(), "temp_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

				if (file.exists()) {
					file.deleteOnExit();
				}

				if (captureIntent.resolveActivity(getPackageManager()) != null) {
					captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// The FileProvider authority has to match the provider declared for this app.
					// Otherwise getUriForFile throws.
					cameraImageUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.providerAuthorities), file);

					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
						// On API 21 and below the URI is also put in the clip data, so the read
						// and write grant flags cover it.
						captureIntent.setClipData(ClipData.newRawUri("", cameraImageUri));
					}

					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				}
			}

			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);

			if (captureIntent != null) {
				// Initial intents appear as extra entries in the chooser, next to the document
				// pickers.
				fileOpen.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {
					captureIntent, pickIntent
				});
			}
			else {
				fileOpen.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {
					pickIntent
				});
			}

			// Both branches use the same launcher, so every result reaches cameraImageCallback.
			cameraImageLauncher.launch(fileOpen);
		}
		else {
			cameraImageLauncher.launch(fileOpen);
		}
	}

	///////////////// 이미지 다중 선택 관련 처리


	private ImageButton			btnCameraShutter;
	private ImageButton			btnCameraFlash;
	private RelativeLayout	overlayView;
	private RelativeLayout	overlayPreview;
	private ImageView				imgPreview;

	/**
	 * Only one camera view exists at a time. cameraCaptureStart replaces it and closeCamera
	 * removes it.
	 */
	private CameraView	cameraView;

	Bitmap							bmpPreview;
	/**
	 * The callback from the last cameraCaptureStart. btnPreviewOk passes the encoded photo to it.
	 */
	OnExecuteAfter			afterCameraCapture;

	/**
	 * Screen size less the status bar height. For example, 1080x2400 with an 80 px bar gives
	 * 1080x2320.
	 */
	private Size getScreenSize()
	{
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		Size screenSize = new Size(dm.widthPixels, dm.heightPixels - Utils.getStatusBarHeight(this));
		return screenSize;
	}

	/**
	 * Picks a supported picture size whose width equals the screen width and whose height is
	 * nearest the screen height. For example, with a 1080x2280 screen and sizes 1080x1920,
	 * 1080x1440 and 4000x3000, 1080x1920 wins, since 360 is less than 840.
	 */
	private Size getAvailableSize(CameraView cView)
	{
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels ;

		// 해상도 리스트 가져오기
		Collection<Size> resList = cView.getCameraOptions().getSupportedPictureSizes();

		// 지원 해상도를 리스트로 변환
		List<Size> sizeList = new ArrayList<Size>(resList);
		List<Size> availableResList = new ArrayList<Size>();

		Size optimalSize = null;

		// 화면 너비와 같은 해상도 중 높이가 화면 높이에 가장 가까운 것을 고른다
		for(int i = 0; i < sizeList.size(); i++){
			Size s = sizeList.get(i);

			if(s.getWidth() == width){

				if(optimalSize == null){
					optimalSize = s;
				} else if ( Math.abs(optimalSize.getHeight() - height) > Math.abs(s.getHeight() - height) ) {
					optimalSize = s;
				}
			}
		}

		if(optimalSize == null){
			// If no size matches the screen width, the first supported size is used.
			optimalSize = sizeList.get(0);
		}
		
		return optimalSize;
	}

	public void cameraCaptureStart(final int width, OnExecuteAfter after) {

		// Creates views, so it must run on the UI thread. Bridge callers are on a background
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Any earlier camera is closed and removed first, so two camera views never
				// compete for the device.
				if (MainActivity.this.cameraView != null) {
					MainActivity.this.cameraView.close();
					MainActivity.this.cameraView.destroy();
					overlayView.removeView(MainActivity.this.cameraView);
				}

				afterCameraCapture = after;

				MainActivity.this.cameraView = new CameraView(MainActivity.this);

				MainActivity.this.cameraView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				MainActivity.this.cameraView.setMode(Mode.PICTURE);
				MainActivity.this.cameraView.setPictureFormat(PictureFormat.JPEG);

				MainActivity.this.cameraView.setAudio(Audio.OFF);									// 사운드 off
				MainActivity.this.cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);				// zoom 설정 (오무리고, 벌리기)


				// Forces the single size from getAvailableSize. When its width equals the
				// screen's, the view is resized to that height and centred, and the layout change
				// is posted to the view.
				MainActivity.this.cameraView.setPictureSize(new SizeSelector() {
					@Override
					public List<Size> select(List<Size> source) {
						final Size available = getAvailableSize(MainActivity.this.cameraView);

						int screenWidth = MainActivity.this.getResources().getDisplayMetrics().widthPixels;

						if (screenWidth == available.getWidth()) {
							cameraView.post(new Runnable() {
								@Override
								public void run() {
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, available.getHeight());
									params.addRule(RelativeLayout.CENTER_IN_PARENT);

									cameraView.setLayoutParams(params);
								}
							});
						}

						return Arrays.asList(available);
					}
				});

				// Index 0 puts the preview behind the overlay's buttons, which stay on top.
				MainActivity.this.overlayView.addView(MainActivity.this.cameraView, 0);
				// The lifecycle owner lets the camera open and close with the activity.
				MainActivity.this.cameraView.setLifecycleOwner(MainActivity.this);
				MainActivity.this.cameraView.addCameraListener(new CameraListener() {
					@Override
					public void onPictureTaken(@NonNull PictureResult result) {

						// Both limits are the caller's width, so the bitmap fits inside a
						// width-by-width box.
						result.toBitmap(width, width, new BitmapCallback() {
							@Override
							public void onBitmapReady(Bitmap bitmap) {
								bmpPreview = bitmap;
								imgPreview.setImageBitmap(bmpPreview);

								btnCameraShutter.setVisibility(View.GONE);
								overlayPreview.setVisibility(View.VISIBLE);
							}
						});
					}
				});

				// Resets the overlay to shooting mode: the shutter is shown, the preview is
				// hidden, and the flash is off.
				MainActivity.this.btnCameraShutter.setVisibility(View.VISIBLE);
				MainActivity.this.overlayPreview.setVisibility(View.GONE);
				MainActivity.this.overlayView.setVisibility(View.VISIBLE);

				MainActivity.this.cameraView.setFlash(Flash.OFF);
				MainActivity.this.btnCameraFlash.setSelected(false);
			}
		});
	}

	/**
	 * Also called from the back dialog and from btnPreviewOk. afterCameraCapture is not cleared
	 * here.
	 */
	public void closeCamera() {
		if( this.cameraView != null) {
			this.cameraView.close();
			this.cameraView.destroy();
			overlayView.removeView(this.cameraView);
		}

		overlayView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.btnCameraClose:
			{
				// Goes through onBackPressed, so closing asks for confirmation while the overlay
				// is visible.
				onBackPressed();
			}
			break;

			case R.id.btnCameraFlash:
			{
				// Toggles between off and on only, and mirrors the state in the button's selected
				// flag.
				if(cameraView.getFlash() == Flash.OFF){
					cameraView.setFlash(Flash.ON);
					btnCameraFlash.setSelected(true);
				} else	{
					cameraView.setFlash(Flash.OFF);
					btnCameraFlash.setSelected(false);
				}
			}
			break;

			case R.id.btnCameraShutter:
			{
				cameraView.takePicture();
			}
			break;

			case R.id.btnPreviewCancel:
			{
				// Discards the shot and returns to shooting mode without calling the callback.
				bmpPreview = null;
				imgPreview.setImageBitmap(null);

				overlayPreview.setVisibility(View.GONE);
				btnCameraShutter.setVisibility(View.VISIBLE);
			}
			break;

			case R.id.btnPreviewOk:
			{
				closeCamera();

				overlayPreview.setVisibility(View.GONE);

				try {
					// Encodes at JPEG quality 70. The result map uses the same type and img keys
					// as the gallery path, so sendImage handles both.
					String imgFile = ImageUtil.bitmapToJpgBase64(bmpPreview, 70);
					if (afterCameraCapture != null) {
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("type", "image/jpeg");
						resultMap.put("img", imgFile);

						afterCameraCapture.onExecuted(resultMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				bmpPreview = null;
				imgPreview.setImageBitmap(null);
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Preferences key for the flag that get_gpsinfo reads and clears once GPS has been seen
	 * switched off.
	 */
	String	GPS_SWITCH_KEY	= "GPS_IS_FIRST";

	SharedPreferenceHelper saveTool = new SharedPreferenceHelper();

	/**
	 * Shared by every bridge object. Each get_gpsinfo or gpsStart call installs its own listener
	 * on it.
	 */
	GpsInfo	gps				= new GpsInfo();


	/**
	 * One HTTP client shared by all sendImage uploads.
	 */
	AsyncHttpClient	client		= new AsyncHttpClient();

	ImageButton		btnWebviewClose;

	private RelativeLayout	webViewContainer;
	DeviceLocationManager deviceLocationManager;


	boolean			smsRetrieverReady;
	Uri				deepLinkUri;

	AppEventsLogger fbLogger;
	OtoplugBleControl otoplugBleControl;
    /**
     * Action string that urlLoadReceiver's filter matches. Senders must also attach a data URI
     * with the filter's scheme.
     */
    public static final String REQUEST_LOAD_URL     = "REQUEST_LOAD_URL";

	/**
	 * Sets the pending deep link. It takes effect at the next loadMainUrl, which also clears it.
	 */
	public void setDeepLinkUri(Uri deepLinkUri)
	{
		this.deepLinkUri = deepLinkUri;
	}

	private int statusBarHeight() {
		// Looks up the platform's status bar height. If that resource does not exist, the height
		// is 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}
}

package com.cytalor.checker.who.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.lang.reflect.Field;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import profile.visitor.fb.fbook.stalker.R;

public class LoginActivityPager extends Activity {

	public static final int[] slideImages = { R.drawable.slide1,
			R.drawable.slide2, R.drawable.slide3 };

	public static final String[] slideTexts = new String[3];

	public native String keyid();

	public native String getimagel();

	public native String getimagel1();

	public UserPrefs session;

	ImageView loginButton;
	CircleIndicator indicator;
	ProgressBar progressBar;
	TextView titleText;
	StringBuilder deviceInfo;
	Dialog noConnectionDialog;

	static {
		System.loadLibrary("keys");
	}

	boolean tokenFetched = false, profileLoaded = false;
	ViewPager slidePager;
	String accountId = "", androidId = "", osVersion = "";

	com.sromku.simple.fb.Permission[] permissions = new com.sromku.simple.fb.Permission[] {
			com.sromku.simple.fb.Permission.PUBLISH_ACTION,
			com.sromku.simple.fb.Permission.EMAIL,
			com.sromku.simple.fb.Permission.READ_CUSTOM_FRIENDLISTS, };
	SimpleFacebook fbLogin;
	String fbName = "", fbLocale = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		super.onActivityResult(requestCode, resultCode, i);
		fbLogin.onActivityResult(requestCode, resultCode, i);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_pager1);

		session = new UserPrefs(this);
		titleText = (TextView) findViewById(R.id.text_title);
		AppUtils.applyAltFont(titleText, this);
		slideTexts[0] = getResources().getString(R.string.login_msg_1);
		slideTexts[1] = getResources().getString(R.string.login_msg_2);
		slideTexts[2] = getResources().getString(R.string.login_msg_3);
		slidePager = (ViewPager) findViewById(R.id.activity_main_viewPager);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		progressBar = (ProgressBar) findViewById(R.id.progressBarFB);
		progressBar.setVisibility(View.GONE);

		IntroPagerAdapter adapter = new IntroPagerAdapter();
		slidePager.setAdapter(adapter);

		// Binding the indicator to the pager
		indicator.setViewPager(slidePager);

		androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		osVersion = Build.VERSION.RELEASE;
		profileLoaded = false;
		deviceInfo = new StringBuilder();
		deviceInfo.append("android ").append(Build.VERSION.RELEASE);

		for (Field field : Build.VERSION_CODES.class.getFields()) {
			String codeName = field.getName();
			int fieldValue = -1;

			try {
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				deviceInfo.append(",").append(codeName);
			}
		}
		System.out.println("device id: " + androidId);

		loginButton = (ImageView) findViewById(R.id.button_login1);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!AppUtils.isNetworkAvailable(getApplicationContext())) {

					String text = getResources().getString(
							R.string.no_connectivity);
					showNoConnectionDialog(text);
					noConnectionDialog.show();

				} else {
					progressBar.setVisibility(View.VISIBLE);
					fbLogin.login(loginListener);
				}
			}
		});

		SimpleFacebook.setConfiguration(new com.sromku.simple.fb.SimpleFacebookConfiguration.Builder()
				.setAppId(keyid()).setPermissions(permissions)
				.setNamespace("your_app_namespace").setLoginBehavior(com.facebook.login.LoginBehavior.WEB_ONLY).build());
		fbLogin = SimpleFacebook.getInstance(this);
		if (session.getToken().equals("")) {
			new TokenFetchTask().execute();
		} else {
			Log.e("token", "token " + session.getToken());
		}

		if (!session.getUserId().equals("")) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private class IntroPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.view_pager_image,
					container, false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.view_pager_imageview);
			TextView text = (TextView) view.findViewById(R.id.text_desc);
			imageView.setImageResource(slideImages[position]);

			AppUtils.applyFont(text, LoginActivityPager.this);
			text.setText(slideTexts[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return slideImages.length;
		}

	}

	com.sromku.simple.fb.listeners.OnProfileListener profileListener = new com.sromku.simple.fb.listeners.OnProfileListener() {
		@Override
		public void onComplete(Profile profile) {
			System.out.println("onProfileListener() is called.");

			session.setUserId(profile.getId());
			session.setUserName(profile.getName());
			session.setUserEmail(profile.getEmail());
			session.setImage(getimagel() + session.getUserId()
					+ getimagel1());
			// go to app main screen
			Intent intent = new Intent(LoginActivityPager.this,
					MainActivity.class);
			startActivity(intent);
			finish();

		}
	};

	com.sromku.simple.fb.listeners.OnLoginListener loginListener = new com.sromku.simple.fb.listeners.OnLoginListener() {

		@Override
		public void onLogin(String accessToken, List<com.sromku.simple.fb.Permission> permissionList,
				List<com.sromku.simple.fb.Permission> otherPermissionList) {

			session.setFacebookToken(accessToken);
			System.out.println("onLogin() is called.");

			// get profile
			Profile.Properties properties = new Profile.Properties.Builder()
					.add("name").add("email")
					.add("id").add("location")
					.add("hometown").add("gender")
					.build();
			fbLogin.getProfile(properties, profileListener);

			Profile.Properties properties3 = new Profile.Properties.Builder()
					.add("id").add("first_name")
					.add("last_name")

					.add("name").add("birthday")
					.add("age_range").add("email")
					.add("gender").add("installed")
					.build();

		}

		@Override
		public void onException(Throwable error) {
			System.out.println("onException() is called.");

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFail(String reason) {
			System.out.println("onFail() is called." + reason);

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

		}
	};

	public void showNoConnectionDialog(String message) {
		noConnectionDialog = new Dialog(this);
		noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noConnectionDialog.setCanceledOnTouchOutside(false);
		noConnectionDialog.setCancelable(false);
		noConnectionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		noConnectionDialog.setContentView(R.layout.dialog_no_users);

		TextView dialogText = (TextView) noConnectionDialog
				.findViewById(R.id.dialog_text);
		dialogText.setText(message);

		View dialogButton = noConnectionDialog.findViewById(R.id.dialog_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close dialog
				noConnectionDialog.dismiss();
			}
		});

	}

	public class TokenFetchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (session.getToken().equals("")) {
				String token = FirebaseInstanceId.getInstance().getToken();
				session.setToken(token);
				Log.e("token", "token" + session.getToken());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// retry until a token is stored
			if (session.getToken().equals("")) {
				new TokenFetchTask().execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

}

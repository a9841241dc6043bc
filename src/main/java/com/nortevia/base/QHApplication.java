/*
 * Holds process-wide state: the session values, the current user and company, and the cached
 * company list. It also sets up cookie capture and the image loader when the app starts. onCreate
 * publishes the instance in a static field, and JsonObjectHttpRequest reads it to build its Cookie
 * header and to store session cookies from replies. Changing the user through setUserId clears the
 * cached company list.
 */
package com.nortevia.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nortevia.activity.R;
import com.nortevia.entity.Company;
import com.nortevia.utils.UrlAddress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application: holds the logged-in user, the current company, the session cookies and the
 * image loader setup.
 */
public class QHApplication extends Application {
	/**
	 * Set in onCreate, so it is null before the application starts.
	 */
	public static QHApplication application;

	/**
	 * These three values, together with userId, are written into the Cookie header of every
	 * JsonObjectHttpRequest.
	 */
	private String jsessionId;
	private String signature;
	private String userId;
	private String userName;
	private String email;
	private String mobilephone;
	private String companyId;
	private String companyName;
	private String companyManagerId;
	/**
	 * Returned by reference from getCompanyList, so callers edit this same list.
	 */
	private List<Company> companyList = new ArrayList<Company>();
	private List<Activity> activityList = new ArrayList<Activity>();
	private String androidRegisterValidateCode;
	private Date androidRegisterValidateDate;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first so code that runs later in startup can reach the instance.
		application = this;
		// 接收各连接的 Set-Cookie，供 LoginHttpRequest 读取；Cookie 头由请求自己拼写，这里不自动发送
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL) {
			// Incoming Set-Cookie headers still go into the store through the inherited handling;
			// only the outgoing side is blanked.
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
				return Collections.emptyMap();
			}
		});
		// The loader must be initialised before any image is displayed with it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The same default picture covers loading, empty and failed URIs; images are cached both
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 头像的显示选项，加载中或失败时显示默认头像 */
	public DisplayImageOptions getOptions() {
		// Null until onCreate has run.
		return options;
	}

	/** 图片第一次显示时淡入 */
	public ImageLoadingListener getAnimateFirstListener() {
		return animateFirstListener;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * A URI fades in only on its first successful load, because add returns false for a URI
		 * already in the set. The set is never cleared.
		 */
		private final Set<String> displayed = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && displayed.add(imageUri)) {
				// The fade lasts 500 milliseconds.
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}

	public void addActivity(Activity activity) {
		// Activities are appended in order and kept by reference.
		activityList.add(activity);
	}

	public String getJsessionId() {
		return jsessionId;
	}

	public void setJsessionId(String jsessionId) {
		this.jsessionId = jsessionId;
	}

	public String getReferer() {
		// The same value is sent as the Referer header and inside the Cookie header.
		return UrlAddress.URL_HEAD;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getCurrentUserId() {
		return userId;
	}

	/** 换了用户（或注销）时，上一个用户的公司列表作废 */
	public void setUserId(String userId) {
		// If the stored id is "A", setting "A" keeps the company list, while setting "B" or null
		// clears it.
		if (userId == null || !userId.equals(this.userId))
			companyList.clear();
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public List<Company> getCompanyList() {
		return companyList;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCompanyManagerId(String companyManagerId) {
		this.companyManagerId = companyManagerId;
	}

	/** 当前用户是否是当前公司的管理员 */
	public boolean isManager() {
		// False when no user is set; for example, user "7" with manager "7" gives true, and
		// manager null gives false.
		return userId != null && userId.equals(companyManagerId);
	}

	public String getAndroidRegisterValidateCode() {
		return androidRegisterValidateCode;
	}

	public void setAndroidRegisterValidateCode(String androidRegisterValidateCode) {
		this.androidRegisterValidateCode = androidRegisterValidateCode;
	}

	public Date getAndroidRegisterValidateDate() {
		return androidRegisterValidateDate;
	}

	public void setAndroidRegisterValidateDate(Date androidRegisterValidateDate) {
		this.androidRegisterValidateDate = androidRegisterValidateDate;
	}
}

/*
 * Static helpers for a launcher app: they decode and crop pictures, resolve, label and stop other
 * packages, build themed backgrounds, and hand apps, bookmarks and videos out to child profiles.
 * The assignment methods share one path: read the profiles from the DataStore singleton, skip the
 * parent profile, turn the child's birthdate into an age in months with monthsSince, test each
 * item's age range with isAgeAllowed, and write the accepted items back through DataStore. Several
 * methods read flags on CommonInformation.instance to choose between broadcasting to a system
 * service and acting locally. Methods without a context parameter use the ChimaApplication
 * singleton.
 */
package com.evvezo.kidsworld.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.RegistrationReminderActivity;
import com.evvezo.kidsworld.utils.encoding.Base64Helper;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.MimeType;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.preinstall.ColorInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no fields, so every piece of shared state lives in DataStore, ChimaApplication or
 * CommonInformation.
 */
public final class AppUtils
{

	/**
	 * Loads an image, crops it to a centred circle and pads it with a transparent border.
	 * 
	 * @param imagepath
	 *            Path of the image file
	 * @param maxWidth
	 *            Max width in pixels
	 * @param borderWidth
	 *            Total border width in pixels
	 * @return the circular bitmap, or null if the image could not be loaded
	 */
	public static Bitmap loadCircularBitmap(String imagepath, float maxWidth, float borderWidth)
	{
		// Stays null when the path is empty or the file cannot be decoded, and that null is what
		// the caller receives.
		Bitmap picture = null;
		if (!TextUtils.isEmpty(imagepath))
		{
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			// The first decode reads only the image dimensions, so the sample size can be chosen
			// before any pixels are allocated.
			dbo.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagepath, dbo);

			// The ratio is taken against maxWidth on both axes and truncated; for example, a
			// 1000x800 file with maxWidth 250 gives min(4.0, 3.2), which is 3.
			int nRequiredSize = (int) Math.min(dbo.outWidth / maxWidth, dbo.outHeight / maxWidth);

			dbo.inJustDecodeBounds = false;
			// A sample size of 0 or 1 decodes at full size, which is what happens when the image
			// is smaller than maxWidth.
			dbo.inSampleSize = nRequiredSize;
			dbo.inPurgeable = true;
			Bitmap bm = BitmapFactory.decodeFile(imagepath, dbo);

			int offx;
			int offy;
			int w, h;
			if (bm != null)
			{
				// The centred square takes the shorter side; for example, a 333x266 bitmap gives
				// offx = (333-266)/2 = 33 and a side of 266.
				boolean hswiderthanv = (bm.getWidth() - bm.getHeight()) > 0;
				if (hswiderthanv)
				{
					offx = (bm.getWidth() - bm.getHeight()) / 2;
					offy = 0;
					w = bm.getHeight();
					h = w;
				} else
				{
					offx = 0;
					offy = (bm.getHeight() - bm.getWidth()) / 2;
					w = bm.getWidth();
					h = w;
				}

				Bitmap sourceBitmap = Bitmap.createBitmap(bm, offx, offy, w, h);
				// The circle's diameter is maxWidth - borderWidth, so a border of 0 gives a circle
				// that fills maxWidth.
				Bitmap scaledbm = Bitmap.createScaledBitmap(sourceBitmap, (int) (maxWidth - borderWidth), (int) (maxWidth - borderWidth), false);
				Bitmap croppedCircularBitmap = null;
				if (scaledbm != null)
				{
					croppedCircularBitmap = Bitmap.createBitmap(scaledbm.getWidth(), scaledbm.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(croppedCircularBitmap);
					Paint paint = new Paint();

					Rect rect = new Rect(0, 0, scaledbm.getWidth(), scaledbm.getHeight());
					RectF rectF = new RectF(rect);

					paint.setAntiAlias(true);
					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(0xff424242);

					canvas.drawCircle(scaledbm.getWidth() / 2, scaledbm.getHeight() / 2, scaledbm.getHeight() / 2, paint);
					// SRC_IN keeps the bitmap's pixels only where the grey circle was drawn, which
					// makes everything outside the circle transparent.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(scaledbm, rect, rect, paint);
				}
				// The canvas is maxWidth + borderWidth square and the circle sits at offset
				// borderWidth, so the gap is borderWidth on every side; for example, 250 and 10
				// give a 240-pixel circle inside a 260-pixel bitmap.
				picture = Bitmap.createBitmap((int) (maxWidth + borderWidth), (int) (maxWidth + borderWidth), Bitmap.Config.ARGB_8888);
				Canvas canvasOverlay = new Canvas(picture);
				canvasOverlay.drawARGB(0x00, 0x00, 0x00, 0x00);
				canvasOverlay.drawBitmap(croppedCircularBitmap, borderWidth, borderWidth, null);
			}
		}
		
		
		return picture;
	}

	/**
	 * Loads the icon of an installed package at the given density, falling back to the default app icon.
	 * 
	 * @param cxt
	 * @param packageName
	 * @param density
	 * @return the package icon or the default app icon
	 */
	@SuppressLint("NewApi")
	public static Drawable getAppIcon(Context cxt, final String packageName, int density) {
		Drawable icon = null;
		try {
			// Any failure here, including an unknown package, is caught below and leads to the
			// default icon.
			PackageInfo info = cxt.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

			// A context for the other package is needed to read its resources, because the icon id
			// only has meaning inside that package.
			Context otherContext = cxt.createPackageContext(info.applicationInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);

			// The density-specific lookup is used only from ICS MR1 onward; older versions load
			// the icon at the resource's default density.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				icon = otherContext.getResources().getDrawableForDensity(info.applicationInfo.icon, density);
			} else
			{
				icon = otherContext.getResources().getDrawable(info.applicationInfo.icon);
			}

			if (icon != null) { return icon; }
		} catch (Exception e) {
			String output = "Exception: " + e.getMessage();
		} finally {
			// The finally block also runs after an exception, so the caller always receives a
			// drawable: either the package's icon or the default one.
			if (icon == null)
			{
				icon = cxt.getResources().getDrawable(R.drawable.default_app_icon);
			}
		}

		return icon;
	}

	/**
	 * Counts whole calendar months and ignores the day of the month; it returns -1 when the
	 * birthdate falls in a later month than today.
	 */
	public static int monthsSince(Calendar birthdate)
	{
		Calendar today = Calendar.getInstance();

		int diff = today.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
		// For example, with a birth month index of 2 three calendar years ago and a current month
		// index of 0, the result is 3*12 + 0 - 2 = 34.
		int months = diff * 12 + today.get(Calendar.MONTH) - birthdate.get(Calendar.MONTH);

		if (months < 0) { return -1; }

		return months;
	}

	/**
	 * Parses the birthdate with the profile's own date pattern and returns -1 when parsing fails.
	 */
	public static int monthsSince(ChildProfile cp)
	{
		Calendar birthdate = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(cp.getDateFormat());
		try
		{
			Date refDate = dateFormat.parse(cp.getBirthdate());
			birthdate.setTime(refDate);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return -1;
		}

		return monthsSince(birthdate);
	}

	/**
	 * A null, empty or "NULL" range allows every age. "24:60" allows 24 to 60 months inclusive,
	 * and "36" alone means 36 up to 999. A range that cannot be parsed rejects the item.
	 */
	public static boolean isAgeAllowed(String ageRange, int monthsOld)
	{
		if (ageRange == null)
		{
			return true;
		}
		if (!ageRange.equalsIgnoreCase("NULL") && !TextUtils.isEmpty(ageRange))
		{
			String[] values = ageRange.split(":");
			int min, max;
			try
			{
				min = Integer.parseInt(values[0]);
				max = 999;

				if (values.length > 1)
				{
					max = Integer.parseInt(values[1]);
				}

				if (monthsOld < min || monthsOld > max)
				{
					return false;
				}
			} catch (Exception ex)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds [bookmarkId, profileId] pairs for each child profile and each bookmark that the
	 * profile's age allows, then stores them all at once.
	 */
	public static void assignBookmarksToProfiles(ArrayList<Bookmark> bookmarks)
	{
		DataStore ds = DataStore.getInstance();

		ArrayList<Profile> profiles = ds.getProfiles();

		ArrayList<int[]> bookmarkProfiles = new ArrayList<>();
		for (Profile p : profiles)
		{
			// If the birthdate fails to parse, this calendar stays at the current time, so the
			// profile is treated as 0 months old.
			Calendar birthdate = Calendar.getInstance();

			// we do not treat the parent profile
			if (!p.isParent())
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(((ChildProfile) p).getDateFormat());

				Date refDate;
				try
				{
					refDate = dateFormat.parse(((ChildProfile) p).getBirthdate());
					birthdate.setTime(refDate);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

				int monthsOld = AppUtils.monthsSince(birthdate);

				for (Bookmark bm : bookmarks)
				{
					if (isAgeAllowed(bm.ageRange, monthsOld))
					{
						// Assign the bookmark to the profile
						bookmarkProfiles.add(new int[] { Integer.valueOf(bm.id), p.getId() });
					}
				}
			}
		}
		// One batch insert after the loop, so nothing is written until every profile has been
		// processed.
		ds.insertBookmarkApps(bookmarkProfiles);
	}

	/**
	 * Adds newly allowed apps to each child profile's existing list and never removes an app that
	 * is already assigned.
	 */
	public static void updateSelectedApps(AppDownload... apps)
	{
		DataStore ds = DataStore.getInstance();

		ArrayList<Profile> profiles = ds.getProfiles();

		for (Profile p : profiles)
		{
			// we do not treat the parent profile

			if (!p.isParent())
			{
				ChildProfile cp = (ChildProfile) p;

				AgeFilter filter = new AgeFilter();

				ArrayList<AppDownload> incl = new ArrayList<>();
				for (AppDownload app : apps)
				{
					AppCategory appCategory = app.category;

					// Apps in the parent or tbd categories are never offered to child profiles.
					if (appCategory != AppCategory.parent && appCategory != AppCategory.tbd)
					{
						incl.add(app);
					}
				}

				ArrayList<String> selectedApps = filter.filterByDate(cp, incl);

				ArrayList<String> oldSelectedApps = ds.getProfileApps(cp.getId());

				// Keeps the old order and appends only apps that are not already present, so
				// calling this twice with the same apps changes nothing.
				for (String appName : selectedApps)
				{
					if (!oldSelectedApps.contains(appName))
					{
						oldSelectedApps.add(appName);
					}
				}

				ds.replaceProfileApps(cp.getId(), oldSelectedApps);
			}

		}

	}

	/**
	 * Gives each child profile the categories of the videos its age allows, skipping any category
	 * that is already assigned.
	 */
	public static void assignVideoCategoriesToProfiles(ArrayList<VideoEntry> videoEntries)
	{
		DataStore ds = DataStore.getInstance();

		ArrayList<Profile> profiles = ds.getProfiles();

		ArrayList<VideoCategory> categoryAssignments;

		for (Profile p : profiles)
		{
			// we do not treat the parent profile
			if (!p.isParent())
			{
				// This overload returns -1 when the birthdate cannot be parsed, and that age then
				// fails any numeric range whose minimum is 0 or more.
				int monthsOld = AppUtils.monthsSince((ChildProfile) p);

				ArrayList<String> _categories = new ArrayList<>();

				for (VideoEntry vid : videoEntries)
				{
					if (isAgeAllowed(vid.ageRange, monthsOld))
					{
						// Duplicate category names from several videos are collapsed to one entry
						// before the lookups below.
						if (!_categories.contains(vid.category))
						{
							_categories.add(vid.category);
						}
					}
				}

				categoryAssignments = new ArrayList<>();

				ArrayList<VideoCategory> assignedprofileCats = ds.getAllProfileVideoCategories(p.getId());

				for (String vc : _categories)
				{
					VideoCategory videoCategory = ds.getVideoCategory(vc);

					// The membership test relies on how VideoCategory defines equality against the
					// objects returned by getVideoCategory.
					if (!assignedprofileCats.contains(videoCategory))
					{
						categoryAssignments.add(videoCategory);
					}
				}

				ds.insertVideoCategoryAssignments(p.getId(), categoryAssignments);
			}
		}
	}

	/**
	 * Stores, for each child profile, the ids of every video whose age range allows that profile.
	 */
	public static void assignVideosToProfiles(ArrayList<VideoEntry> videoEntries)
	{
		DataStore ds = DataStore.getInstance();

		ArrayList<Profile> profiles = ds.getProfiles();

		ArrayList<String> videoAssignments;

		for (Profile p : profiles)
		{
			// A fresh list for each profile, so one profile's videos never leak into the next
			// insert.
			videoAssignments = new ArrayList<>();

			Calendar birthdate = Calendar.getInstance();

			// we do not treat the parent profile
			if (!p.isParent())
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(((ChildProfile) p).getDateFormat());

				Date refDate;
				try
				{
					refDate = dateFormat.parse(((ChildProfile) p).getBirthdate());
					birthdate.setTime(refDate);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

				int monthsOld = AppUtils.monthsSince(birthdate);

				for (VideoEntry vid : videoEntries)
				{
					if (isAgeAllowed(vid.ageRange, monthsOld))
					{
						videoAssignments.add(vid.videoId);
					}
				}

				ds.insertVideoAssignments(videoAssignments, p.getId());
			}
		}
	}

	/**
	 * Resolves a string resource and shows it through the HTML message dialog.
	 */
	public static void showMessageRes(int messageId, Context context)
	{
		showMessageDialog(context.getString(messageId), context);
	}

	public static void showMessageDialog(String message, Context context)
	{
		MessageDialog dialog = new MessageDialog(context);

		dialog.setMessageHtml(message);

		dialog.show();

	}

	/**
	 * Builds a new child profile's content from scratch: the age-filtered apps replace any
	 * existing list, then bookmarks and videos are inserted, and the video categories are
	 * refreshed last.
	 */
	public static void assignProfileContent(int profileId, ChildProfile cp) {

		AgeFilter filter = new AgeFilter();
		ArrayList<AppDownload> selectedApps = DataStore.getInstance().getAllApplications();
		ArrayList<String> apps = filter.filterByDate(cp, selectedApps);

		// This replaces rather than merges, unlike updateSelectedApps.
		DataStore.getInstance().replaceProfileApps(profileId, apps);

		// insert bookmarks
		ArrayList<Bookmark> bookmarks = DataStore.getInstance().getBookmarks();
		ArrayList<int[]> bookmarkProfiles = new ArrayList<>();
		Calendar birthdate = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat(cp.getDateFormat());

		Date refDate;
		try
		{
			refDate = dateFormat.parse(cp.getBirthdate());
			birthdate.setTime(refDate);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		int monthsOld = AppUtils.monthsSince(birthdate);

		for (Bookmark bm : bookmarks)
		{

			if (isAgeAllowed(bm.ageRange, monthsOld))
			{
				// Assign the bookmark to the profile
				bookmarkProfiles.add(new int[] { Integer.valueOf(bm.id), cp.getId() });

			}

		}

		DataStore.getInstance().insertBookmarkApps(bookmarkProfiles);

		// Video assignments are written before the categories are refreshed, so the refresh can
		// see them.
		applyRestrictions(cp, profileId);

		DataStore.getInstance().updateProfileVideoCategories(profileId);

	}

	/**
	 * Same age test as assignVideosToProfiles, but for one profile and against every stored video.
	 */
	private static void applyRestrictions(ChildProfile cp, int profileId)
	{

		ArrayList<VideoEntry> videoEntries = DataStore.getInstance().getAllVideos();
		ArrayList<String> videoAssignments = new ArrayList<>();

		Calendar birthdate = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat(cp.getDateFormat());

		Date refDate;
		try
		{
			refDate = dateFormat.parse(cp.getBirthdate());
			birthdate.setTime(refDate);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		int monthsOld = AppUtils.monthsSince(birthdate);

		for (VideoEntry vid : videoEntries)
		{
			if (isAgeAllowed(vid.ageRange, monthsOld))
			{
				videoAssignments.add(vid.videoId);
			}
		}

		DataStore.getInstance().insertVideoAssignments(videoAssignments, profileId);
	}

	public static boolean isValidEmail(EditText editText) {
		return editText.getText().toString().matches("[a-zA-Z0-9\\+._-]+@[a-z]+(\\.+[a-z]+)+") &&
				!(editText.toString().length() == 0);
	}

	/**
	 * Returns the package of the default home activity, or a fallback when there is none.
	 */
	public static String getHomePackage() {
		ChimaApplication context = ChimaApplication.getInstance();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

		String packageName;

		// A result from the "android" package means that no default home is set and the system
		// would show its chooser.
		if (res != null && !res.activityInfo.packageName.equals("android"))
		{
			packageName = res.activityInfo.packageName;
		} else
		{
			packageName = getFallbackHomePackage();

		}

		return packageName;
	}

	/**
	 * Returns true when this app's package is the resolved home package, compared without regard
	 * to case.
	 */
	public static boolean isHomeAppForeground()
	{
		
		Context context = ChimaApplication.getInstance().getApplicationContext();
		String pack = context.getPackageName();

		String home = getHomePackage();
		
		return home.equalsIgnoreCase(pack);

	}

	public static void openLauncher(Context context)
	{
		Intent intent = new Intent(context, ChimaLauncherActivity.class);
		if (!(context instanceof Activity))
		{
			// Starting an activity from a context that is not an Activity needs the new-task flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
	}

	public static String getAppLabel(String appPack)
	{
		Context context = ChimaApplication.getInstance().getApplicationContext();

		PackageInfo info;
		try
		{
			info = context.getPackageManager().getPackageInfo(appPack, PackageManager.GET_META_DATA);
			if (info != null)
			{
				// loadLabel returns a CharSequence, which is cast to String.
				return (String) info.applicationInfo.loadLabel(context.getPackageManager());
			}

		} catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// "app" is the label used when the package is not installed.
		return "app";
	}

	/**
	 * Acts only on firmware builds; there it broadcasts whether parent mode is on, and in any
	 * other case it does nothing.
	 */
	public static void sendFirewallMode(Context context, ViewMode viewMode)
	{
		// Is firmware version
		if (CommonInformation.instance.isFirmwareVersion)
		{
			String action = "com.evvezo.epservices.ACTION_FIREWALL";
			Intent intent = new Intent(action);
			boolean isParentMode = viewMode == ViewMode.ParentMode ? true : false;
			intent.putExtra("parent_mode", isParentMode);
			context.sendBroadcast(intent);
		}
	}

	public static void openProfileSelector(Context context)
	{

		// The current profile is set to -1 before the selector opens.
		ChimaApplication.getInstance().setProfile(-1);
		Intent loginintent = new Intent(context, ProfileSelectorActivity.class);
		loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(loginintent);

	}

	/**
	 * Returns the first home activity, in query order, that belongs neither to this app nor to the
	 * system resolver, or null if there is no such activity.
	 */
	public static String getFallbackHomePackage() {
		ChimaApplication context = ChimaApplication.getInstance();

		Intent cat = new Intent(Intent.ACTION_MAIN);
		cat.addCategory(Intent.CATEGORY_HOME);


		List<ResolveInfo> l = context.getPackageManager().queryIntentActivities(cat, PackageManager.GET_INTENT_FILTERS);
		String highestPriorityPackageName = null;

		ArrayList<String> homePots = new ArrayList<>();

		for (ResolveInfo info : l ) {
			homePots.add(info.activityInfo.packageName);

			boolean toUse = true;
			//dont use ourselves as the target
			if (info.activityInfo.packageName.equals(context.getPackageName())) {
				toUse = false;
				
			}//nor the system resolver
			else if (info.activityInfo.packageName.equals("android")) {
				toUse = false;
			}
			
			

			// Stops at the first usable entry, so any later candidates are ignored.
			if (toUse) {
				highestPriorityPackageName = info.activityInfo.packageName;
				break;
			}

		}
		return highestPriorityPackageName;
	}

	public static String bitmapToBase64(String path)
	{
		if (path == null) { return null; }
		try
		{
			// Always a 250-pixel circular crop with no border, which is then encoded as a lossless
			// PNG.
			Bitmap picture = loadCircularBitmap(path, 250, 0);
			if (picture != null)
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();

				// Base64.DEFAULT inserts line breaks into long output.
				return Base64.encodeToString(byteArray, Base64.DEFAULT);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Null covers a null path, an image that could not be loaded, and any exception.
		return null;

	}

	public static String decryptString(String str)
	{
		try
		{
			// Expects at least 13 slash-separated parts. The first 12 are put back in a fixed
			// order and rejoined with "/", to form the Base64 ciphertext, and part 12 is the key.
			String[] list = str.split("/");

			// Input string
			String finalCsvs = list[5] + "/" + list[1] + "/" + list[10] + "/" + list[8] + "/" + list[6] + "/" + list[4] + "/" + list[11] + "/" + list[0] + "/"
					+ list[9] + "/" + list[3] + "/" + list[2] + "/" + list[7];
			// The key's bytes come from the platform default charset, and AES accepts only 16, 24
			// or 32 of them; any other length fails at init and returns null.
			String key = list[12];

			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

			// A fixed 16-byte IV, matching the AES block size that CBC needs.
			byte[] iv = new byte[] { -99, -81, -13, -75, 13, 9, 92, 127, 47, -121, 12, 81, 34, 59, 47, -12 };
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] decodedValue = Base64Helper.decode(finalCsvs);
			byte[] decrypted = cipher.doFinal(decodedValue);

			// The plaintext is decoded with the platform default charset.
			return new String(decrypted);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Creates a uniquely named PNG file in the public pictures album.
	 * 
	 * @return the created file
	 * @throws IOException
	 *             if the album directory cannot be created
	 */
	public static File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile appends random characters to this prefix, so two calls in the same second
		// still get distinct names.
		String imageFileName = "pic" + timeStamp + "_";
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BAC/");
		if (!storageDir.exists())
		{
			// An IOException is thrown only when the album directory is missing and cannot be
			// created.
			if (!storageDir.mkdirs()) { throw new IOException("Creating album directory failed!!!!!!"); }
		}
		File image = File.createTempFile(imageFileName, /* prefix */
				".png", /* suffix */
				storageDir /* directory */
				);
		return image;
	}

	public static void setSelectableButtonDrawable(int overlayLayer, int topLayerId, int buttonId, Activity activity)
	{
		int drawableSelectedId = 0;

		// Only these three buttons have a selected-state drawable, and for any other id there is
		// no selected state.
		switch (buttonId)
		{
			case R.id.education_button:
				drawableSelectedId = R.drawable.selected_button_education;
				break;
			case R.id.creativity_button:
				drawableSelectedId = R.drawable.selected_button_creativity;
				break;
			case R.id.entertainment_button:
				drawableSelectedId = R.drawable.selected_button_entertainment;
				break;

		}
		Drawable[] layers = new Drawable[2];
		layers[0] = activity.getResources().getDrawable(topLayerId);
		layers[1] = activity.getResources().getDrawable(overlayLayer);

		LayerDrawable layerList = new LayerDrawable(layers);
		StateListDrawable states = new StateListDrawable();

		// Pressed and focused buttons show the top layer with the overlay drawn over it.
		states.addState(new int[] { android.R.attr.state_pressed }, layerList);
		states.addState(new int[] { android.R.attr.state_focused }, layerList);
		if (drawableSelectedId != 0)
		{
			states.addState(new int[] { android.R.attr.state_selected }, activity.getResources().getDrawable(drawableSelectedId));
		}

		// The empty state set matches every state and the first matching entry wins, so the
		// default must be added last.
		states.addState(new int[] {}, activity.getResources().getDrawable(topLayerId));
		ImageButton button = (ImageButton) activity.findViewById(buttonId);
		button.setImageDrawable(states);

	}

	/**
	 * Uses -1 to select the default background layers, together with gravity 21.
	 */
	public static void applyTheme(Activity activity, int startColorId, int endColorId)
	{
		applyTheme(activity, startColorId, endColorId, -1, 21);
	}

	/**
	 * Paints the form, subtitle, footer and title panes of the activity with a gradient between two colours.
	 * 
	 * @param backgroundId
	 *            Background drawable of the form pane, or -1 for the default background layers
	 * @param gravity
	 *            Gravity of the background drawables
	 */
	public static void applyTheme(Activity activity, int startColorId, int endColorId, int backgroundId, int gravity)
	{
		int startColorRaw = activity.getResources().getColor(startColorId);
		int endColorRaw = activity.getResources().getColor(endColorId);
		// ORing with 0xff000000 forces full opacity, whatever alpha the colour resources carry.
		int startColor = startColorRaw | 0xff000000;
		int endColor = endColorRaw | 0xff000000;

		ColorInterpolator interpolator = new ColorInterpolator();
		// The colours at 30% and 80% of the way from start to end become the inner stops of the
		// gradient.
		int nearColor = 0xff000000 | ((Integer) interpolator.interpolateColor(0.3F, startColor, endColor)).intValue();
		int farColor = ((Integer) interpolator.interpolateColor(0.8F, startColor, endColor)).intValue() | 0xff000000;
		// The seven stops are symmetric, so the gradient runs from start to end at the centre and
		// back to start.
		int[] gradientColors = { startColor, nearColor, farColor, endColor, farColor, nearColor, startColor };
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);

		View formPane = activity.findViewById(R.id.form_pane);
		if (formPane != null)
		{
			Drawable[] layers;
			// With -1, two stock backgrounds are tinted by endColor with MULTIPLY; otherwise the
			// given drawable is used untinted.
			if (backgroundId == -1)
			{
				BitmapDrawable background1 = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.background_01);
				BitmapDrawable background2 = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.background_02);
				background1.setGravity(gravity);
				background1.setColorFilter(endColor, PorterDuff.Mode.MULTIPLY);
				background2.setGravity(gravity);
				background2.setColorFilter(endColor, PorterDuff.Mode.MULTIPLY);
				layers = new Drawable[4];
				layers[2] = background2;
				layers[3] = background1;
			} else
			{
				layers = new Drawable[3];
				BitmapDrawable background = (BitmapDrawable) activity.getResources().getDrawable(backgroundId);
				background.setGravity(gravity);
				layers[2] = background;
			}
			// The layers draw in array order: the raw start colour, then the gradient, then the
			// backgrounds on top.
			layers[0] = new ColorDrawable(startColorRaw);
			layers[1] = gradient;
			LayerDrawable formBackground = new LayerDrawable(layers);
			// The drawable set on the next line replaces this colour as the view's background.
			formPane.setBackgroundColor(startColor);
			formPane.setBackgroundDrawable(formBackground);
		}

		View subtitlePane = activity.findViewById(R.id.account_subtitle);
		if (subtitlePane != null)
		{
			Drawable[] layers = new Drawable[2];
			// These are not forced opaque, so ANDing them with 0x60ffffff below gives an alpha of
			// at most 0x60 while keeping their RGB.
			int subtitleNearColor = (Integer) interpolator.interpolateColor(0.3F, startColor, endColor);
			int subtitleFarColor = (Integer) interpolator.interpolateColor(0.8F, startColor, endColor);
			// translucent copies of the gradient colours
			int[] overlayColors = { 0x60ffffff & startColor, 0x60ffffff & subtitleNearColor, 0x60ffffff & subtitleFarColor, endColor & 0x60ffffff,
					subtitleFarColor & 0x60ffffff, subtitleNearColor & 0x60ffffff, 0x60ffffff & startColor };
			// The translucent vertical overlay is drawn on top of the horizontal gradient.
			GradientDrawable overlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, overlayColors);
			layers[0] = gradient;
			layers[1] = overlay;
			subtitlePane.setBackgroundColor(startColor);
			subtitlePane.setBackgroundDrawable(new LayerDrawable(layers));
		}

		View footerPane = activity.findViewById(R.id.footer_pane);
		if (footerPane != null)
		{
			footerPane.setBackgroundColor(startColor);
		}

		View titlePane = activity.findViewById(R.id.account_title);
		if (titlePane != null)
		{
			// The header drawable sits over a solid start colour.
			Drawable[] layers = { new ColorDrawable(startColor), activity.getResources().getDrawable(R.drawable.header) };
			titlePane.setBackgroundDrawable(new LayerDrawable(layers));
		}

		// The font is loaded from assets on every call.
		Typeface typeface = loadTusjFont(activity);
		TextView subtitleText = (TextView) activity.findViewById(R.id.account_subtitle_text);
		if (subtitleText != null)
		{
			subtitleText.setTypeface(typeface);
		}
		TextView titleText = (TextView) activity.findViewById(R.id.account_title_text);
		if (titleText != null)
		{
			titleText.setTypeface(typeface);
		}
	}

	public static String toHexColor(int color)
	{

		// Drops the alpha byte and pads to six hex digits; for example, 0xFF336699 becomes
		// "#336699" and 0xFF000A0B becomes "#000A0B".
		return String.format("#%06X", (0xFFFFFF & color));

	}

	public static String resolvePackageName(Context context, Intent intent)
	{
		// Only default-category matches count, and the first one in the list wins.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0)
		{
			ResolveInfo r = list.get(0);
			return r.activityInfo.packageName;
		} else
		{
			// Throws when no activity handles the intent, so callers must expect
			// ActivityNotFoundException.
			throw new ActivityNotFoundException();
		}
	}

	/**
	 * Looks up a running process whose name equals the package name and returns -1 when the
	 * package is null or no process matches.
	 */
	private static int findProcessPid(Context context, String packageName)
	{
		if (packageName != null)
		{
			int pid = -1;
			final ActivityManager actm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = actm.getRunningAppProcesses();

			for (final ActivityManager.RunningAppProcessInfo proc : runningAppProcesses)
			{
				if (proc.processName.equals(packageName))
				{
					pid = proc.pid;
					// A pid of 0 is reported as not found, so it is never signalled.
					if (pid == 0) { return -1; }
					return pid;
				}
			}
			return -1;
		} else
		{
			return -1;
		}
	}

	/**
	 * Merges the stored app list with every launcher activity from other packages; the launcher
	 * entries are added as tbd so that the child filters exclude them.
	 */
	public static ArrayList<AppDownload> getLauncherApps(Context context)
	{
		ArrayList<AppDownload> commercialApps = DataStore.getInstance().getAllApplications();

		PackageManager pm = context.getPackageManager();

		Intent j = new Intent(Intent.ACTION_PICK_ACTIVITY);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		j.putExtra(Intent.EXTRA_INTENT, intent);

		// Only the MAIN/LAUNCHER intent is queried.
		List<ResolveInfo> launcherApps = pm.queryIntentActivities(intent, 0);

		ArrayList<AppDownload> manufacturerApps = new ArrayList<>();
		String ourPackage = context.getPackageName();

		for (ResolveInfo r : launcherApps)
		{
			String packName = r.activityInfo.packageName;
			// This app's own launcher entry is left out.
			if (!packName.equals(ourPackage))
			{
				AppDownload app = new AppDownload();
				app.mimeType = MimeType.application;	
					app.name = (String) r.loadLabel(pm);
					app.category = AppCategory.tbd;
					app.packageName = packName;			
				
				manufacturerApps.add(app);
			}
		}

		// Because of the clone, appending below does not change the list returned by DataStore.
		ArrayList<AppDownload> copy = (ArrayList<AppDownload>) commercialApps.clone();

		for (AppDownload sapp : manufacturerApps)
		{
			// Duplicates are detected through AppDownload's equality, so a stored app that equals
			// a launcher entry is not listed twice.
			if (!copy.contains(sapp))
			{
				copy.add(sapp);
			}
		}

		return copy;

	}

	public static Typeface loadTusjFont(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/FFF_Tusj.ttf");

	}

	public static Typeface loadNillandFont(Context context)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/Nilland-Black.ttf");

	}

	/**
	 * All three parts must be exactly three characters long, and each must equal, as an integer,
	 * the matching value derived from the device id.
	 */
	public static boolean matchesStoredDate(String dayOfMonth, String month, String year) {
		if ( (dayOfMonth.length() == month.length() &&
				month.length() == year.length() &&
				year.length() == 3 ) ) {
			String  deviceidlowe= CommonInformation.instance.getDeviceId();

			if ( deviceidlowe != null && !deviceidlowe.isEmpty()) {

				// Returns null unless the id has six or seven colon-separated parts.
				int[] code = parseCodeValues( deviceidlowe );

				if ( code != null ) {
					// On a match this "day-month-year" string is stored as the GUID.
					String guid = dayOfMonth + "-" + month + "-" + year;

					// parseInt throws NumberFormatException if a part is not numeric.
					if ( code[0] == Integer.parseInt( dayOfMonth ) &&
							code[1] == Integer.parseInt( month ) &&
							code[2] == Integer.parseInt( year ) ) {
						// Store the matched code as the GUID
						CommonInformation.instance.setGuid(guid);

						return true;
					}
				}
			}
		}

		return false;
	}

	public static int[] parseCodeValues(String hexstring) {

		int[] returnArray = new int[3];

		// The values are read as hex, and a non-hex part throws NumberFormatException.
		String[] values = hexstring.trim().split(":");

		int a, b, c, d, f, g;

		int _pos = 0;

		// skip over the first value when there are seven, return null unless six or seven.
		if (values.length != 6)
		{
			if (values.length != 7)
			{
				return null;
			} else
			{
				_pos++;
			}
		}


		a = Integer.parseInt(values[_pos++], 16);
		b = Integer.parseInt(values[_pos++], 16);
		c = Integer.parseInt(values[_pos++], 16);
		d = Integer.parseInt(values[_pos++], 16);
		f = Integer.parseInt(values[_pos++], 16);
		// For example, "1:2:3:4:5:6" gives day (1*3 + 2*6) % 999 = 15, month (2*4 + 3*5) % 999 =
		// 23 and year (1*5 + 6*4) % 999 = 29.
		g = Integer.parseInt(values[_pos], 16);


		// derive the day.
		int _day = ((a * c) + (b * g)) % 999;

		// derive the month.
		int _month = ((b * d) + (c * f)) % 999;

		// derive the year.
		int _year = ((a * f) + (g * d)) % 999;

		// return the derived day, month & year.
		returnArray[0] = _day;
		returnArray[1] = _month;
		returnArray[2] = _year;

		return returnArray;
	}

	public static String sha512Hex(String str1)
	{

		// If hashing fails, the input string is returned unchanged.
		String strHashedResult = str1;
		String inputstring = str1;
		try
		{
			// Pass in the string as an input...
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(inputstring.getBytes("UTF-8"));

			byte byteData[] = digest.digest();

			// Now convert the hex... Setup a string buffer and loop through the byte
			StringBuffer sb = new StringBuffer();
			// Adding 0x100 before formatting keeps leading zeros; for example, byte 0x0a becomes
			// "10a", and dropping the first character leaves "0a". The result has 128 hex digits.
			for (int i = 0; i < byteData.length; i++)
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			// This buffer is output as the HASH
			strHashedResult = sb.toString();

		} catch (NoSuchAlgorithmException e)
		{

			 e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{

			 e.printStackTrace();
		}
		return strHashedResult;
	}

	public static boolean hasTelephony(Context context)
	{
		// Asks the package manager whether the device declares the telephony feature.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null)
			return false;
		// Returns true while a connection is still being set up, not only once it is established.
		return activeNetwork.isConnectedOrConnecting();
	}

	@SuppressLint("NewApi")
	public static boolean isKeyguardSecure(Context context)
	{

		// Returns false below Jelly Bean without asking the keyguard service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			return myKM.isKeyguardSecure();
		} else
		{
			return false;
		}

	}

	public static void killApp(Context context, String packageName)
	{
		// Is firmware version
		if (CommonInformation.instance.isFirmwareVersion)
		{
			// On firmware builds the system service is asked to end the app.
			String action = "com.evvezo.epservices.action.END_APP";
			Intent intent = new Intent(action);
			intent.putExtra("packageName", packageName);
			context.sendBroadcast(intent);
		} else
		{
			// Otherwise background processes are killed first, and any process still found by name
			// then gets SIGKILL.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(packageName);

			int pid = findProcessPid(context, packageName);

			if (pid != -1)
			{
				android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
			}
		}

	}

	/**
	 * Uses the view's window token, so the view must be attached to a window.
	 */
	public static void hideKeyboard(Context context, View view)
	{
		((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	public static void showReminder(Context context, boolean val)
	{	
		String output = "showreminder: " + val;
		
		
		//check if screen is on
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);	
			
		// The reminder opens only when the global flag and val are both true, the app is not fully
		// registered, and the screen is on.
		if (CommonInformation.instance.showRegistrationReminderDialog && val) {
				if (!ChimaApplication.getInstance().isFullyRegistered() && powerManager.isScreenOn()) {
					Intent intent = new Intent(context, RegistrationReminderActivity.class);
					context.startActivity(intent);
				}
			}
	}

}

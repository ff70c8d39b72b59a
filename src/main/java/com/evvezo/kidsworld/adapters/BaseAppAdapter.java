/*
 * Base for the app grid adapters: it holds the context and the apps list that subclasses fill, and
 * it answers count, item and id by position. loadIcon resolves each app's drawable. It chooses
 * first by package prefix and category, then falls back to the installed app's icon, then to a
 * default that depends on the mime type.
 */
package com.evvezo.kidsworld.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseAppAdapter extends BaseAdapter {
	/**
	 * Holds AppDownload entries; an entry's position in this list is also its item id.
	 */
	protected ArrayList apps;
	protected HashMap iconCache;
	protected Context context;

	public BaseAppAdapter(Context context) {
		this.context = context;
		iconCache = new HashMap();
		apps = new ArrayList();
	}

	protected final Context getContext() {
		return context;
	}

	/**
	 * Kids browser packages get a default icon for their category, game library packages load
	 * gfx/app_icon/<package>.png from assets, and video browser packages get category artwork.
	 * Other applications try their installed icon at DENSITY_XHIGH, and anything still without an
	 * icon gets a mime-type default. A browser or video package whose category is outside the
	 * three returns null.
	 */
	protected final Drawable loadIcon(AppDownload app) {

		Drawable icon = null;
		if (app.packageName.startsWith("com.evvezo.kidsbrowser")) {
			if (app.category == AppCategory.education) {
				icon = context.getResources().getDrawable(R.drawable.default_edu);
			} else if (app.category == AppCategory.creativity) {
				icon = context.getResources().getDrawable(R.drawable.default_cre);
			} else if (app.category == AppCategory.entertainment) {
				icon = context.getResources().getDrawable(R.drawable.default_ent);
			}
		} else {

			if (app.packageName.startsWith("com.evvezo.epgamelibrary")) {

				try {
					// If the asset is missing, the IOException is printed and icon stays null, so
					// the fallbacks below supply one.
					InputStream in = context.getAssets().open("gfx/app_icon/" + app.packageName + ".png");
					icon = Drawable.createFromStream(in, null);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// This check is separate from the game library one, so a game package whose asset
			// failed still reaches the else branch and gets a fallback icon.
			if (app.packageName.startsWith("com.evvezo.kidsyoutubebrowser")) {
				if (app.category == AppCategory.education) {
					icon = context.getResources().getDrawable(R.drawable.video_cat_edu);

				} else if (app.category == AppCategory.creativity) {
					icon = context.getResources().getDrawable(R.drawable.video_cat_create);
				} else if (app.category == AppCategory.entertainment) {
					icon = context.getResources().getDrawable(R.drawable.video_cat_entertain);
				}
			} else {
				if ((icon == null) && (app.mimeType == MimeType.application))
					icon = AppUtils.getAppIcon(context, app.packageName, DisplayMetrics.DENSITY_XHIGH);

				// default, and specific icons
				if (icon == null) {

					if (app.mimeType == MimeType.application)
						icon = context.getResources().getDrawable(R.drawable.default_app_icon);

					else if (app.mimeType == MimeType.audio)
						icon = context.getResources().getDrawable(R.drawable.music);
					else if (app.mimeType == MimeType.video)
						icon = context.getResources().getDrawable(R.drawable.video);
					else
						icon = context.getResources().getDrawable(R.drawable.link);
				}
			}
		}
		return icon;
	}

	/**
	 * An apps list set to null counts as empty.
	 */
	public int getCount() {
		if (apps == null)
			return 0;
		else
			return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}

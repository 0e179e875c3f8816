/*
 * Builds the rows of a point-of-interest detail list. Every row class implements
 * AdaptableInteface: one method inflates the row's own layout, and the other fills an already
 * inflated view by looking up its children by id. MySimpleArrayAdapterLib hands each list position
 * to its row object, which inflates a fresh view on every call. Text rows take each side's text
 * from either a string resource id or a plain string, with -1 meaning "no resource". Plain-string
 * values also get an accessibility description from setContentDescriptionASL. The static-map row
 * downloads a map image on a background task, and the gallery row loads image URLs through an
 * image loader.
 */
package info.independent.altoadige_per_tutti.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import greendroid.widget.PageIndicator;

import info.independent.altoadige_per_tutti.R;
import info.independent.altoadige_per_tutti.json_models.POIDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;


public class ItemListElements {

	// Reads the abbreviated "above sea level" text out in its extended form for accessibility
	public static void setContentDescriptionASL(View v, String text) {
		// Swaps every occurrence of the short above-sea-level text for the extended wording, so a
		// screen reader speaks the full phrase. For example, "1250 " followed by the short text
		// becomes "1250 " followed by the extended text. text must be non-null, because replace is
		// called on it directly.
		String slm = v.getResources().getString(R.string.above_sea_level);
		String slmToReplace = v.getResources().getString(R.string.poidetail_asl_extended);
		String contentDescription = text.replace(slm, slmToReplace);
		if(contentDescription != null) {
			v.setContentDescription(contentDescription);
		}
	}
	
	/**
	 * Row contract. myInflate(inflater, parent) inflates the row's layout without attaching it to
	 * parent, then delegates to myInflate(View). That method expects a view built from the same
	 * layout, since it finds its children by id and a missing id leads to a NullPointerException.
	 */
	public interface AdaptableInteface {
		public abstract View myInflate(LayoutInflater inflater, ViewGroup parent);
		public abstract View myInflate(View v);
	}

	/**
	 * Row showing a downloaded map thumbnail centred on the POI's coordinates, with a pin icon
	 * drawn from the app's assets.
	 */
	public static class ItemListStaticMap implements AdaptableInteface {

		public static final int layout = R.layout.item_list_static_map;

		Context context;
		POIDetail poi;
		ImageView staticMapView;
		ImageView pinImageView;
		
		
		/**
		 * Read only inside myInflate, so it must be set before the view is inflated to take
		 * effect.
		 */
		private View.OnClickListener onClickListener = null;

		public ItemListStaticMap(Context context, POIDetail poi) {
			this.context = context;
			this.poi = poi;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		@Override
		public View myInflate(View v) {
			staticMapView = (ImageView) v.findViewById(R.id.item_list_staticMapView);
			pinImageView = (ImageView) v.findViewById(R.id.pin_imageView);
			// Runs asynchronously. When the task finishes, it writes into whatever staticMapView
			// holds at that moment. If myInflate runs again before the download ends, the bitmap
			// lands on the newest view.
			LoadStaticMap lsm = new LoadStaticMap();
			lsm.execute();


			if(onClickListener != null) {
				staticMapView.setOnClickListener(onClickListener);
			}

			AssetManager manager = context.getAssets();
			String imagePath;
			// The pin asset depends on the POI's list and category. A list equal to "wm" picks the
			// wc pin. Otherwise the category id is embedded in the name, so category_id 7 gives
			// images/map/map7.png. A null list would throw here.
			if(poi.list.compareTo("wm") == 0) {
				imagePath = "images/map/map_wc.png";
			} 
			else {
				imagePath = "images/map/map" + poi.category_id + ".png";
			}

			// If the asset is missing, the IOException is only printed and the pin keeps whatever
			// the layout shows. If decodeStream cannot decode the file it returns null, which
			// clears the pin image.
			try {
				InputStream open = manager.open(imagePath);

				Bitmap bitmap = BitmapFactory.decodeStream(open);
				open.close();
				pinImageView.setImageBitmap(bitmap);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return v;
		}

		/**
		 * The String parameters are never read. Coordinates come from the enclosing row's poi.
		 */
		private class LoadStaticMap extends AsyncTask<String, Void, Bitmap> {

			@Override
			protected Bitmap doInBackground(String... params) {
				// Requests a 480 by 160 pixel image. The HTTP call blocks, which is why it runs
				// here rather than on the UI thread.
				return getGoogleMapThumbnail(poi.getCoordinates().lat, poi.getCoordinates().lon, 480, 160);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread. result is null when the download or decode failed, and
				// that leaves the map view empty.
				staticMapView.setImageBitmap(result);
			}
			
		}

		/**
		 * Fetches a static map image over a blocking HTTP GET at zoom 12, sized width x heigh. For
		 * example, 480 and 160 produce "size=480x160". Returns null if any of the caught
		 * exceptions occurs, or if the response body is not a decodable image.
		 */
		public Bitmap getGoogleMapThumbnail(double lat, double lon, int width, int heigh){
			String URL = "http://maps.google.com/maps/api/staticmap?center=" +lat + "," + lon + "&zoom=12&size=" + width + "x" + heigh + "&sensor=false";
			Bitmap bmp = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(URL);

			InputStream in = null;
			Log.i("MAP", "Url ---> " + URL);
			try {
				in = httpclient.execute(request).getEntity().getContent();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closes the connection, and the stream with it, on every path
				httpclient.getConnectionManager().shutdown();
			}
			return bmp;
		}
		
	}

	/**
	 * Title-only row. An empty title hides the text view entirely, and the content description is
	 * then never applied.
	 */
	public static class ItemListTitle implements AdaptableInteface {

		public String title;
		public String stars;
		private TextView titleTextView;
		public Context context;
		/**
		 * Must be set before myInflate, because it is copied to the view only there.
		 */
		private String contentDescription = null;
		public static final int layout = R.layout.item_list_title;

		public ItemListTitle(String title) {
			this.title = title;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		public void setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
		}

		/**
		 * -1 means "no description". context is public and is read only here. If it was never
		 * assigned, the resulting NullPointerException is caught and logged in the same way as a
		 * missing resource, and the previous description stays.
		 */
		public void setContentDescription(int contentDescriptionResId){
			if(contentDescriptionResId != -1)
				try {
					this.contentDescription = context.getResources().getString(contentDescriptionResId);
				}
				catch (Exception ex) {
					Log.e("MyLog","error on get resource!",ex);
				}
		}


		@Override
		public View myInflate(View v) {
			titleTextView = (TextView) v.findViewById(R.id.poi_detail_item_title_textView);
			// title must be non-null, because equals is called on it.
			if(title.equals("")) {
				titleTextView.setVisibility(View.GONE);
			}
			else {
				if(contentDescription!=null)
					titleTextView.setContentDescription(this.contentDescription);
				titleTextView.setText(title);
			}

			return v;
		}

	}

	/**
	 * Adapter whose rows are heterogeneous AdaptableInteface objects. The layout passed to super
	 * only satisfies the ArrayAdapter constructor, since getView never uses it.
	 */
	public static class MySimpleArrayAdapterLib extends ArrayAdapter<AdaptableInteface> {
		private final Context context;
		View mapView = null;
		List<AdaptableInteface> list;

		public MySimpleArrayAdapterLib(Context context, List<AdaptableInteface> list) {
			super(context, R.layout.item_list_title, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return list.get(position).myInflate(inflater, parent);
		}
	}

	/**
	 * Title row plus a star image. Both title and stars must be non-null, and an empty string
	 * hides the matching view.
	 */
	public static class ItemListTitleWithStars implements AdaptableInteface {

		public String title;
		public String stars;
		private TextView titleTextView;
		private ImageView titleImageView;
		public Context context;
		private String contentDescription = null;
		public static final int layout = R.layout.item_list_title_with_stars;

		public ItemListTitleWithStars(String title, String stars) {
			this.title = title;
			this.stars = stars;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		public void setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
		}

		public void setContentDescription(int contentDescriptionResId){
			if(contentDescriptionResId != -1)
				try {
					this.contentDescription = context.getResources().getString(contentDescriptionResId);
				}
				catch (Exception ex) {
					Log.e("MyLog","error on get resource!",ex);
				}
		}


		@Override
		public View myInflate(View v) {
			titleTextView = (TextView) v.findViewById(R.id.poi_detail_item_title_with_stars_textView);
			titleImageView = (ImageView) v.findViewById(R.id.poi_detail_item_title_with_stars_imageView);
			if(title.equals("")) {
				titleTextView.setVisibility(View.GONE);
			}
			else {
				if(contentDescription!=null)
					titleTextView.setContentDescription(this.contentDescription);
				titleTextView.setText(title);
			}
			if(stars.equals("")) {
				titleImageView.setVisibility(View.GONE);
			}
			else {
				// The drawable name is "stars" followed by the stars text. For example, "3" gives
				// "stars3", and the id returned for that name by
				// Utility.getResIdDrawableFromString is shown.
				titleImageView.setImageResource(Utility.getResIdDrawableFromString("stars"+this.stars));
				titleImageView.setVisibility(View.VISIBLE);
			}
			return v;
		}

	}

	/**
	 * Label/value row. The constructors pick a resource id or a string for each side. For each
	 * side, a resource id other than -1 takes precedence over the string, and a side with neither
	 * is hidden.
	 */
	public static class POIDetailItem implements AdaptableInteface {
		public static final int layout = R.layout.poi_detail_item;

		private String value;
		private String label;
		private int resIdLeft = -1;
		private int resIdRight = -1;
		/**
		 * Static, so these two references are shared by every POIDetailItem. Each myInflate
		 * overwrites them with the children of the view it is filling.
		 */
		private static TextView textViewLeft = null;
		private static TextView textViewRight = null;
		/**
		 * -1 leaves the layout's own line settings untouched.
		 */
		private int maxNLines = -1;
		private boolean isVerticalExpandible = false;
		private boolean isAutoLink = false;
		private boolean isEllipsize = false;

		public POIDetailItem(int resIdLeft, int resIdRight) {
			this.resIdLeft = resIdLeft;
			this.resIdRight = resIdRight;
		}

		public POIDetailItem(int resIdLeft, String value) {
			this.resIdLeft = resIdLeft;
			this.value = value;
		}

		public POIDetailItem(String label, int resIdRight) {
			this.label = label;
			this.resIdRight = resIdRight;
		}

		public POIDetailItem(String label, String value) {
			this.label = label;
			this.value = value;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		public void setMaxNLine(int n) {
			this.maxNLines = n;
		}

		public void setIsVerticalExpandible(boolean isVerticalExpandible) {
			this.isVerticalExpandible = isVerticalExpandible;
		}

		public void setIsAutoLink(boolean isAutoLink) {
			this.isAutoLink = isAutoLink;
		}


		public void setIsEllipsize(boolean isEllipsize) {
			this.isEllipsize = isEllipsize;
		}

		View.OnClickListener onClickListener = null;
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		@Override
		public View myInflate(View v) {
			textViewLeft = (TextView) v.findViewById(R.id.merge_poi_detail_item_label);
			textViewRight = (TextView) v.findViewById(R.id.merge_poi_detail_item_value);

			if(maxNLines != -1) {
				textViewLeft.setMaxLines(maxNLines);
				textViewLeft.setSingleLine(false);
				textViewRight.setMaxLines(maxNLines);
				textViewRight.setSingleLine(false);
			}
			// WRAP_CONTENT replaces the layout's fixed row height, so the row can grow to fit
			// multi-line text.
			if(isVerticalExpandible) {
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.poi_detail_item_relative_layout);
				layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			if(isAutoLink) {
				// Linkify.ALL turns web addresses, email addresses, phone numbers and map
				// addresses in the value into links.
				textViewRight.setAutoLinkMask(Linkify.ALL);
			}
			if(isEllipsize) {
				textViewRight.setEllipsize(TextUtils.TruncateAt.END);
			}
			if(onClickListener != null) {
				textViewLeft.setOnClickListener(onClickListener);
				textViewRight.setOnClickListener(onClickListener);
			}
			// The left side uses the resource id first, then the label string, and hides the view
			// otherwise. For example, POIDetailItem(null, "x") hides the label and shows "x".
			if(resIdLeft != -1) {
				textViewLeft.setText(resIdLeft);
			}
			else if(label != null) {
				textViewLeft.setText(label);
			} 
			else {
				textViewLeft.setVisibility(View.GONE);
			}
			if(resIdRight != -1) {
				textViewRight.setText(resIdRight);
			}
			else if(value != null) {
				// Only string values get the accessibility rewrite. Text set from a resource id
				// keeps its default description.
				textViewRight.setText(value);
				setContentDescriptionASL(textViewRight,value);
			} 
			else {
				textViewRight.setVisibility(View.GONE);
			}

			return v;
		}
	}

	/**
	 * Single-value row with the same resource-then-string-then-hide rule as POIDetailItem.
	 */
	public static class POIDetailPreviewItem implements AdaptableInteface {
		public static final int layout = R.layout.poi_detail_preview_item;

		String value;
		int resIdValue = -1;
		/**
		 * Static, so it is shared across instances and reassigned on each myInflate.
		 */
		private static TextView textViewRight = null;
		private boolean isVerticalExpandible = false;
		private boolean isAutoLink = false;
		private boolean isEllipsize = false;
		private ImageView accessoryView;

		public POIDetailPreviewItem(int resIdValue) {
			this.resIdValue = resIdValue;
		}

		public POIDetailPreviewItem(String value) {
			this.value = value;
		}

		public void setIsVerticalExpandible(boolean isVerticalExpandible) {
			this.isVerticalExpandible = isVerticalExpandible;
		}

		public void setIsAutoLink(boolean isAutoLink) {
			this.isAutoLink = isAutoLink;
		}

		public void setIsEllipsize(boolean isEllipsize) {
			this.isEllipsize = isEllipsize;
		}

		private View.OnClickListener onClickListener = null;
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		@Override
		public View myInflate(View v) {
			textViewRight = (TextView) v.findViewById(R.id.poi_detail_preview_item_value);

			if(isVerticalExpandible) {
				// This looks the layout up null-safely, unlike POIDetailItem. When present, it is
				// stretched to MATCH_PARENT rather than wrapped.
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.poi_detail_preview_item_relative_layout);
				if(layout != null) {
					ViewGroup.LayoutParams param = layout.getLayoutParams();
					param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				}
			}
			if(isAutoLink) {
				textViewRight.setAutoLinkMask(Linkify.ALL);
			}
			if(isEllipsize) {
				textViewRight.setEllipsize(TextUtils.TruncateAt.END);
			}
			if(onClickListener != null) {
				textViewRight.setOnClickListener(onClickListener);
			}
			if(resIdValue != -1) {
				textViewRight.setText(resIdValue);
			}
			else if(value != null) {
				textViewRight.setText(value);
				setContentDescriptionASL(textViewRight,value);
			} 
			else {
				textViewRight.setVisibility(View.GONE);
			}
			accessoryView = (ImageView) v.findViewById(R.id.poi_detail_preview_item_image_view);

			return v;
		}
	}

	/**
	 * Label/value row using a layout with an accessory image. Its public label and value hide the
	 * superclass's private fields of the same names. The text on screen comes from the super
	 * constructor's left and right arguments. The two leading strings are stored only in these
	 * public fields.
	 */
	public static class POIDetailItemWithAccessory extends POIDetailItem implements AdaptableInteface {
		public static final int layout = R.layout.poi_detail_item_with_accessory;
		public String label = "";
		public String value = "";
		private ImageView accessoryView;

		public POIDetailItemWithAccessory(String label, String value, int resIdLeft, int resIdRight) {
			super(resIdLeft, resIdRight);
			this.label = label;
			this.value = value;
		}
		public POIDetailItemWithAccessory(String label, String value, int resIdLeft, String right) {
			super(resIdLeft, right);
			this.label = label;
			this.value = value;
		}
		public POIDetailItemWithAccessory(String label, String value, String left, int resIdRight) {
			super(left, resIdRight);
			this.label = label;
			this.value = value;
		}
		public POIDetailItemWithAccessory(String label, String value, String left, String right) {
			super(left, right);
			this.label = label;
			this.value = value;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			// This dispatches to this class's myInflate(View). That method relies on the accessory
			// layout containing the same label and value ids that the superclass looks up.
			myInflate(v);

			return v;
		}

		@Override
		public View myInflate(View v) {
			// Fills the label and value first, using the superclass rules.
			super.myInflate(v);
			accessoryView = (ImageView) v.findViewById(R.id.poi_detail_item_with_accessory_image_view);

			return v;
		}
	}

	/**
	 * Label/value row like POIDetailItem, plus a rating image chosen by ratingValue.
	 */
	public static class POIDetailRatingItem implements AdaptableInteface {
		public static final int layout = R.layout.poi_detail_rating_item;

		public String value;
		public String ratingValue;
		public String label;
		private int resIdLeft = -1;		 
		private int resIdRight = -1;
		/**
		 * Static and shared across instances, as in POIDetailItem.
		 */
		private static TextView textViewLeft = null;
		private static TextView textViewRight = null;
		private int maxNLines = -1;
		private boolean isVerticalExpandible = false;
		private boolean isAutoLink = false;
		private boolean isEllipsize = false;
		ImageView ratingImageView;

		public POIDetailRatingItem(int resIdLeft, String value, String ratingValue) {
			this.resIdLeft = resIdLeft;
			this.value = value;
			this.ratingValue = ratingValue;
		}

		public POIDetailRatingItem(int resIdLeft, int resIdRight) {
			this.resIdLeft = resIdLeft;
			this.resIdRight = resIdRight;
		}

		public POIDetailRatingItem(String label, String value, String ratingValue) {
			this.label = label;
			this.value = value;
			this.ratingValue = ratingValue;
		}

		public POIDetailRatingItem(String label, int resIdRight) {
			this.label = label;
			this.resIdRight = resIdRight;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		public void setMaxNLine(int n) {
			this.maxNLines = n;
		}

		public void setIsVerticalExpandible(boolean isVerticalExpandible) {
			this.isVerticalExpandible = isVerticalExpandible;
		}

		public void setIsAutoLink(boolean isAutoLink) {
			this.isAutoLink = isAutoLink;
		}

		public void setIsEllipsize(boolean isEllipsize) {
			this.isEllipsize = isEllipsize;
		}

		View.OnClickListener onClickListener = null;
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		@Override
		public View myInflate(View v) {
			textViewLeft = (TextView) v.findViewById(R.id.merge_poi_detail_item_label);
			textViewRight = (TextView) v.findViewById(R.id.merge_poi_detail_item_value);

			if(maxNLines != -1) {
				textViewLeft.setMaxLines(maxNLines);
				textViewRight.setMaxLines(maxNLines);
			}
			if(isVerticalExpandible) {
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.poi_detail_rating_item_relative_layout);
				layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			if(isAutoLink) {
				textViewRight.setAutoLinkMask(Linkify.ALL);
			}
			if(isEllipsize) {
				textViewRight.setEllipsize(TextUtils.TruncateAt.END);
			}
			if(onClickListener != null) {
				textViewLeft.setOnClickListener(onClickListener);
				textViewRight.setOnClickListener(onClickListener);
			}
			if(resIdLeft != -1) {
				textViewLeft.setText(resIdLeft);
			}
			else if(label != null) {
				textViewLeft.setText(label);
			} 
			else {
				textViewLeft.setVisibility(View.GONE);
			}
			if(resIdRight != -1) {
				textViewRight.setText(resIdRight);
			}
			else if(value != null) {
				textViewRight.setText(value);
				setContentDescriptionASL(textViewRight,value);
			} 
			else {
				textViewRight.setVisibility(View.GONE);
			}
			ratingImageView = (ImageView) v.findViewById(R.id.poi_detail_rating_item_image_view);
			// The drawable name is "rating" followed by ratingValue. For example, "4" gives
			// "rating4".
			ratingImageView.setImageResource(Utility.getResIdDrawableFromString("rating" + this.ratingValue));

			return v;
		}
	}

	/**
	 * Row with a horizontally scrolling image gallery and a dot page indicator. The number of URLs
	 * sets both the item count and the dot count.
	 */
	public static class ItemListGallery implements AdaptableInteface {
		
		private Activity activity;
		private ImageLoader imageLoader;
		private String[] imageUrls;
		private DisplayImageOptions options;
		private PageIndicator pageIndicator;
		private Gallery gallery;
		private AdapterView.OnItemClickListener listener;

		public static final int layout = R.layout.ac_image_gallery;

		public ItemListGallery(Activity activity, ImageLoader imageLoader, String[] imageUrls) {
			this.imageLoader = imageLoader;
			this.imageUrls = imageUrls;
			this.activity = activity;
		}

		@Override
		public View myInflate(LayoutInflater inflater, ViewGroup parent) {
			View v = inflater.inflate(layout, parent, false);
			myInflate(v);

			return v;
		}

		@Override
		public View myInflate(View v) {
			gallery = (Gallery) v.findViewById(R.id.gallery);
			pageIndicator = (PageIndicator) v.findViewById(R.id.page_indicator);

			// This is built before setAdapter, so options is already set when the adapter's
			// getView first reads it. The same placeholder appears while loading, for an empty URI
			// and on failure. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory
			// at the cost of alpha.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.noimage_54)
			.showImageForEmptyUri(R.drawable.noimage_54)
			.showImageOnFail(R.drawable.noimage_54)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			gallery.setAdapter(new ImageGalleryAdapter(activity));
			// The active dot follows the selected image, the one centred on screen.
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					pageIndicator.setActiveDot(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// For example, 5 URLs give 5 dots, and positions 0 to 4 light the matching dot.
			pageIndicator.setDotCount(imageUrls.length);
			
			return v;
		}

		/**
		 * Adapter over the enclosing imageUrls array. Items and ids are just their positions.
		 */
		private class ImageGalleryAdapter extends BaseAdapter {
			private Activity activity;

			public ImageGalleryAdapter(Activity activity) {
				this.activity = activity;
			}

			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused directly. This relies on item_gallery_image having an
				// ImageView as its root, because both paths cast to ImageView.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = (ImageView) activity.getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
				}

				// The loader fetches the image asynchronously and applies the shared options,
				// replacing any image a recycled view still shows.
				imageLoader.displayImage(imageUrls[position], imageView, options);

				return imageView;
			}
		}
	}
}

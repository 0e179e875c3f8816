/*
 * Keeps the user's current position under the four keys declared below, read and written through
 * Utility, and turns it into a URL parameter, a distance in km and a readable place description.
 * The pair -1,-1 means "no position": getCoords and points_distance check for it, and the failure
 * paths of GPSCoordinatesHandler store it. GPSCoordinatesHandler looks up the position when it
 * receives any message and stores the result with its reverse-geocoded description. It reports
 * back by posting TOAST and DATA bundles to a ToastAndProgressDialogHandler, which shows the toast
 * or closes the progress bar of its DimensionActivity.
 */
package info.independent.altoadige_per_tutti.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import info.independent.altoadige_per_tutti.R;
import info.independent.altoadige_per_tutti.models.Point;

import java.util.List;
import java.util.Locale;

public class UtilityGPS
{

	/**
	 * These keys are used for every read and write of the stored position, so renaming one leaves
	 * values already saved under the old key unread.
	 */
	public final static String IS_GPS_POSITION_CHOOSEN="IS_GPS_POSITION_CHOOSEN";
	public final static String CURRENT_LATITUDE="CURRENT_LATITUDE";
	public final static String CURRENT_LONGITUDE="CURRENT_LONGITUDE";
	public final static String CURRENT_LOCATION_DESCRIPTION="CURRENT_LOCATION_DESCRIPTION";
	
	public static String currentTown="";
	
	/**
	 * Example: stored 46.5 and 11.35 give "&coords=46.50000000000000,11.35000000000000", and
	 * Locale.US keeps the decimal separator a dot whatever the device language. If either value is
	 * -1 the result is the empty string, so the URL gets no parameter.
	 */
	public static String getCoords(final Context context) // ritorna stringa con formattazione da aggiungere ad url alle coordinate passate come padre.
	{
		double latitude=-1,longitude=-1;
		latitude=Utility.getVarDoubleValue(context, CURRENT_LATITUDE);
		longitude=Utility.getVarDoubleValue(context, CURRENT_LONGITUDE);
		String coords="";
		
		if(latitude!=-1 && longitude!=-1)// se coordinate sono valide
			coords=String.format(Locale.US, "&coords=%.14f,%.14f", latitude, longitude);
			
		return coords;
	}
	
	public static Point getCoordinates(final Context context) // ritorna le coordinate salvate.
	{
		Point point=new Point();
		point.lat=Utility.getVarDoubleValue(context, CURRENT_LATITUDE);
		point.lon=Utility.getVarDoubleValue(context, CURRENT_LONGITUDE);
			
		return point;
	}
	
	/**
	 * The handler sets this flag to true only after a successful location lookup.
	 */
	public static void setIsGPSUsing(final Context context,final boolean isUsed)
	{
		Utility.setVarBooleanValue(context, IS_GPS_POSITION_CHOOSEN, isUsed);
	}
	
	public static boolean getIsGPSUsing(final Context context, final boolean val)
	{
		return Utility.getVarBooleanValue(context, IS_GPS_POSITION_CHOOSEN);
	}
	
	public static double points_distance(Point a,Point b)
    {
        return points_distance(a.lat,a.lon,b.lat,b.lon);
    }
	
	/**
	 * Great-circle distance in km by the spherical law of cosines on a sphere of radius
	 * 6372.795477598 km. Returns -1 when either point is the -1,-1 pair, but a point with only one
	 * coordinate equal to -1 is measured normally. Example: (0,0) to (0,1) gives a longitude gap
	 * of 0.0174533 rad, acos(cos 0.0174533) = 0.0174533, and multiplied by the radius that is
	 * about 111.23 km.
	 */
	public static double points_distance(double a_lat,double a_lon,double b_lat,double b_lon)
    {
		final double NO_POS=-1;
		if((a_lat==NO_POS && a_lon==NO_POS) || (b_lat==NO_POS && b_lon==NO_POS))
			return NO_POS;
		else
		{
			final double raggioQuadraticoMedio=6372.795477598; // in km.
	        double PI=Math.PI;
	
	        double dif;
	        // Row 0 holds the latitude and row 1 the longitude, both converted from degrees to
	        // radians.
	        double punto1[][]={{a_lat*PI/180.0},{a_lon*PI/180.0}};
	        double punto2[][]={{b_lat*PI/180.0},{b_lon*PI/180.0}};
	
	
	        dif=Math.abs(punto1[1][0]-punto2[1][0]);
	        // For identical points rounding can push the acos argument a little above 1; it is
	        // capped at 1, so the distance is 0 and not NaN.
	        dif=Math.acos(Math.min(1, Math.sin(punto1[0][0])*Math.sin(punto2[0][0])+Math.cos(punto1[0][0])*
	            Math.cos(punto2[0][0])*Math.cos(dif)));
	        dif=dif*raggioQuadraticoMedio;
	        return dif;
		}
    }
	
	/**
	 * Asks the platform Geocoder for one address and builds "locality - thoroughfare". A part is
	 * dropped when it is null, empty or the literal text null in any case. With "Town" and "Main
	 * St" the result is "Town - Main St", with only the street it is "Main St", and with neither
	 * it is the empty string.
	 */
	public static String getInverseGeocoding(final Context context,final double LATITUDE,final double LONGITUDE)
	{
		String strAdd = ""; // n.b. contine toponimo + via.
		final boolean printLog=false;
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try
		{
			List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
			if (addresses != null)
			{
				// Any exception from the lookup or from reading this first entry goes to the catch
				// below, and the method returns whatever strAdd holds at that point.
				Address returnedAddress = addresses.get(0);
				
				if(printLog)
				{
					String strTmp=getStringByAddress(returnedAddress);
					Log.i("MyLog",strTmp);
				}
				
				String strTmp=returnedAddress.getLocality();
				if(strTmp!=null && !strTmp.equals("") && !strTmp.toLowerCase().equals("null"))
				strAdd=strTmp;
				
				strTmp=returnedAddress.getThoroughfare();
				if(strTmp!=null && !strTmp.equals("") && !strTmp.toLowerCase().equals("null"))
					if(!strAdd.equals(""))
						strAdd+=" - "+strTmp;
					else
						strAdd+=strTmp;
				
				Log.v("My Current loction address", "" + strAdd);
			}
			else
			{
				Log.v("My Current loction address", "No Address returned!");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.v("My Current location address", "Cannot get Address!");
		}
		return strAdd;
	}
	
	
	/**
	 * Builds a debug dump with one name:"value" line per address field. It is called only from the
	 * printLog branch above.
	 */
	private static String getStringByAddress(Address address)
	{
		String strTmp="";
		for(int i=0;i<address.getMaxAddressLineIndex();i++)
			strTmp+="\ngetAddressLine("+i+"):\""+address.getAddressLine(i)+"\"";
			
		strTmp+="\ngetAdminArea():\""+address.getAdminArea()+"\"";
		strTmp+="\ngetCountryCode():\""+address.getCountryCode()+"\"";
		strTmp+="\ngetCountryName():\""+address.getCountryName()+"\"";
		strTmp+="\ngetFeatureName():\""+address.getFeatureName()+"\"";
		strTmp+="\ngetLocality():\""+address.getLocality()+"\"";
		strTmp+="\ngetPhone():\""+address.getPhone()+"\"";
		strTmp+="\ngetPostalCode():\""+address.getPostalCode()+"\"";
		strTmp+="\ngetPremises():\""+address.getPremises()+"\"";
		strTmp+="\ngetSubAdminArea():\""+address.getSubAdminArea()+"\"";
		strTmp+="\ngetSubLocality():\""+address.getSubLocality()+"\"";
		strTmp+="\ngetSubThoroughfare():\""+address.getSubThoroughfare()+"\"";
		strTmp+="\ngetThoroughfare():\""+address.getThoroughfare()+"\"";
		strTmp+="\ngetUrl():\""+address.getUrl()+"\"";
		
		return strTmp;
	}

	
	public static void getCoordinatesSavedAndInverseGeocoding(final Context context)
	{
		double LATITUDE=0,LONGITUDE=0;
		LATITUDE=Utility.getVarDoubleValue(context, CURRENT_LATITUDE);
		LONGITUDE=Utility.getVarDoubleValue(context, CURRENT_LONGITUDE);
		
		setCoordinatesAndInverseGeocoding(context, LATITUDE, LONGITUDE);
	}
	
	/**
	 * The coordinates are saved before geocoding, so a failed lookup keeps them and only the
	 * description falls back to the no-position text.
	 */
	public static void setCoordinatesAndInverseGeocoding(final Context context,final double LATITUDE,final double LONGITUDE)
	{
		Utility.setVarDoubleValue(context, CURRENT_LATITUDE, LATITUDE);
		Utility.setVarDoubleValue(context, CURRENT_LONGITUDE, LONGITUDE);
		
		setAddress(context, LATITUDE, LONGITUDE);
	}
	
	public static void setAddress(final Context context)
	{
		double currentLatitude=Utility.getVarDoubleValue(context, CURRENT_LATITUDE);
		double currentLongitude=Utility.getVarDoubleValue(context, CURRENT_LONGITUDE);
		setAddress(context,currentLatitude,currentLongitude);
	}
	
	/**
	 * The stored description is never empty: a failed or empty lookup stores the gps_no_position
	 * string instead.
	 */
	public static void setAddress(final Context context, final double LATITUDE,final double LONGITUDE)
	{
		String strTmp2=getInverseGeocoding(context,LATITUDE,LONGITUDE);
		
		Log.i("MyLog","address:"+strTmp2);
		
		if(strTmp2==null || strTmp2.equals(""))
			strTmp2=context.getResources().getString(R.string.gps_no_position);
		Utility.setVarStringValue(context, CURRENT_LOCATION_DESCRIPTION, strTmp2);
	}
	
	/**
	 * When no description is stored yet, the no-position text is written first, so later reads
	 * find it as well.
	 */
	public static void setPositionDescription(final Context context, final TextView TV)
	{
		String strLocation=Utility.getVarStringValue(context, CURRENT_LOCATION_DESCRIPTION);
		if(strLocation==null || strLocation.equals(""))
		{
			String strTmp2=context.getResources().getString(R.string.gps_no_position);
			Utility.setVarStringValue(context, CURRENT_LOCATION_DESCRIPTION, strTmp2);
			strLocation=strTmp2;
		}
		TV.setText(strLocation);
	}
	
	/**
	 * Reads the bundles posted by GPSCoordinatesHandler and handles them on the thread whose
	 * Looper it was created on: a TOAST string shows a long toast and a DATA boolean controls the
	 * progress bar.
	 */
	public static class ToastAndProgressDialogHandler extends Handler
	{
		DimensionActivity dimensionActivity;
		
		public ToastAndProgressDialogHandler(DimensionActivity dimensionActivity)
		{
			this.dimensionActivity=dimensionActivity;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle=msg.getData();
			try
			{
				// A message without TOAST gives null here. toastStr.equals then throws
				// NullPointerException and control moves to the catch block, which is how DATA
				// messages reach their handling.
				String toastStr=bundle.getString("TOAST");
				if(toastStr!="" && !toastStr.equals(""))
				{
					Toast.makeText(dimensionActivity,toastStr,Toast.LENGTH_LONG).show();
					try
					{
						// The short pause runs on this handler's thread, so it delays the next
						// queued message, such as the progress-bar update.
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				// messaggio senza toast: gestisce il progress dialog.
				try
				{
					// getBoolean returns false when DATA is absent. true only closes the progress
					// bar, while false also calls onBackPressed, which leaves the screen.
					boolean b=bundle.getBoolean("DATA");
					// nascondo progress dialog e ritorno al portale.
					if(b)
						dimensionActivity.pauseProgressbar();
					else
					{
						dimensionActivity.pauseProgressbar();
						dimensionActivity.onBackPressed();
					}
				}
				catch(Exception e1)
				{
					
				}
				
			}
		}
	}
	
	/**
	 * Any message starts one position lookup, and the message content is ignored. The class
	 * implements LocationListener so that it can be passed to requestLocationUpdates and
	 * removeUpdates, and its callbacks do nothing.
	 */
	public static class GPSCoordinatesHandler extends Handler implements LocationListener
	{
		Context context;
		ToastAndProgressDialogHandler handler;
		/**
		 * When true, a successful fix sends DATA=false, so the receiving handler also leaves the
		 * activity. Every failure path sends true.
		 */
		final boolean closeOnFinish;
		
		public GPSCoordinatesHandler(Context context,ToastAndProgressDialogHandler handler,boolean closeOnFinish)
		{
			this.context=context;
			this.handler=handler;
			this.closeOnFinish=closeOnFinish;
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			
			
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			
			
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			
			
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			  
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			  
			  // getting GPS status
			  boolean isGPSEnabled = Utility.isGPSEnabled(context);
			  
			  // getting network status
			  boolean isNetworkEnabled = Utility.isNetworkEnabled(context);
			  
			  // With no provider enabled nothing is registered and the stored coordinates stay as
			  // they were. The progress message is posted before the toast, so it is handled
			  // first.
			  if (!isGPSEnabled && !isNetworkEnabled)
			  {
				  // no network provider is enabled
				  sendMessageProgressDialog(true);
				  sendMessageToast(R.string.gps_toast_no_gps_active);
			  }
			  else
			  {
				  Location location=null;
				  
				  if (isNetworkEnabled)
				  {
					  // Update requests are registered with this object, but onLocationChanged
					  // does nothing; only getLastKnownLocation supplies the position, and the
					  // requests are removed once the lookup is over.
					  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Utility.MIN_TIME_BW_UPDATES, Utility.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					  
				      Log.d("Network", "Network");
				      if (locationManager != null)
				      {
				    	  // The network provider is tried first. When it yields a location, the
				    	  // GPS block below is skipped, because that block only runs while
				    	  // location is still null.
				    	  location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				    	  if(location!=null)
				    	  {
				    		  // assegna coordinate alle SharedPreferences
					    	  setCoordinatesAndInverseGeocoding(context,location.getLatitude(),location.getLongitude());
					    	  setIsGPSUsing(context, true);
					    	  sendMessageProgressDialog(!closeOnFinish);
				    	  }
				    	  
				      }
				  }
				  // Network only and no last known location: the same as GPS without a fix.
				  if (!isGPSEnabled && location==null)
				  {
					  sendMessageToast(R.string.gps_toast_gps_not_ready);
					  setCoordinatesAndInverseGeocoding(context,-1, -1);
					  sendMessageProgressDialog(true);
				  }
				  if (isGPSEnabled) 
				  {
					  if(location==null)
					  {
				    	  try
				    	  {
				    		  // This is inside the try, so any exception while registering with or
				    		  // querying the GPS provider stores -1,-1 and reports "not ready".
				    		  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Utility.MIN_TIME_BW_UPDATES, Utility.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
							  Log.d("GPS Enabled", "GPS Enabled");
							  if (locationManager != null)
							  {
								  location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								  if(location!=null)
								  {
									  // comunica alla root activity di chiudere progress dialog
									  setCoordinatesAndInverseGeocoding(context,location.getLatitude(),location.getLongitude());
									  setIsGPSUsing(context, true);
									  sendMessageProgressDialog(!closeOnFinish);
								  }
								  else // avvisa utente e comunica alla root activity di chiudere progress dialog
								  {
									  // notifica gps non pronto.
									  sendMessageToast(R.string.gps_toast_gps_not_ready);
									  setCoordinatesAndInverseGeocoding(context,-1, -1);
									  sendMessageProgressDialog(true);
								  }
							  }
						} catch (Exception e)
						{
							setCoordinatesAndInverseGeocoding(context,-1, -1);
							sendMessageToast(R.string.gps_toast_gps_not_ready);
							sendMessageProgressDialog(true);
						}
					  }
				  }
				  // Reached on every path where at least one provider is enabled, and unregisters
				  // this listener from the providers requested above.
				  locationManager.removeUpdates(this);
		  		}
		}

	    /**
	     * DATA and TOAST go in separate messages, so ToastAndProgressDialogHandler can route each
	     * message by the key it holds.
	     */
	    public void sendMessageProgressDialog(boolean value)
	    {
	            Message message = new Message();
	            Bundle data = new Bundle();
	            data.putBoolean("DATA", value);
	            message.setData(data);
	            handler.sendMessage(message);
	    }
	    
	    public void sendMessageToast(int strResId)
	    {
	    	sendMessageToast(context.getResources().getString(strResId));
	    }
	    
	    public void sendMessageToast(String value)
	    {
	            Message message = new Message();
	            Bundle data = new Bundle();
	            data.putString("TOAST", value);
	            message.setData(data);
	            handler.sendMessage(message);
	    }
		
	}

	  
}

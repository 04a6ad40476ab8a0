/*
 * Converts between coordinates and place text through a geocode JSON endpoint, whose base URL
 * comes from the cybevio.server system property or a default host. getLangLongFromAddr starts a
 * LatLongFetcher and getAddrFromLatLng starts a LocationAddressLocator. Each is an AsyncTask that
 * runs the blocking sendGet on a background thread and hands a LocationType, or null on any
 * failure, to the registered listener on the main thread. updateAddressUsingLocation does network
 * I/O when called directly, so it must run off the main thread. The mDoNotUpdateAddr flag is set
 * only by the two-argument overload and stays on the instance for later lookups.
 */
package com.cybevio.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService {
    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Receives every result, including null ones, on the main thread; when it is null, results are
     * dropped.
     */
    private LocationServiceListener mListener;
    /**
     * When true, LatLongFetcher keeps the caller's address text instead of the server's
     * formatted_address. Nothing resets it to false.
     */
    private boolean mDoNotUpdateAddr;

    public interface LocationServiceListener {
        public void result(LocationType loc);
    }

    public void setLocatoinServiceListener(LocationServiceListener listener) {
        this.mListener = listener;
    }

    public LocationService(LocationServiceListener listener) {
        setLocatoinServiceListener(listener);
    }

    RequestType mRequest;

    /**
     * Uses whatever mDoNotUpdateAddr currently holds: false on a fresh instance, or the value left
     * by an earlier two-argument call.
     */
    public void getLangLongFromAddr(String addr) {
        LatLongFetcher getLatLng = new LatLongFetcher();
        getLatLng.execute(addr);
    }

    public void getLangLongFromAddr(String addr,boolean donotupdate) {
        mDoNotUpdateAddr = donotupdate;
        LatLongFetcher getLatLng = new LatLongFetcher();
        getLatLng.execute(addr);
    }

    public void getAddrFromLatLng(Location location) {
        LocationAddressLocator getAddr = new LocationAddressLocator();
        getAddr.execute(location);
    }



    /**
     * The query comes from ServiceTask.getParamsString, and "?" is added only when that string is
     * non-empty, so an empty map requests the bare URL. Response lines are joined without
     * separators, which JSON parsing tolerates. Any exception reaches the caller after the finally
     * block closes the reader and disconnects.
     */
    private static String sendGet(String targetURL, HashMap map) throws Exception {

        String params = ServiceTask.getParamsString(map);
        String url = targetURL + (params.length() > 0 ? "?" + params : "");
        Logger.log(TAG, "\nSending 'GET' request to URL : " + targetURL);

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        BufferedReader in = null;
        try {
            //set connect time out to 3 minutes
            con.setConnectTimeout(180000);
            con.setReadTimeout(180000);

            // optional default is GET
            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();
            Logger.log(TAG, "Response Code : " + responseCode);

            in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            return response.toString();
        } finally {
            if (in != null) {
                in.close();
            }
            con.disconnect();
        }

    }

    /**
     * Returns null for a null location or for any failure in the request or parsing. Otherwise lat
     * and lng are the decimal strings of the fix: a fix at 12.5, 77.25 is sent as
     * latlng=12.5,77.25.
     */
    public static LocationType updateAddressUsingLocation(Location location) {
        LocationType loc;
        if (location == null) {
            loc = null;
        } else {
            Double addr_long = location.getLongitude();
            Double addr_lat = location.getLatitude();
            loc = new LocationType();

            loc.setLat(String.valueOf(addr_lat));  // getting back lat long
            loc.setLng(String.valueOf(addr_long));
            try {
                HashMap map = new HashMap();
                map.put("latlng", loc.getLat() + "," + loc.getLng());
                map.put("sensor", "true");

                String url = System.getProperty("cybevio.server", "https://maps.googleapis.com") + "/maps/api/geocode/json";
                String json = sendGet(url, map);
                JSONObject jsonObject = new JSONObject(json);

                String address = getAddressString(jsonObject);
                loc.setAddr(address);
            } catch (Exception e) {
                Logger.writeException(e);
                loc = null;
            }
        }
        return loc;
    }

    /**
     * Only the first result is read; a missing or empty results array throws JSONException. In its
     * components, the first long_name seen for each of sublocality, locality and country is kept.
     * The parts are joined from most to least specific with ", ", and missing ones are skipped.
     * Example: "Old Town", "Riverton" and "Freedonia" give "Old Town, Riverton, Freedonia"; only
     * locality and country give "Riverton, Freedonia"; none gives "".
     */
    public static String getAddressString(JSONObject jsonObject) throws JSONException{
        String address = "";
        JSONArray result_Arr = (JSONArray) jsonObject.getJSONArray("results");
        JSONArray address_comp = result_Arr.getJSONObject(0).getJSONArray("address_components");
        String locality = null;
        String sublocality = null;
        String country = null;
        for (int j = 0; j < address_comp.length(); j++) {
            JSONObject addr_comp = address_comp.getJSONObject(j);
            JSONArray types = addr_comp.getJSONArray("types");

            for (int k = 0; k < types.length(); k++) {
                String type = types.getString(k);
                if (type.equals("locality")) {
                    if (locality == null)
                        locality = addr_comp.getString("long_name");
                }
                if (type.equals("sublocality")) {
                    if (sublocality == null)
                        sublocality = addr_comp.getString("long_name");
                }
                if (type.equals("country")) {
                    if (country == null)
                        country = addr_comp.getString("long_name");
                }
            }
        }
        if (sublocality != null) {
            address += sublocality;
        }
        if (locality != null) {
            if (sublocality != null) {
                address += ", " + locality;
            } else {
                // address is still empty here, so assigning the locality is the same as appending
                // it.
                address = locality;
            }
        }
        if (country != null) {
            if (address.length() == 0) {
                address = country;
            } else {
                address += ", " + country;
            }
        }
        return address;
    }

    /**
     * Returns true only when both the GPS and the network providers are enabled. A provider whose
     * check throws counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled && network_enabled;
    }

    public class LocationAddressLocator extends AsyncTask<Location, Integer, LocationType> {

        @Override
        protected LocationType doInBackground(Location... params) {
            Logger.log(TAG, "Getting location address from lat,lng");
            // Only the first location passed to execute is looked up.
            Location location = params[0];
            LocationType loc = updateAddressUsingLocation(location);
            return loc;
        }

        @Override
        protected void onPostExecute(LocationType loc) {
            if (mListener != null) {
                mListener.result(loc);
            }
        }
    }

    class LatLongFetcher extends AsyncTask<String, Integer, LocationType> {

        @Override
        protected LocationType doInBackground(String... url) {
            String targetUrl = System.getProperty("cybevio.server", "https://maps.google.com") + "/maps/api/geocode/json";
            LocationType loc = null;
            Logger.log(TAG, url[0]);
            HashMap map = new HashMap();
             map.put("address", Uri.encode(url[0]));
            map.put("sensor", "false");
            map.put("key", "YOUR_GOOGLE_API_KEY");

            try {
                String json = LocationService.sendGet(targetUrl, map);
                JSONObject jsonObject = new JSONObject(json.toString());
                // Latitude, longitude and formatted_address all come from the first result. An
                // empty results array or a missing field throws, and the listener then gets null.
                Double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                Double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                String address = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getString("formatted_address");
                Logger.log(TAG, "lat " + lat);
                Logger.log(TAG, "lng " + lng);
                Logger.log(TAG, "addresss " + address);
                loc = new LocationType();
                loc.setLat(String.valueOf(lat));
                loc.setLng(String.valueOf(lng));
                // Example: input "main st" with the flag set keeps "main st" as the address; with
                // the flag clear, the server's formatted_address replaces it.
                if(mDoNotUpdateAddr) {
                    loc.setAddr(url[0]);
                } else {
                    loc.setAddr(address);
                }

            } catch (Exception e) {
               // Every failure, whether network, HTTP or JSON, ends here and yields a null result.
               e.printStackTrace();
                loc = null;
            }
            return loc;
        }

        @Override
        protected void onPostExecute(LocationType loc) {
            if (mListener != null) {
                mListener.result(loc);
            }
        }
    }

    private enum RequestType {
        CURRENT_LOCATION, LAT_LONG_FROM_ADDR
    }

}

/*
 * Runs one GET or POST against the API base URL on a background thread and hands the result to a
 * ServiceResultListener on the UI thread, tagged with a caller-chosen request code. Before each
 * request, isConnectedToInternet queries the "apiStatus" endpoint, and a success is cached for
 * three minutes in static state that all tasks share. getParamsString turns the parameters into a
 * query string for GET or a form body for POST. onPreExecute stamps a start time so that
 * onPostExecute can report elapsed milliseconds to an optional ApiResponseTimeListener.
 */
package com.cybevio.android.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ServiceTask extends AsyncTask {
	private static final String TAG = ServiceTask.class.getSimpleName();
	
	private static final String USER_AGENT = "Mozilla/5.0";
    private ServiceResultListener mServiceResultListener;
    private ApiResponseTimeListener mApiResponseTimeListener;
    private Object mResultObj;
    private Type mResultType;
    /**
     * getParamsString removes every entry as it reads them, so the same map passed to a second
     * task sends no parameters.
     */
    private HashMap mParams;
    private String mApiMethod;
    private ServiceReqeustType mRequestType;
    /**
     * Passed back in both callbacks so that one listener can tell several tasks apart.
     */
    private int mRequestCode;
    private long mStartTime;
    private String mError;
    /**
     * Shared by every task. It holds the time of the last status check that returned "ok", and
     * 0 forces the next call to recheck.
     */
    private static long mLastChecked;
    
    public enum ServiceReqeustType{
    	GET, POST, POST_OBJECT
    }
	
	public interface ServiceResultListener {
		public void result(Object resultObj, int requestCode);
		public void error(String error, int requestCode);
	}

    public interface ApiResponseTimeListener{
        public void onResponseTimeCalculated(long timeTaken);
    }

    public void setApiResponseTimeListener(ApiResponseTimeListener listener){
        mApiResponseTimeListener = listener;
    }

    public void setRequestCode(int code){
        mRequestCode = code;
    }
	
	public void setServiceResultListener(ServiceResultListener listener){
		mServiceResultListener = listener;
	}
	
	public void setResultType(Type resultType){
		mResultType = resultType;
	}
	
	public void setParams(HashMap params){
		mParams = params;
	}
	
	public void setApiMethod(String method){
		mApiMethod = method;
	}
	
	public void setRequestType(ServiceReqeustType type){
		mRequestType = type;
	}
	
	public ServiceTask(String method, HashMap params, Type type, ServiceReqeustType requestType, int requestCode, ServiceResultListener listener){
		setApiMethod(method);
		setParams(params);
		setResultType(type);
		setServiceResultListener(listener);
		setRequestType(requestType);
		setRequestCode(requestCode);
	}

    @Override
    protected void onPreExecute() {
        mStartTime = System.currentTimeMillis();
    }

    @Override
	protected void onPostExecute(Object object){
		// Exceptions thrown by listener callbacks are logged here instead of leaving
		// onPostExecute.
		try {
			if(mServiceResultListener != null){
		    	// mError is set only when the status check fails; a request that throws leaves it
		    	// null, and result() then receives whatever mResultObj holds, which is null if
		    	// parsing never finished.
		    	if(mError != null){
                    Log.d(TAG, "Error occcured " + mError );
		    		mServiceResultListener.error(mError, mRequestCode);
		    	}
		    	else{
                    Log.d(TAG, "Result obj " + mResultObj + " request code " + mRequestCode );
		    		mServiceResultListener.result(mResultObj, mRequestCode);
		    	}
			}
            if(mApiResponseTimeListener != null){
                // Elapsed time includes the status check; a start at 1000 ms and an end at 1450 ms
                // reports 450.
                mApiResponseTimeListener.onResponseTimeCalculated((System.currentTimeMillis() - mStartTime));
            }
		} catch (Exception e) {
			Logger.writeException(e);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
            String status = isConnectedToInternet();
        	if(status.equals("ok")){
                String json;
                // POST_OBJECT and a null type both reach the throw below.
                if (mRequestType == ServiceReqeustType.GET) {
                    json = sendGet(mParams, mApiMethod);
                } else if(mRequestType == ServiceReqeustType.POST) {
                    json = sendPost(mParams, mApiMethod);
                }else{
                    throw new Exception("Invalid Request Type");
                }
                Log.d(TAG, "Json " + json );
                if(json != null){
                    Gson gson = new Gson();
                    // Without a result type the body must be a JSON object, or the JSONObject
                    // constructor throws.
                    if(mResultType != null){
                        mResultObj =  (Object) JsonUtils.getObject(json, mResultType);
                    }else{
                        mResultObj = (Object) (new JSONObject(json));
                    }
                }
                // A short body of 25 characters or fewer that contains "Invalid Token" restarts
                // the application, and the parsed result is still delivered.
                if(json.length() <= 25 && json.contains("Invalid Token")){
                	CybevioApplication.restartApplication();
                }
        	}
        	else{
        		mError = status;
        	}
		} catch (Exception e) {
			Logger.writeException(e);
			// Clearing the cache makes the next task query the status endpoint again.
			mLastChecked = 0;
			return null;
		}
		return mResultObj;
	}


    /**
     * Being static and synchronized, concurrent callers queue on the class. After the first one
     * succeeds, the others return from the cache without a request.
     */
    public synchronized static String isConnectedToInternet() {
        Log.d(TAG,"isConnectedToInternet Apis status start " );
        // The window is 3*60*1000 = 180000 ms; at start mLastChecked is 0, so the first call
        // always queries.
        if(System.currentTimeMillis() - mLastChecked < 3*60*1000){
            return "ok";
        }
        try {
            String json = sendGet(null, "apiStatus") ;
            Gson gson = new Gson();
            // An empty body parses to null, and the NullPointerException on the next line takes
            // the catch path.
            ApiStatus result = (ApiStatus) gson.fromJson(json, ApiStatus.class);
            Log.d(TAG,"isConnectedToInternet Apis status " + result.getStatus());
            if(result.getError() != null){
                mLastChecked = 0;
                return result.getError();
            }
            else{
                // Only an exact "ok" refreshes the cache time; any other status is returned for
                // the caller to report.
                mLastChecked = "ok".equals(result.getStatus()) ? System.currentTimeMillis() : 0;
                return result.getStatus();
            }
        } catch(Exception e){
            mLastChecked = 0;
        	Logger.writeException(e);
        	// The catch tells the lack of a network apart from a server that cannot be reached.
        	if(!AppUtils.isOnline(CybevioApplication.mContext)){
        		return "No internet connection";
        	}
        	else{
        		return "Sorry, We could not reach Acme servers";
        	}
        }        
    }

	/**
	 * On API 11 and above, tasks run in parallel on the thread pool instead of the serial default
	 * executor. Exceptions from starting the task, such as a second execute, are swallowed.
	 */
	public void execute(){
		try{
			if(Build.VERSION.SDK_INT >= 11){
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			}else{
				super.execute();
			}
		}catch(Exception ex){
			ex.getMessage();
		}
	}

	/**
	 * The API base. The system property cybevio.server, when set, replaces the host, e.g.
	 * "http://localhost:8765" to reach the backend replacement on this machine.
	 */
	public static String getBaseUrl() {
		return System.getProperty("cybevio.server", "https://www.appserver.example") + "/api/v9/";
	}

	private static String sendGet(HashMap params, String method) throws Exception {
		
		String paramsStr = getParamsString(params);
		// The "?" is added only when there is at least one parameter.
		String url = getBaseUrl() + method + (paramsStr.length() > 0 ? "?" + paramsStr : "");

		Logger.log(TAG,"\nSending 'GET' request to URL : " + url);
		URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection)obj.openConnection();
        con.setConnectTimeout(3*60*1000);
        con.setReadTimeout(3*60*1000);

		// optional default is GET
		con.setRequestMethod("GET");

		//add request header
		con.setRequestProperty("User-Agent", USER_AGENT);

		// getInputStream below throws IOException for error statuses, so a 4xx or 5xx response
		// ends in the caller's catch.
		int responseCode = con.getResponseCode();
		Logger.log(TAG,"Response Code : " + responseCode);

		BufferedReader in = null;
		try {
			in = new BufferedReader(
			        new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			return response.toString();
		} finally {
			if(in != null){
				in.close();
			}
			con.disconnect();
		}
	}
	
	private static String sendPost(HashMap params, String method) throws Exception {
		 
		URL obj = new URL(getBaseUrl() + method);
		Logger.log(TAG,"Sending 'POST' request to URL : " + getBaseUrl() + method);
        HttpURLConnection con = (HttpURLConnection)obj.openConnection();
        con.setConnectTimeout(3*60*1000);
        con.setReadTimeout(3*60*1000);
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		String urlParameters = getParamsString(params);
		// Send post request
		con.setDoOutput(true);
		// Closing the writer flushes the UTF-8 form body into the request before the response code
		// is read.
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(wr, "UTF-8"));
        writer.write(urlParameters);
        writer.close();
		wr.flush();
		wr.close();

		int responseCode = con.getResponseCode();
        Logger.log(TAG,"Post parameters : " + urlParameters);
		Logger.log(TAG,"Response Code : " + responseCode);

		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			return response.toString();
		} finally {
			if(in != null){
				in.close();
			}
			con.disconnect();
		}
	}
	
	/**
	 * Joins entries as key=value with "&", without URL encoding. An empty key emits only its
	 * value, so {"a":"1","":"raw"} gives "a=1&raw" in HashMap order, and null gives "".
	 */
	public static String getParamsString(HashMap params){
		String paramsStr = "";
		if(params == null){
			return paramsStr;
		}
		Iterator it = params.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
            String key = (String)pair.getKey();
	        if(key.length() == 0){
                paramsStr += pair.getValue() + "&";
            }else{
                paramsStr += pair.getKey() + "=" + pair.getValue() + "&";
            }
	        it.remove();
	    }
	    // Removes the trailing "&" left by the last entry.
	    if(paramsStr.endsWith("&")){
	    	paramsStr = paramsStr.substring(0, paramsStr.length()-1);
	    }
	    return paramsStr;
	}
}

package com.cybevio.android.service;

import android.os.AsyncTask;

import com.cybevio.android.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlValidator extends AsyncTask<String, Integer, Boolean>
{
    UrlValidatorListener mListner;
    String mUrl;

    public interface UrlValidatorListener
    {
        public void onResult(boolean result, String url);
    }

    public UrlValidator(UrlValidatorListener listner)
    {
        mListner = listner;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The first argument is required, and mUrl takes the prefixed form that succeeded.
        mUrl = params[0];
        try {
            if(mUrl.startsWith("http://") || mUrl.startsWith("https://")){
                return checkUrl(mUrl);
            }
            else{
                if(checkUrl("http://" + mUrl)){
                    mUrl = "http://" + mUrl;
                    return true;
                }
                else if(checkUrl("https://" + mUrl)){
                    mUrl = "https://" + mUrl;
                    return true;
                }
            }
            return false;
        } catch(Exception e){
            return false;
        }
    }

    /**
     * Any response code counts as reachable, 404 or 500 included; only an exception, such as a
     * malformed URL or a failed connection, gives false.
     */
    public boolean checkUrl(String url){
        try {
            URL myurl = new URL(url);
            Logger.log(UrlValidator.class.getSimpleName(),"Checking url " + url);
            HttpURLConnection connection = (HttpURLConnection)  myurl.openConnection();
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            System.out.println(""+code);
            return true;
        } catch(Exception e){
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean aBoolean) {
        // When both schemes fail, the listener gets false with the address as it was passed in.
        mListner.onResult(aBoolean, mUrl);
    }
}

/*
 * Uploads one file as a multipart/form-data POST on a background thread and reports progress, the
 * parsed response or an error to a listener on the UI thread. doInBackground first calls
 * ServiceTask.isConnectedToInternet, and only an "ok" status goes on to postFile. postFile streams
 * the file part, then one text part per params entry, and returns the response body. The body
 * becomes an mType object through Gson when mType is set. Any failure text lands in mError, which
 * onPostExecute checks before finish, so the listener and type must be set before execute.
 */
package com.cybevio.android.service;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cybevio.android.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * The String varargs given to execute are never read; the path, type, URL and fields all come from
 * the constructor.
 */
public class SendFileTask extends AsyncTask<String, Integer, Object>{
    private static final String TAG = SendFileTask.class.getSimpleName();
    private ProgressUpdateListener mProgressUpdateListener;
    private Object mResultObj;
    /**
     * When null, finish receives the raw response string instead of a Gson-built object.
     */
    private Type mType;
    private String filePath;
    private String fileType;
	/**
	 * Written on the background thread and read in onPostExecute; a non-null value wins over any
	 * result.
	 */
	private String mError;
	String url;
    /**
     * Keys and values are cast to String in postFile, so any other type throws ClassCastException
     * there.
     */
    private Map params;

    public void setObjectType(Type type){
        mType = type;
    }

    public void setProgressUpdateListener(ProgressUpdateListener listener){
        mProgressUpdateListener = listener;
    }

    public SendFileTask(String filepath, String fileType, String url, Map params){
        this.filePath = filepath;
        this.fileType = fileType;
        this.url = url;
        this.params = params;
    }

    @Override
    protected Object doInBackground(String... params) {

        try {
        	String apistatus = ServiceTask.isConnectedToInternet();
        	// Any status other than exactly "ok" becomes the error text and no upload is made.
        	if(apistatus.equals("ok")){
                File file = new File(this.filePath);
                // totalSize is only logged; postFile measures the file again for progress.
                Long totalSize = file.length();
                Log.d(TAG, "Total size" + totalSize + "\n url " + url + " fileType " + fileType);
                String json = postFile(this.filePath, url, fileType);
                Logger.log(TAG, "Response Json " + json);
                // A non-200 response throws in postFile, so it reaches the listener's error.
                if(json != null && mType != null){
                    Gson gson = new Gson();
                    // A malformed body makes Gson throw, which the catch below turns into mError.
                    mResultObj = gson.fromJson(json, mType);
                }else{
                    mResultObj = json;
                }
                return mResultObj;
        	}
        	else{
        		mError = apistatus;
        	}
        } catch (Exception e) {
            // An exception sets mError to its text, so onPostExecute reports it through error.
            Logger.writeException(e);
            mError = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object resultObj){
        // With no listener nothing is delivered. With no error and a null result neither callback
        // runs, as when a 200 response with an empty body is parsed by Gson with mType set.
        if(mProgressUpdateListener != null){
        	if(mError != null){
        		mProgressUpdateListener.error(mError);
        	}
        	else{
        		if(resultObj != null){
        			mProgressUpdateListener.finish(resultObj);
        		}
        	}
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage computed in postFile.
        Log.d(TAG, String.format("progress[%d]", values[0]));
        if(mProgressUpdateListener != null){
            mProgressUpdateListener.progress(values[0]);
        }
    }

    /**
     * Builds the multipart body by hand on the connection stream and returns the joined lines of a
     * 200 response.
     */
    public String postFile(String mFileName, String apiUrl, String fileType) throws Exception {
        String output = "null";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Chunks are at most 10 bytes, so a 1000-byte file takes 100 reads and publishes progress
        // about 100 times.
        int maxBufferSize = 10;
        // The part's filename is the text after the last "/"; "/sdcard/a/pic.jpg" gives "pic.jpg",
        // and a path with no "/" is used whole.
        String[] q = mFileName.split("/");
        int idx = q.length - 1;


        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Every part opens with "--" plus this boundary, and the body ends with "--" boundary
        // "--".
        String boundry = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        File file = new File(mFileName);
        FileInputStream fileInputStream = new FileInputStream(file);
        HttpURLConnection connection = null;
        try {
        connection = (HttpURLConnection) new URL(apiUrl).openConnection();

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        connection.setRequestMethod("POST");

        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundry);

        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        outputStream.writeBytes(twoHyphens + boundry + lineEnd);
        Logger.log(TAG, "msg is " + q[idx]);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + q[idx] + "\"" + lineEnd);
        outputStream.writeBytes("Content-Type: " + fileType + lineEnd);
        outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

        outputStream.writeBytes(lineEnd);

        // Each chunk size is the smaller of available() and 10, so the loop ends once available()
        // reports 0. An empty file reads 0 bytes, skips the loop and never divides by bytesTotal.
        bytesAvailable = fileInputStream.available();
        long bytesTotal = file.length();
        bufferSize = Math.min(bytesAvailable, maxBufferSize);
        buffer = new byte[bufferSize];

        // Read file
        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        long bytesTransffered = bytesRead;
        while (bytesRead > 0) {
            outputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            bytesTransffered += bytesRead;
            if (mProgressUpdateListener != null) {
                // The long multiply keeps large files from overflowing; 30 of 120 bytes gives 3000
                // / 120 = 25.
                publishProgress((int) ((bytesTransffered * 100) / bytesTotal));
            } else {
                Logger.log(TAG, "Progress Listener is Null");
            }
        }

        // Ends the file part before the text fields begin.
        outputStream.writeBytes(lineEnd);

        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key = (String) (pair.getKey());
            String value = (String)pair.getValue();
            outputStream.writeBytes(twoHyphens + boundry + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\""+key+"\""+lineEnd);
            outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(value);
            outputStream.writeBytes(lineEnd);
        }
        // Closing the stream completes the request body, which must happen before getResponseCode
        // is read.
        outputStream.writeBytes(twoHyphens + boundry + twoHyphens + lineEnd);
        outputStream.close();


        Logger.log(TAG, "Response code " + connection.getResponseCode());
        if (connection.getResponseCode() == 200) {
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            output = "";
            // Lines are joined with no separators.
            while ((line = rd.readLine()) != null) {
                output += line;
            }
            rd.close();
            return output;
        }

        throw new IOException("Server returned " + connection.getResponseCode());
        } finally {
            // Runs on every path, including the non-200 throw, so the file and the connection are
            // always released.
            fileInputStream.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public enum FileType{
        IMAGE, TEXT
    }

    /**
     * Callbacks run on the UI thread. progress gets a 0–100 percentage, finish gets the parsed or
     * raw body, and error gets the status text from the connection check or the exception text.
     */
    public static interface ProgressUpdateListener{
        public void progress(int i);
        public void finish(Object resultObj);
        public void error(String error);
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}

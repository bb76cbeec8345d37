/*
 * Runs one HTTP request on an AsyncTask and hands the outcome to a callback on the UI thread.
 * doInBackground turns params[0] (the URL) and the following "name&value" strings into a query
 * string, posts, and packs the outcome into one string "<result code>&<body>", or null after an
 * exception. onPostExecute unpacks that string, lets a "Result" field in a JSON body override a
 * successful code, and calls the callback. DoRequest creates a new task for each request.
 */
package com.garnonex.sdk.utils;

import android.os.AsyncTask;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtil extends AsyncTask<String, String, String>
{
	/**
	 * May be null; onPostExecute then discards the outcome.
	 */
	private DelegateHttpResult mCallback = null;


	@Override
	protected void onPreExecute()
	{
	}

	public HttpUtil(DelegateHttpResult callback)
	{
		mCallback = callback;
	}

	@Override
	protected void onPostExecute(String szResult)
	{
	    // The whole decode is skipped when no callback was given.
	    if (mCallback != null)
	    {
	        NFreeResult result = NFreeResult.SUCCESS;

	        String szData = "";
	        if (szResult == null)
	        {
	            result = NFreeResult.HTTP_ERROR;
	        }
	        else
	        {
	            // "<result code>&<body>"; the body itself may contain '&'
	            String[] sData = szResult.split("\\&", 2);

	            // Happens only when the string has no '&'. Every string doInBackground builds has
	            // one, even with an empty body, such as "<code>&".
	            if (sData.length != 2)
	            {
	                result = NFreeResult.HTTP_ERROR;
	                NFreeLog.e("NFreeSDK", "Http Error : " + szResult);
	            }
	            else
	            {
	                // The leading transport code becomes the first result; a non-numeric prefix
	                // would throw here.
	                result = NFreeResult.FromInteger(Integer.valueOf(sData[0]));
	                szData = sData[1];
	            }
	        }

	        // A successful transport is checked a second time against the server's own code. For a
	        // body of {"Result": n}, the callback gets NFreeResult.FromInteger(n).
	        if (result == NFreeResult.SUCCESS)
	        {
	            try
	            {
	                JSONObject kBatchResult = new JSONObject(szData);
	                result = NFreeResult.FromInteger(kBatchResult.getInt("Result"));
	            }
	            catch (Exception e)
	            {
	                // An empty body, non-JSON text or a missing "Result" key all end here.
	                result = NFreeResult.API_SERVICE_ERROR;
	            }
	        }

            // The body is passed on whatever the result, as "" for timeouts, HTTP errors and null
            // input.
            mCallback.onHttpResult(result, szData);

	    }
	}

    @Override
    public String doInBackground(String... params)
    {
        HttpURLConnection conn = null;
        try
        {
            String szParams = "";
            String szURL = params[0];

            URL url;
            // Starts at 1 because params[0] is the URL.
            for (int i = 1; i < params.length; i++)
            {
                // "<name>&<value>"; the value itself may contain '&'
                String[] sParams = params[i].split("\\&", 2);

                NFreeLog.i("NFreeSDK", "Param => " + params[i] + ", Cnt =>" + sParams.length);

                // "Log&a b" gives "Log=a+b". Only the value is encoded, so the name goes into the
                // query as given.
                szParams += sParams[0] + "=";
                if (sParams.length >= 2)
                {
                    szParams += URLEncoder.encode(sParams[1], "UTF-8");
                }
                else
                {
                    // A parameter with no '&' ends up as "name=" with an empty value.
                    szParams += URLEncoder.encode("", "UTF-8");
                }

                // '&' goes between pairs only, so the query has no trailing separator.
                if (i + 1 < params.length)
                {
                    szParams += "&";
                }
            }

            // With no parameters, the URL is used unchanged and no '?' is added.
            if (szParams.length() > 0)
            {
                NFreeLog.d("NFreeSDK", "ParamString => " + szURL + "?" + szParams);

                url = new URL(szURL + "?" + szParams);
            }
            else
            {
                NFreeLog.d("NFreeSDK", "ParamString => " + szURL);
                url = new URL(szURL);
            }

            conn = (HttpURLConnection) url.openConnection();

            // The read timeout is fixed at 10 seconds; the connect timeout comes from the
            // configuration in seconds and is converted to milliseconds.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);
            byte[] pData = params[0].getBytes("UTF-8");

            // execute
            OutputStream os = conn.getOutputStream();
            os.write(pData);
            os.flush();
            os.close();


            // get the response
            int nResStatus = conn.getResponseCode();

            // get the result and send response
            if (nResStatus == HttpURLConnection.HTTP_OK)
            {
                InputStream stream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                // Reads in 4096-character chunks until end of stream, using the platform default
                // charset.
                char[] buffer = new char[4096];
                StringBuffer result = new StringBuffer();
                int len;

                while ((len = reader.read(buffer)) != -1)
                {
                    result.append(new String(buffer, 0, len));
                }
                reader.close();

                // Packs the outcome for onPostExecute, which splits it at the first '&'.
                return NFreeResult.SUCCESS.get() + "&" + result.toString();
            }
            else if (nResStatus == HttpURLConnection.HTTP_CLIENT_TIMEOUT || nResStatus == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
            {
                // HTTP 408 and 504 are reported as TIMEOUT with an empty body.
                return NFreeResult.TIMEOUT.get() + "&";
            }
            else
            {
                NFreeLog.w("NFreeSDK", "Http Error Code => " + nResStatus);
                // Any other non-200 status becomes HTTP_ERROR with an empty body.
                return NFreeResult.HTTP_ERROR.get() + "&";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Every outcome, a thrown one included, releases the connection.
            if (conn != null)
                conn.disconnect();
        }

        // Reached only after an exception; onPostExecute maps null to HTTP_ERROR.
        return null;
    }
    
    /**
     * aParams[0] is the URL and each later entry is "name&value". A new task is made on each call
     * because an AsyncTask instance can be executed only once.
     */
    public static void DoRequest(String[] aParams, DelegateHttpResult _kCallback)
    {
    	HttpUtil task = new HttpUtil(_kCallback);
    	task.execute(aParams);
    }

    public static interface DelegateHttpResult
    {
        public void onHttpResult(NFreeResult result, String szBodyData);
    }
}

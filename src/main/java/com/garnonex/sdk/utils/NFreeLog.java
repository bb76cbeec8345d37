/*
 * Logging entry points that do nothing, plus SendGameLog, which posts one log entry to the API
 * server's "log/write" endpoint through HttpUtil. The caller learns only the result code; the
 * response body is dropped.
 */
package com.garnonex.sdk.utils;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;

public class NFreeLog
{
    static final boolean USE_LOG = false;

    // Logging is disabled; these methods do nothing.
    public static void d(String tag, String msg)
    {
    }

    public static void e(String tag, String msg)
    {
    }

    public static void i(String tag, String msg)
    {
    }

    public static void v(String tag, String msg)
    {
    }

    public static void w(String tag, String msg)
    {
    }

    /**
     * Sends the database, collection and log text as the "Database", "Collection" and "Log" query
     * parameters; HttpUtil URL-encodes each value. callback may be null.
     */
    public static void SendGameLog(String _szDB, String _szCollection, String _szLog, final DelegateSendGameLog callback)
    {
        String[] Param = new String[4];

        Param[0] = NFreeConfig.GetAPIServer() + "log/write";
        Param[1] = "Database&" + _szDB;
        Param[2] = "Collection&" + _szCollection;
        Param[3] = "Log&" + _szLog;

        HttpUtil.DoRequest(Param, new HttpUtil.DelegateHttpResult()
        {
            @Override
            public void onHttpResult(NFreeResult result, String szBodyData)
            {
                if (callback != null)
                {
                    // Called on the UI thread, because HttpUtil delivers results from
                    // onPostExecute.
                    callback.onCallback(result);

                }
            }
        });
    }


    public static interface DelegateSendGameLog
    {
        void onCallback(NFreeResult _result);
    }

}

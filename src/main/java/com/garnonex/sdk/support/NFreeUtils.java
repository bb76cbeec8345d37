/*
 * Static helpers built on the current NFreeSession: clipboard copy and read, locale codes, package
 * name, version and signing-key hash, resource lookup, a network check, toasts, URL encoding and a
 * random ID. Methods that need the session's activity or context return "", 0 or false, or do
 * nothing, when the session has none. Clipboard writes and toasts are posted to the activity's UI
 * thread, so they run after the call returns. The only mutable state is the last seen network
 * type, which IsNetworkUsable reads and overwrites on each call.
 */
package com.garnonex.sdk.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.garnonex.sdk.session.NFreeSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class NFreeUtils {

    /**
     * Network type codes, used only to remember in mPrevNetType which kind of connection the last
     * IsNetworkUsable call saw.
     */
    private static final int CONNECTION_NOT_CONNECTED = 0;
    private static final int CONNECTION_WIFI = 1;
    private static final int CONNECTION_MOBILE = 2;

    /**
     * Static, so it is shared by every caller in the process and persists between calls. It starts
     * as "not connected", so the first check on any Wi-Fi or mobile network counts as usable.
     */
    private static int mPrevNetType = CONNECTION_NOT_CONNECTED;
   
    
    /**
     * Returns at once without copying when the session has no activity; otherwise the copy and the
     * optional toast run later on the UI thread.
     */
    public static void CopyToClipBoard(final String szData, final String szToastMessage)
    {
        final Activity kActivity = NFreeSession.GetActivity();

        if (kActivity == null)
        {
            return;
        }

        kActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                ClipboardManager _kClipboard = (ClipboardManager)kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                
                if (_kClipboard != null)
                {
                    // Below Honeycomb only the older text-based clipboard service is available;
                    // from Honeycomb on the text goes in as a plain-text ClipData labelled "text".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    {
                        // Old API
                        android.text.ClipboardManager _kClipboardManager = (android.text.ClipboardManager)kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        _kClipboardManager.setText(szData);
                    }
                    else
                    {
                        // New API
                        ClipboardManager kClipboardManager = (ClipboardManager)kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        	            ClipData kClip = ClipData.newPlainText("text", szData);
        	            kClipboardManager.setPrimaryClip(kClip);
                    }

                    // An empty message copies silently with no toast.
                    if (szToastMessage.length() > 0)
                    {
    	                Toast toast = Toast.makeText(kActivity, szToastMessage, Toast.LENGTH_SHORT);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * A random UUID is 36 characters with four hyphens, so the result is 32 uppercase hex
     * characters.
     */
    public static String GenerateUUID()
    {
        return UUID.randomUUID().toString().replaceAll("-","").toUpperCase();
    }
    
    /**
     * Runs on the caller's thread, not the UI thread, and returns "" when there is no activity or
     * no clip. From Honeycomb on only the first item of the primary clip is read.
     */
    public static String GetClipboardString()
    {
        String szData = "";
        
        final Activity kActivity = NFreeSession.GetActivity();
        
        if (kActivity == null)
        {
            return szData;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            // Old API
            android.text.ClipboardManager _kClipboardManager = (android.text.ClipboardManager)kActivity.getSystemService(Context.CLIPBOARD_SERVICE);

            if (_kClipboardManager.getText() != null)
            {
                szData = _kClipboardManager.getText().toString();
            }
        }
        else
        {
            // New API
            ClipboardManager kClipboardManager = (ClipboardManager)kActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData kClip = kClipboardManager.getPrimaryClip();
            
            if (kClip != null)
            {
                ClipData.Item item = kClip.getItemAt(0);
                
                // An item that holds only a URI or an intent has no text and leaves "".
                if (item.getText() != null)
                    szData = item.getText().toString();
            }
        }
        
        return szData;
    }
    
    public static String GetCountryCode()
    {
        // Country of the JVM default locale, such as "US"; it is "" when the locale has no
        // country.
        Locale kLocale = Locale.getDefault();
        return kLocale.getCountry();
    }
    
    public static String GetLanguageCode()
    {
        // Language of the JVM default locale, such as "en".
        Locale kLocale = Locale.getDefault();
        return kLocale.getLanguage();
    }
    
    // Base64-encoded SHA hash of the first signing certificate
    public static String GetMyKeyHash()
    {
        // Stays "" when there is no activity, the app has no signatures, or the package lookup or
        // digest fails, since both exceptions are swallowed.
        String szKeyHash = "";
        
        if (NFreeSession.GetActivity() == null)
        {
            return szKeyHash;
        }
        
        try 
        {
            PackageInfo packageInfo = NFreeSession.GetActivity().getPackageManager().getPackageInfo(
                    NFreeSession.GetActivity().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            
            Signature[] kSignatures = packageInfo.signatures;
            
            // Only the first signature is hashed, so only the first certificate of a multi-signed
            // app is covered.
            if (kSignatures.length > 0)
            {
                Signature kSignature = kSignatures[0];
                // "SHA" is SHA-1, giving 20 bytes and 28 Base64 characters. Base64.DEFAULT adds a
                // trailing newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(kSignature.toByteArray());
                szKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        } 
        catch (NoSuchAlgorithmException e)
        {
        }
        
        return szKeyHash;
    }
    
    /**
     * Returns "" until the session is created, then the package name from the application context.
     */
    public static String GetPackageName()
    {
        if (NFreeSession.IsCreated() == false)
        {
            return "";
        }

        return NFreeSession.GetApplicationContext().getPackageName();
    }
    
    /**
     * Looks the name up in the context's own package, so ("drawable", "icon") resolves
     * R.drawable.icon of that app. Any null argument gives 0, and Resources.getIdentifier also
     * gives 0 when no such resource exists.
     */
    public static int GetResourceID(Context context, String type, String name)
    {
        if (context == null || type == null || name == null)
        {
            return 0;
        }

        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
    /**
     * Same lookup as the overload above, using the session's application context, so it gives 0
     * before the session supplies one.
     */
    public static int GetResourceID(String type, String name)
    {
        Context context = NFreeSession.GetApplicationContext();

        if (context == null || type == null || name == null)
        {
            return 0;
        }

        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
    
    /**
     * Reads versionName from the app's package info; returns "" with no activity or when the
     * package cannot be found.
     */
    public static String GetVersionInfo()
    {
        String szVer = "";
        PackageInfo packageInfo = null;

        if (NFreeSession.GetActivity() == null)
        {
            return szVer;
        }

        try 
        {
            packageInfo = NFreeSession.GetActivity().getPackageManager().getPackageInfo(NFreeSession.GetActivity().getPackageName(), 0);
            
            if (packageInfo != null)
            {
                szVer = packageInfo.versionName;
            }
        } 
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return szVer;
    }
    
    /**
     * Returns true only when the active network is Wi-Fi or mobile and is the same kind as the
     * previous call saw, or the previous call saw none. A switch from Wi-Fi to mobile returns
     * false once, then true on the next call, because the new type is recorded. Other network
     * types, or a return before the session is created, give false.
     */
    public static boolean IsNetworkUsable()
    {
        boolean bRet = false;
        
        if (NFreeSession.IsCreated() == false)
        {
            return bRet;
        }

        ConnectivityManager cm = (ConnectivityManager)NFreeSession.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        
        if (networkInfo != null) 
        {
            int nCurNetType = CONNECTION_NOT_CONNECTED;
            
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
            {   
                nCurNetType = CONNECTION_WIFI;
                
                // A change of type from mobile to Wi-Fi falls through with false.
                if (mPrevNetType == CONNECTION_WIFI || mPrevNetType == CONNECTION_NOT_CONNECTED) 
                    bRet = true;
            }        
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
            {
                nCurNetType = CONNECTION_MOBILE;
                
                if (mPrevNetType == CONNECTION_MOBILE || mPrevNetType == CONNECTION_NOT_CONNECTED) 
                    bRet = true;
            }        
            
            // Other network types record "not connected", so the next Wi-Fi or mobile check counts
            // as usable.
            mPrevNetType = nCurNetType;
        } 
        else 
        {
            // No active network also resets the remembered type.
            mPrevNetType = CONNECTION_NOT_CONNECTED;
        }
        
        return bRet;
    }
    
    /**
     * Ends the whole process with exit status 0.
     */
    public static void QuitApp()
    {
        System.exit(0);
    }
    
    /**
     * Posts a short toast to the given activity's UI thread using its application context; a null
     * activity does nothing.
     */
    public static void ShowToastMessage(final Activity kActivity, final String szToastMessage, final int _nDuration)
    {
        if (kActivity == null)
            return;

        kActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                Toast.makeText(kActivity.getApplicationContext(), szToastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as the overload above, using the session's activity for the UI thread and the session's
     * application context for the toast.
     */
    public static void ShowToastMessage(final String szToastMessage, final int _nDuration)
    {
        final Activity kActivity = NFreeSession.GetActivity();

        if (kActivity == null)
            return ;

        kActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(NFreeSession.GetApplicationContext(), szToastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Form-style encoding in the given charset: with "UTF-8", "a b&c" becomes "a+b%26c". An
     * unsupported charset name gives "".
     */
    public static String URLEncoding(String szSource, String szEncoding)
    {
        String szEncodeValue = "";
        
        try
        {
            szEncodeValue = URLEncoder.encode(szSource, szEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            return szEncodeValue;
        }

        return szEncodeValue;
    }
}

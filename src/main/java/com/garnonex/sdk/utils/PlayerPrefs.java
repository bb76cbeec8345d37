/*
 * Static key-value storage over one private SharedPreferences file reached through the session's
 * activity. Every getter starts from the caller's default and every setter does nothing when no
 * activity is available. Exceptions are caught and passed to the no-op logger, so a getter hit by
 * an exception returns its default. Writes use apply(), so the in-memory value changes at once and
 * the disk write happens in the background.
 */
package com.garnonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnonex.sdk.session.NFreeSession;

import java.util.Map;

public class PlayerPrefs
{
	/**
	 * A key that does not exist leaves the file unchanged.
	 */
	public static void DeleteKey(String _key)
	{
	    try
	    {
    		SharedPreferences preferences = GetSharedPreference();
    		
    		if (preferences != null)
    		{
    			SharedPreferences.Editor editor = preferences.edit();
    			editor.remove(_key);
    			editor.apply();
    		}
	    }
	    catch (Exception e)
	    {
	        NFreeLog.e("NFreeSDK", "DeleteKey Exception => " + e.getMessage());
	    }
	}
	
	public static boolean GetBoolean(String _key, boolean _bDefault)
	{
	    boolean bRet = _bDefault;
	    
	    try
	    {
	        SharedPreferences preferences = GetSharedPreference();
	        
	        if (preferences != null)
	        {
	            // A key stored with another type makes SharedPreferences throw ClassCastException,
	            // which is caught, so the default is returned; the same holds for the other
	            // getters.
	            bRet = preferences.getBoolean(_key, _bDefault);
	        }
	    }
	    catch (Exception e)
	    {
	        NFreeLog.e("NFreeSDK", "GetBoolean Exception => " + e.getMessage());
	    }
	    
	    return bRet;
	}
	
	public static float GetFloat(String _key, float _fDefault)
	{
        float fRet = _fDefault;
        
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                fRet = preferences.getFloat(_key, _fDefault);
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "GetFloat Exception => " + e.getMessage());
        }
        
        return fRet;
	}
	
	public static int GetInt(String _key, int _nDefault)
	{
        int nRet = _nDefault;
        
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                nRet = preferences.getInt(_key, _nDefault);
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "GetInt Exception => " + e.getMessage());
        }
        
        return nRet;
	}
    
    /**
     * The file is named after this class's fully qualified name and opened in MODE_PRIVATE, so it
     * is shared by every caller in the app. Every other method here gets the file through this one
     * and treats null as "no storage".
     */
    public static SharedPreferences GetSharedPreference()
	{
        SharedPreferences preference = null;

        try
        {
            // With no activity the NullPointerException is caught and null is returned, so callers
            // skip the read or write.
            preference = NFreeSession.GetActivity().getSharedPreferences(PlayerPrefs.class.getName(), Context.MODE_PRIVATE);
        }
        catch (NullPointerException e)
        {
        }

        return preference;
    }
	
	public static String GetString(String _key, String _szDefault)
	{
        String szRet = _szDefault;
        
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                szRet = preferences.getString(_key, _szDefault);
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "GetString Exception => " + e.getMessage());
        }
        
        return szRet;
	}
    
	/**
	 * Builds the whole key map to test one key. It returns true for a key of any type, and false
	 * when there is no storage.
	 */
	public static boolean HasKey(String _key)
	{
        boolean bRet = false;
        
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                Map<String, ?> prefsMap = preferences.getAll();
                
                bRet = prefsMap.containsKey(_key);
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "HasKey Exception => " + e.getMessage());
        }
        
        return bRet;
	}

	/**
	 * An existing key is read, raised by one and saved; for example, a stored 5 becomes 6 and 6 is
	 * returned. A missing key stores _nDefaultValue as it is, not incremented, and returns it.
	 * With no storage, _nDefaultValue is returned and nothing is written.
	 */
	public static int IncrementInt(String _key, int _nDefaultValue)
	{
		int nRet = _nDefaultValue;

		try
		{
			SharedPreferences preferences = GetSharedPreference();

			if (preferences != null)
			{
				if (HasKey(_key) == true)
				{
					nRet = preferences.getInt(_key, _nDefaultValue);

					// Wraps back to 1 near the top of the range: a stored Integer.MAX_VALUE - 2
					// gives nRet + 1 == MAX_VALUE - 1, so 1 is stored instead.
					if ((nRet + 1) >= Integer.MAX_VALUE - 1)
					{
						nRet = 1;
					}
					else
					{
						nRet = nRet + 1;
					}

					// SetInt fetches the preferences again and uses apply(), so the new value is
					// readable at once.
					SetInt(_key, nRet);
				}
				else
				{
					SetInt(_key, nRet);
				}
			}
		}
		catch(Exception e)
		{
			NFreeLog.e("NFreeSDK", "IncrementInt Exception => " + e.getMessage());
		}

		return nRet;
	}

    /**
     * Each setter opens its own editor and uses apply(), so several setters in a row make several
     * background writes.
     */
    public static void SetBoolean(String _key, boolean _bValue)
    {
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(_key, _bValue);
                editor.apply();
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "SetBoolean Exception => " + e.getMessage());
        }
    }
	
    public static void SetFloat(String _key, float _fValue)
    {
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat(_key, _fValue);
                editor.apply();
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "SetFloat Exception => " + e.getMessage());
        }
    }
    
    public static void SetInt(String _key, int _nValue)
    {
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(_key, _nValue);
                editor.apply();
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "SetInt Exception => " + e.getMessage());
        }
    }

    public static void SetString(String _key, String _szValue)
    {
        try
        {
            SharedPreferences preferences = GetSharedPreference();
            
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(_key, _szValue);
                editor.apply();
            }
        }
        catch (Exception e)
        {
            NFreeLog.e("NFreeSDK", "SetString Exception => " + e.getMessage());
        }
    }
}

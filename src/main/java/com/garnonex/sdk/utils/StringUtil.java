package com.garnonex.sdk.utils;

import com.garnonex.sdk.NFreeResult;

/**
 * Each helper appends the value and a '$' terminator and returns the same builder for chaining.
 * Example: true gives "true$".
 */
public class StringUtil
{
    public static StringBuilder addBooleanValue(StringBuilder _kStringBuilder, boolean _bValue)
    {
        StringBuilder kRet = _kStringBuilder;

        if (_bValue == true)
            kRet.append("true");
        else
            kRet.append("false");

        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addByteValue(StringBuilder _kStringBuilder, byte _nValue)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_nValue);
        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addDoubleValue(StringBuilder _kStringBuilder, double _dbValue)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_dbValue);
        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addFloatVallue(StringBuilder _kStringBuilder, float _fValue)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_fValue);
        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addIntValue(StringBuilder _kStringBuilder, int _nValue)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_nValue);
        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addLongValue(StringBuilder _kStringBuilder, long _nValue)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_nValue);
        kRet.append("$");

        return kRet;
    }

    public static StringBuilder addResultValue(StringBuilder _kStringBuilder, NFreeResult _result)
    {
        StringBuilder kRet = _kStringBuilder;
        kRet.append(_result.get());
        kRet.append("$");

        return kRet;
    }

    /**
     * Strings are written as "<length>$<text>$", so a '$' inside the text still parses. Example:
     * "a$b" gives "3$a$b$" and null gives "0$$". The length counts UTF-16 chars.
     */
    public static StringBuilder addStringValue(StringBuilder _kStringBuilder, String _szValue)
    {

        StringBuilder kRet = _kStringBuilder;

        if (_szValue == null)
        {
            _szValue = "";
        }

        kRet.append(_szValue.length());
        kRet.append("$");

        kRet.append(_szValue);
        kRet.append("$");

        return kRet;
    }

}

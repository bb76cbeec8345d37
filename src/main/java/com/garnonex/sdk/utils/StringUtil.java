/*
 * Appends typed values to a StringBuilder as fields each ending in '$', and returns the same
 * builder so calls can be chained. Strings are written with a length prefix, so a reader can take
 * exactly that many characters even when the text contains '$'.
 */
package com.garnonex.sdk.utils;

import com.garnonex.sdk.NFreeResult;

public class StringUtil
{
    /**
     * true becomes "true$" and false becomes "false$".
     */
    public static StringBuilder addBooleanValue(StringBuilder _kStringBuilder, boolean _bValue)
    {
        if (_bValue == true)
            _kStringBuilder.append("true");
        else
            _kStringBuilder.append("false");

        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    public static StringBuilder addByteValue(StringBuilder _kStringBuilder, byte _nValue)
    {
        _kStringBuilder.append(_nValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    /**
     * Uses Java's double text form, so 1.5 gives "1.5$" and 1e10 gives "1.0E10$".
     */
    public static StringBuilder addDoubleValue(StringBuilder _kStringBuilder, double _dbValue)
    {
        _kStringBuilder.append(_dbValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    public static StringBuilder addFloatVallue(StringBuilder _kStringBuilder, float _fValue)
    {
        _kStringBuilder.append(_fValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    public static StringBuilder addIntValue(StringBuilder _kStringBuilder, int _nValue)
    {
        _kStringBuilder.append(_nValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    public static StringBuilder addLongValue(StringBuilder _kStringBuilder, long _nValue)
    {
        _kStringBuilder.append(_nValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    public static StringBuilder addResultValue(StringBuilder _kStringBuilder, NFreeResult _result)
    {
        // Writes the result's code from get(), not its enum name.
        _kStringBuilder.append(_result.get());
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

    /**
     * "ab" becomes "2$ab$" and "a$b" becomes "3$a$b$"; the count tells a reader where the text
     * ends.
     */
    public static StringBuilder addStringValue(StringBuilder _kStringBuilder, String _szValue)
    {

        if (_szValue == null)
        {
            // A null string is written as an empty one, "0$$", so null and "" cannot be told apart
            // afterwards.
            _szValue = "";
        }

        _kStringBuilder.append(_szValue.length());
        _kStringBuilder.append("$");

        _kStringBuilder.append(_szValue);
        _kStringBuilder.append("$");

        return _kStringBuilder;
    }

}

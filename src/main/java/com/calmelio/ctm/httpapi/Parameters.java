package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.httpapi.errors.MissingParameterException;
import com.calmelio.ctm.util.StringUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * this is a wrapper class used for encapsulating a set of parameters given to an http request.
 * 
 * The parameters name are case sensitive.
 * 
 */
@SuppressWarnings("null")
public class Parameters
{
    /**
     * Keys are compared with String.equals, which is why names are case sensitive. The map is not
     * synchronized.
     */
    private Map<String, String[]> m_ht = new HashMap<String, String[]>();

    /** Default constructor. */
    public Parameters()
    {
    }

    /**
     * Constructor.
     * @param ht The user given parameters
     */
    public Parameters(Map<String, String[]> ht)
    {
        this();
        // Entries are copied into the owned map, but their value arrays are shared with the
        // caller's map. A null map leaves this object empty.
        putParameters(ht);
    }

    /**
     * Clears all entries currently contained in this Parameters.
     * 
     */
    public void clear()
    {
        m_ht.clear();
    }

    /**
     * The non-primitive version of getBoolParameter().
     * 
     * @param name the name of the parameter.
     * @return the parameter value (same as getBoolParameter(name)).
     * @throws HttpAPIException if the parameter is missing
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public Boolean getBooleanParameter(String name) throws HttpAPIException
    {
        return Boolean.valueOf(getBoolParameter(name));
    }

    /**
     * The non-primitive version of getBoolParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, def if missing.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public Boolean getBooleanParameter(String name, Boolean def) throws HttpAPIException
    {
        try
        {
            return getBooleanParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the web parameter in form of a boolean.
     * 
     * @param name the name of the web parameter to be converted into bool
     * @return the parameter value.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public boolean getBoolParameter(String name) throws HttpAPIException
    {
        try
        {
            return StringUtils.getBooleanFromString(getStringParameter(name));
        }
        catch (ClassCastException e)
        {
            throw new InvalidParameterException(name, e);
        }
    }

    /**
     * Returns the web parameter in form of a primitive boolean but with def value when missing.
     * 
     * @param name the name of the web parameter to be converted into bool
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public boolean getBoolParameter(String name, boolean def) throws HttpAPIException
    {
        try
        {
            return getBoolParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the web parameter in form of a boolean.
     * 
     * @param name the name of the web parameter to be converted into bool
     * @return the parameter value.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public boolean[] getBoolParameters(String name) throws HttpAPIException
    {
        try
        {
            String[] sArray = getStringParameters(name);

            boolean[] bArray = new boolean[sArray.length];
            for (int i = 0; i < sArray.length; i++)
            {
                bArray[i] = StringUtils.getBooleanFromString(sArray[i]);
            }
            return bArray;
        }
        catch (ClassCastException e)
        {
            throw new InvalidParameterException(name, e);
        }
    }

    /**
     * Returns the web parameter in form of a primitive boolean but with def value when missing.
     * 
     * @param name the name of the web parameter to be converted into bool
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public boolean[] getBoolParameters(String name, Boolean def) throws HttpAPIException
    {
        try
        {
            return getBoolParameters(name);
        }
        catch (MissingParameterException e)
        {
            boolean[] bArray;
            // Only a missing parameter reaches here; parse failures still propagate. A null def
            // gives an empty array, otherwise a one-element array holding def.
            if (null == def)
            {
                bArray = new boolean[0];
            }
            else
            {
                bArray = new boolean[1];
                bArray[0] = def.booleanValue();
            }
            return bArray;
        }
    }

    /**
     * Returns (the literal) parameter's value.
     * 
     * TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     */
    public byte getByteParameter(String name) throws HttpAPIException
    {
        String sParam = getNotEmptyStringParameter(name);
        boolean bHex = sParam.startsWith("0x");

        // Byte range applies after the prefix is removed: "0x7f" gives 127, but "0x80" (128) is
        // out of range and Byte.parseByte throws NumberFormatException, which is reported as
        // InvalidParameterException.
        try
        {
            return Byte.parseByte(bHex ? sParam.substring(2) : sParam, bHex ? 16 : 10);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getByteParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, def if missing.
     */
    public byte getByteParameter(String name, byte def) throws HttpAPIException
    {
        try
        {
            return getByteParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns (the literal) parameter's value.
     * 
     * TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     */
    public byte[] getByteParameters(String name) throws HttpAPIException
    {
        String[] sArray = getStringParameters(name);

        byte[] bArray = new byte[sArray.length];
        for (int i = 0; i < sArray.length; i++)
        {
            boolean bHex = sArray[i].startsWith("0x");
            try
            {
                bArray[i] = Byte.parseByte(bHex ? sArray[i].substring(2) : sArray[i], bHex ? 16 : 10);
            }
            catch (NumberFormatException e)
            {
                throw new InvalidParameterException(name);
            }
        }
        return bArray;
    }

    public byte[] getByteParameters(String name, Byte def) throws HttpAPIException
    {
        try
        {
            return getByteParameters(name);
        }
        catch (MissingParameterException e)
        {
            byte[] bArray;
            if (null == def)
            {
                bArray = new byte[0];
            }
            else
            {
                bArray = new byte[1];
                bArray[0] = def.byteValue();
            }
            return bArray;
        }
    }

    /**
     * Returns the web parameter in form of a character.
     * 
     * @param name the name of the web parameter to be converted into char
     * @return the parameters value as character.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public char getCharParameter(String name) throws HttpAPIException
    {
        String param = getStringParameter(name);

        // An empty value is treated as missing. Only the first character is used, so "yes" gives
        // 'y'.
        if (param.length() == 0)
            throw new MissingParameterException(name);

        return param.charAt(0);
    }

    /**
     * Returns the web parameter in form of a primitive character but with def value when missing.
     * 
     * @param name the name of the web parameter to be converted into a char
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public char getCharParameter(String name, char def) throws HttpAPIException
    {
        try
        {
            return getCharParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the web parameter in form of a character.
     * 
     * @param name the name of the web parameter to be converted into char
     * @return the parameters value as character.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public char[] getCharParameters(String name) throws HttpAPIException
    {
        String[] sArray = getStringParameters(name);

        char[] cArray = new char[sArray.length];
        for (int i = 0; i < sArray.length; i++)
        {
            // Each value contributes only its first character.
            if (sArray[i].length() == 0)
                throw new InvalidParameterException(name);
            cArray[i] = sArray[i].charAt(0);
        }
        return cArray;
    }

    /**
     * Returns the web parameter in form of a primitive character but with def value when missing.
     * 
     * @param name the name of the web parameter to be converted into a char
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public char[] getCharParameters(String name, Character def) throws HttpAPIException
    {
        try
        {
            return getCharParameters(name);
        }
        catch (MissingParameterException e)
        {
            char[] cArray;
            if (null == def)
            {
                cArray = new char[0];
            }
            else
            {
                cArray = new char[1];
                cArray[0] = def.charValue();
            }
            return cArray;
        }
    }

    /**
     * Returns the (literal) parameter's value. TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public double getDoubleParameter(String name) throws HttpAPIException
    {
        try
        {
            // Unlike the integer getters, "" is not treated as missing here: parseDouble rejects
            // it, so it surfaces as InvalidParameterException even from the defaulting overload.
            // parseDouble also accepts surrounding whitespace, "NaN", "Infinity" and a trailing
            // 'd' or 'f', which the integer parsers reject.
            return Double.parseDouble(getStringParameter(name));
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getDoubleParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, def if missing.
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public double getDoubleParameter(String name, double def) throws HttpAPIException
    {
        try
        {
            return getDoubleParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the (literal) parameter's value. TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public double[] getDoubleParameters(String name) throws HttpAPIException
    {
        try
        {
            String[] sArray = getStringParameters(name);

            double[] dArray = new double[sArray.length];
            for (int i = 0; i < sArray.length; i++)
            {
                dArray[i] = Double.parseDouble(sArray[i]);
            }
            return dArray;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getDoubleParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, def if missing.
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public double[] getDoubleParameters(String name, Double def) throws HttpAPIException
    {
        try
        {
            return getDoubleParameters(name);
        }
        catch (MissingParameterException e)
        {
            double[] dArray;
            if (null == def)
            {
                dArray = new double[0];
            }
            else
            {
                dArray = new double[1];
                dArray[0] = def.doubleValue();
            }
            return dArray;
        }
    }

    /**
     * Get the parameter value as an enum.
     * 
     * @param <E> The enum class
     * @param enumClass the enum's class
     * @param name the parameter name
     * @return the correct enum instance
     * 
     * @throws InvalidParameterException if the parameter value doesn't match an enum value.
     * @throws MissingParameterException if the value is missing
     */
    public <E extends Enum<E>> E getEnumParameter(Class<E> enumClass, String name) throws HttpAPIException
    {
        try
        {
            // Enum.valueOf needs the exact constant name, including case. A null stored value
            // makes it throw NullPointerException, which is reported as an invalid parameter here.
            return Enum.valueOf(enumClass, this.getStringParameter(name));
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidParameterException(name, e);
        }
        catch (NullPointerException e)
        {
            throw new InvalidParameterException(name, e);
        }
    }

    /**
     * Get the parameter value as an enum (and with default)
     * 
     * @param <E> The enum class
     * @param enumClass the enum's class
     * @param name the parameter name
     * @param def the value to use when the parameter is missing
     * @return the correct enum instance, or default if failed.
     */
    public <E extends Enum<E>> E getEnumParameter(Class<E> enumClass, String name, E def)
    {
        try
        {
            return getEnumParameter(enumClass, name);
        }
        catch (HttpAPIException ex)
        {
            // Unlike the other defaulting getters, this catches every HttpAPIException, so an
            // unknown or invalid enum name also yields def, not only a missing parameter.
            return def;
        }
    }

    /**
     * @see Parameters#getEnumParameter(Class<E>, String)
     */
    public <E extends Enum<E>> EnumSet<E> getEnumParameters(Class<E> enumClass, String name)
            throws HttpAPIException
    {
        String[] vals = this.getStringParameters(name);
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        for (String val : vals)
        {
            try
            {
                // Duplicate values collapse, because an EnumSet holds each constant once.
                set.add(Enum.valueOf(enumClass, val));
            }
            catch (IllegalArgumentException e)
            {
                throw new InvalidParameterException(name, e);
            }
            catch (NullPointerException e)
            {
                throw new InvalidParameterException(name, e);
            }
        }
        return set;
    }

    /**
     * @see Parameters#getEnumParameter(Class<E>, String, E)
     */
    public <E extends Enum<E>> EnumSet<E> getEnumParameters(Class<E> enumClass, String name, E def)
    {
        try
        {
            return getEnumParameters(enumClass, name);
        }
        catch (HttpAPIException ex)
        {
            // Reached for a missing parameter and also when any value fails to match, so one bad
            // value discards all the good ones and returns only the default.
            if (def == null)
                return EnumSet.noneOf(enumClass);
            else
                return EnumSet.of(def);
        }
    }

    /**
     * Returns (the literal) parameter's value. TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public float getFloatParameter(String name) throws HttpAPIException
    {
        try
        {
            // Same parsing rules as getDoubleParameter: "" is invalid rather than missing, and
            // "NaN", "Infinity" and surrounding whitespace are accepted.
            return Float.parseFloat(getStringParameter(name));
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getFloatParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public float getFloatParameter(String name, float def) throws HttpAPIException
    {
        try
        {
            return getFloatParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns (the literal) parameter's value. TODO: check what happens if the parameter was of different type
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     * @throws MissingParameterException if the parameter is missing
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public float[] getFloatParameters(String name) throws HttpAPIException
    {
        try
        {
            String[] sArray = getStringParameters(name);

            float[] fArray = new float[sArray.length];
            for (int i = 0; i < sArray.length; i++)
            {
                fArray[i] = Float.parseFloat(sArray[i]);
            }
            return fArray;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getFloatParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws InvalidParameterException if the code fails to interpret the parameter
     */
    public float[] getFloatParameters(String name, Float def) throws HttpAPIException
    {
        try
        {
            return getFloatParameters(name);
        }
        catch (MissingParameterException e)
        {
            float[] fArray;
            if (null == def)
            {
                fArray = new float[0];
            }
            else
            {
                fArray = new float[1];
                fArray[0] = def.floatValue();
            }
            return fArray;
        }
    }

    /**
     * The non-primitive version of getIntParameter().
     * 
     * @param name the name of the parameter.
     * @return the parameter value (same as getIntParameter(name)).
     * @throws HttpAPIException if the parameter is missing
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public Integer getIntegerParameter(String name) throws HttpAPIException
    {
        try
        {
            return getIntParameter(name);

        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * The non-primitive version of getIntParameter(). Extends the single paramer version by allowing version for
     * missing parameters.
     * 
     * @param name the name of the parameter.
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if code fails to interpret the param.
     */
    public Integer getIntegerParameter(String name, Integer def) throws HttpAPIException
    {
        try
        {
            return getIntegerParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the web parameter in form of an integer.
     * 
     * @param name the name of the web parameter to be converted into int
     * @return the parameter value.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public int getIntParameter(String name) throws HttpAPIException
    {
        try
        {
            String sParam = getStringParameter(name);
            // An empty string counts as missing, so the defaulting overload returns def for ""
            // rather than failing.
            if ((null == sParam) || sParam.length() <= 0)
            {
                throw new MissingParameterException(name);
            }
            boolean bHex = sParam.startsWith("0x");
            // Only a lowercase "0x" prefix switches to base 16: "0x1F" gives 31, but "0X1F" and
            // "-0x1F" are parsed as decimal and become InvalidParameterException. Hex is not two's
            // complement, so "0xFFFFFFFF" is out of int range and is invalid, not -1.
            return Integer.parseInt(bHex ? sParam.substring(2) : sParam, bHex ? 16 : 10);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * Returns the web parameter in form of an integer.
     * 
     * @param name the name of the web parameter to be converted into int
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public int getIntParameter(String name, int def) throws HttpAPIException
    {
        try
        {
            return getIntParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    /**
     * Returns the web parameter in form of an integer.
     * 
     * @param name the name of the web parameter to be converted into int
     * @return the parameter value.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public int[] getIntParameters(String name) throws HttpAPIException
    {
        try
        {
            String[] sArray = getStringParameters(name);
            int[] iArray;

            // variant 1:
            // <param name="id" value="99"/>
            // <param name="id" value="33"/>
            if (sArray.length > 1)
            {
                iArray = new int[sArray.length];
                for (int i = 0; i < sArray.length; i++)
                {
                    boolean bHex = sArray[i].startsWith("0x");
                    // Each value may independently carry the lowercase "0x" prefix.
                    iArray[i] = Integer.parseInt(bHex ? sArray[i].substring(2) : sArray[i], bHex ? 16 : 10);
                }
            }

            // variant 2:
            // <param name="id" value="45,56,22"/>
            else
            {
                // When only one value is present it is split on commas and semicolons, so
                // "45,0x10;22" gives [45, 16, 22]. StringTokenizer skips empty tokens, so "45,,56"
                // gives [45, 56] and "" gives a zero-length array. When several values are present
                // (the branch above), none of them is split, so "1,2" among them fails to parse.
                StringTokenizer tz = new StringTokenizer(sArray[0], ",;");// values separated by a comma or semicolon.

                int count = tz.countTokens();
                iArray = new int[count];

                for (int i = 0; i < count; i++)
                {
                    String sToken = tz.nextToken();
                    boolean bHex = sToken.startsWith("0x");
                    iArray[i] = Integer.parseInt(bHex ? sToken.substring(2) : sToken, bHex ? 16 : 10);
                }
            }
            return iArray;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    /**
     * Returns the web parameter in form of an integer.
     * 
     * @param name the name of the web parameter to be converted into int
     * @param def the value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     * @throws HttpAPIException if the code fails to interpret the parameter
     */
    public int[] getIntParameters(String name, Integer def) throws HttpAPIException
    {
        try
        {
            return getIntParameters(name);
        }
        catch (MissingParameterException e)
        {
            int[] iArray;
            if (null == def)
            {
                iArray = new int[0];
            }
            else
            {
                iArray = new int[1];
                iArray[0] = def.intValue();
            }
            return iArray;
        }
    }

    public Long getLongObjParameter(String name) throws HttpAPIException
    {
        try
        {
            return getLongParameter(name);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    public Long getLongObjParameter(String name, Long def) throws HttpAPIException
    {
        try
        {
            return getLongObjParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    public long getLongParameter(String name) throws HttpAPIException
    {
        try
        {
            String sParam = getStringParameter(name);
            if ((null == sParam) || sParam.length() <= 0)
            {
                throw new MissingParameterException(name);
            }
            boolean bHex = sParam.startsWith("0x");
            return Long.parseLong(bHex ? sParam.substring(2) : sParam, bHex ? 16 : 10);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    public long getLongParameter(String name, long def) throws HttpAPIException
    {
        try
        {
            return getLongParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    public long[] getLongParameters(String name) throws HttpAPIException
    {
        try
        {

            String[] sArray = getStringParameters(name);
            long[] lArray = new long[sArray.length];
            for (int i = 0; i < sArray.length; i++)
            {
                boolean bHex = sArray[i].startsWith("0x");
                // No comma splitting here, unlike getIntParameters: each stored value must be a
                // single number.
                lArray[i] = Long.parseLong(bHex ? sArray[i].substring(2) : sArray[i], bHex ? 16 : 10);
            }
            return lArray;

        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    public long[] getLongParameters(String name, Long def) throws HttpAPIException
    {
        try
        {
            return getLongParameters(name);
        }
        catch (MissingParameterException e)
        {
            long[] lArray;
            if (null == def)
            {
                lArray = new long[0];
            }
            else
            {
                lArray = new long[1];
                lArray[0] = def.longValue();
            }
            return lArray;
        }
    }

    /**
     * Returns (the literal) parameter's value.
     * 
     * @param name the name of the parameter.
     * @return the parameter value.
     */
    public String getNotEmptyStringParameter(String name) throws MissingParameterException
    {
        String sRes = getStringParameter(name);

        // An empty value is reported as missing, so defaulting callers fall back to their default
        // for "".
        if (0 == sRes.length())
        {
            throw new MissingParameterException(name);
        }
        return sRes;
    }

    /**
     * Get the not empty string parameter name, with the default value in case it is not found.
     * 
     * @param name the name of the parameter.
     * @param sDefault a default value to return if the parameter is missing
     * @return the parameter value, or def if missing.
     */
    public String getNotEmptyStringParameter(String name, String sDefault)
    {
        // A null stored value and an empty string are both treated like a missing parameter.
        String sRes = getStringParameter(name, null);

        if (null == sRes || sRes.length() <= 0)
        {
            return sDefault;
        }
        return sRes;
    }

    /**
     * This method is not recommended in use for general cases. It can be used for example where we have a different
     * interface for handling specific parameter groups.<br>
     * Try to use getXXXParameter(name) instead.
     * 
     * @return a copy of the internal table of the parameters.
     */
    public Map<String, String[]> getParametersTable()
    {
        // This is a shallow copy: the map is new, but the value arrays are shared with this
        // object.
        Map<String, String[]> clone = new HashMap<String, String[]>();
        clone.putAll(m_ht);
        return clone;
    }

    /**
     * get parameter and check for positive value.
     * 
     * @param sParameterName the name of the parameter
     * @return the positive parameter value
     * @throws HttpAPIException if the parameter is missing, invalid, negative or zero
     */
    public Integer getPositiveIntegerParameter(String sParameterName) throws HttpAPIException
    {
        try
        {
            int iRet = getIntParameter(sParameterName);
            // Zero is rejected as well as negatives, so "0" and "0x0" are invalid.
            if (iRet <= 0)
            {
                throw new InvalidParameterException(sParameterName, "invalid value  - negative or zero");
            }
            return iRet;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(sParameterName);
        }
    }

    /**
     * get parameter and check for positive value, but return default value if not found.
     * 
     * @param sParameterName the name of the parameter
     * @param iDefault the value to return if the parameter is missing
     * @return the positive parameter value, or iDefault if missing
     * @throws HttpAPIException if the parameter is invalid, negative or zero
     */
    public Integer getPositiveIntegerParameter(String sParameterName, Integer iDefault) throws HttpAPIException
    {
        try
        {
            int iRet;
            // The missing check must come before the positivity check. A missing parameter returns
            // iDefault unchanged, even if it is null, zero or negative.
            try
            {
                iRet = getIntParameter(sParameterName);
            }
            catch (MissingParameterException ex)
            {
                return iDefault;
            }
            if (iRet <= 0)
            {
                throw new InvalidParameterException(sParameterName, "invalid value  - negative or zero");
            }
            return iRet;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(sParameterName);
        }
    }

    public short getShortParameter(String name) throws HttpAPIException
    {
        try
        {
            String sParam = getStringParameter(name);
            if ((null == sParam) || sParam.length() <= 0)
            {
                throw new MissingParameterException(name);
            }
            boolean bHex = sParam.startsWith("0x");
            // Short range: "0x7fff" gives 32767, while "0x8000" is out of range and becomes
            // InvalidParameterException.
            return Short.parseShort(bHex ? sParam.substring(2) : sParam, bHex ? 16 : 10);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    public short getShortParameter(String name, short def) throws HttpAPIException
    {
        try
        {
            return getShortParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    public short[] getShortParameters(String name) throws HttpAPIException
    {
        try
        {
            String[] sArray = getStringParameters(name);

            short[] shArray = new short[sArray.length];
            for (int i = 0; i < sArray.length; i++)
            {
                boolean bHex = sArray[i].startsWith("0x");
                shArray[i] = Short.parseShort(bHex ? sArray[i].substring(2) : sArray[i], bHex ? 16 : 10);
            }
            return shArray;
        }
        catch (NumberFormatException e)
        {
            throw new InvalidParameterException(name);
        }
    }

    public short[] getShortParameters(String name, Short def) throws HttpAPIException
    {
        try
        {
            return getShortParameters(name);
        }
        catch (MissingParameterException e)
        {
            short[] shArray;
            if (null == def)
            {
                shArray = new short[0];
            }
            else
            {
                shArray = new short[1];
                shArray[0] = def.shortValue();
            }
            return shArray;
        }
    }

    public String getStringParameter(String name) throws MissingParameterException
    {
        String[] values;
        values = m_ht.get(name);
        if (values == null)
        {
            throw new MissingParameterException(name);
        }
        // Only the first value is returned when a name has several. An entry whose array is null
        // is reported as missing, the same as an absent name.
        return values[0];
    }

    public String getStringParameter(String name, String def)
    {
        try
        {
            return getStringParameter(name);
        }
        catch (MissingParameterException e)
        {
            return def;
        }
    }

    public String[] getStringParameters(String name) throws MissingParameterException
    {
        String[] values;
        values = m_ht.get(name);
        if (values == null)
        {
            throw new MissingParameterException(name);
        }
        // The stored array itself is returned, not a copy, so writing into it changes this
        // object's value.
        return values;
    }

    /**
     * Get string parameters.
     * 
     * @param name the parameter name
     * @param def the default value in case the param was missing.
     * @return the parameter values, or an array holding def (empty if def is null) if missing.
     */
    public String[] getStringParameters(String name, String def)
    {
        try
        {
            return getStringParameters(name);
        }
        catch (MissingParameterException e)
        {
            String[] sarray;
            // A null def gives an empty array, so callers can loop without a null check.
            if (null == def)
            {
                sarray = new String[0];
            }
            else
            {
                sarray = new String[1];
                sarray[0] = def;
            }
            return sarray;
        }
    }

    /**
     * test if empty.
     * 
     * @return is empty.
     */
    public boolean isEmpty()
    {
        return m_ht.isEmpty();
    }

    /**
     * Get the parameter names' enumeration.
     * 
     * @return Enumeration of type String.
     */
    public Enumeration<String> names()
    {
        // The enumeration reads the live key set. Removing entries while it is in use makes
        // HashMap's iterator fail, so removeParameters(names()) on the same object throws
        // ConcurrentModificationException.
        return Collections.enumeration(m_ht.keySet());
    }

    /**
     * Get the parameter values enumeration
     * 
     * @return Enumeration of type String[].
     */
    public Enumeration<String[]> parameters()
    {
        // Reads the live values collection and is subject to the same rule as names().
        return Collections.enumeration(m_ht.values());
    }

    /**
     * Set a specific parameter value.
     * 
     * @param name The parameter name
     * @param values The parameter value
     */
    public void putParameter(String name, String[] values)
    {
        if (null == name || null == values)
        {
            return;
        }

        // The caller's array is stored as given, so later changes to it show through. Null names
        // or values are ignored rather than stored.
        m_ht.put(name, values);
    }

    /**
     * Set a specific parameter value.
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public void putParameter(String name, String value)
    {
        if (null == name || null == value)
        {
            return;
        }

        String[] values = new String[1];
        values[0] = value;
        m_ht.put(name, values);
    }

    /**
     * Set specific parameter values.
     * 
     * @param params the given parameters map
     */
    public void putParameters(Map<String, String[]> params)
    {
        if (null == params)
        {
            return;
        }

        // Existing names are replaced outright, not merged with the new values. Unlike
        // putParameter, null keys and null arrays from the map are stored. A null array then reads
        // as missing.
        m_ht.putAll(params);
    }

    /**
     * Remove a parameter from the Parameters' parameters.
     * 
     * @param name the parameter name to remove
     */
    public void removeParameter(String name)
    {
        if (null != name)
        {
            m_ht.remove(name);
        }
    }

    /**
     * Remove a parameters from the Parameters' parameters.
     * 
     * @param names the parameter names enumeration to remove
     */
    public void removeParameters(Enumeration<String> names)
    {
        if (null != names)
        {
            // Names that are not present are ignored. The enumeration is consumed.
            while (names.hasMoreElements())
            {
                String name = names.nextElement();
                m_ht.remove(name);
            }
        }
    }

    /**
     * Create a string for all parameters and their values (in a form: "param1=value1&param2=value2")
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in HashMap iteration order, which is unspecified, and nothing is
        // URL-encoded. Each value of a name gives its own pair, so {"a": ["1", "2"]} gives
        // "a=1&a=2". A name with an empty array contributes nothing.
        for (String key : m_ht.keySet())
        {
            String[] values = m_ht.get(key);
            for (int ind = 0; ind < values.length; ++ind)
            {
                // "&" goes only between pairs, never at the start.
                if (sb.length() > 0)
                {
                    sb.append("&");
                }

                sb.append(key);
                sb.append("=");
                sb.append(values[ind]);
            }
        }

        return sb.toString();
    }

}

package com.calmelio.ctm.util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Tools to manipulate strings.
 */
public class StringUtils {

  private static Random random;

  /**
    * Serialize array of strings into string using delimiter
    *
    * @param strings    Array of strings
    * @param delim      String delimiter
    * @return string serialization of the array.
    */
  public static final String arrayToString(String[] strings, String delim)
  {
    StringBuilder sb = new StringBuilder();
    for (String string : strings) {
      // The delimiter is decided by the builder's length, so leading empty strings add no
      // delimiter: {"", "a"} with "," gives "a", not ",a". An empty array gives "".
      if (sb.length() > 0) {
        sb.append(delim);
      }
      sb.append(string);
    }
    return sb.toString();
  }

  /**
   * Capitalize a string. For example "hello world" will be changed to "Hello
   * World".
   * <p>
   * All lowercase words will be capitalized. Words already containing a capital
   * letter will not be changed.
   *
   * @param sString
   *          The string to capitalize
   * @return The capitalized string.
   */
  public static final String capitalize(String sString) {
    if (null != sString) {
      // Delimiters are returned as tokens, so whitespace is kept as it was and every token is
      // non-empty, which makes charAt(0) valid. Only the first character is checked: "hello world"
      // gives "Hello World", and "hELLO" gives "HELLO".
      StringTokenizer st = new StringTokenizer(sString, "\r\n\t ", true);
      StringBuilder sb = new StringBuilder();
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if (Character.isLowerCase(token.charAt(0))) {
          sb.append(Character.toUpperCase(token.charAt(0)));
          if (token.length() > 1) {
            sb.append(token.substring(1));
          }
        } else {
          sb.append(token);
        }
      }
      return sb.toString();
    }
    return null;
  }

  /**
   * Compares two strings for equivalence.
   *
   * @param string1
   *          The first string to compare. If this string is null, it will be
   *          interpreted as an empty string.
   * @param string2
   *          The second string to compare. If this string is null, it will be
   *          interpreted as an empty string.
   * @return true if the two strings are equal, or false if they aren't.
   */
  public static final boolean compare(String string1, String string2) {
    return (null != string1 ? string1 : "").equals(null != string2 ? string2 : "");
  }

  /**
   * Compares two character array for equivalence.
   *
   * @param string1
   *          The first character array to compare. If this array is null, it
   *          will be interpreted as an empty array.
   * @param string2
   *          The second character array to compare. If this array is null, it
   *          will be interpreted as an empty array.
   * @return true if the two arrays are equal, or false if they aren't.
   */
  public static final boolean compare(char[] string1, char[] string2) {
    if (null == string1) {
      // A null array equals both null and a zero-length array.
      return (null == string2) || (0 == string2.length);
    }
    else if (null == string2) {
      return 0 == string1.length;
    }

    if (string1.length != string2.length) {
      return false;
    }

    for (int i = 0; i < string1.length; i++) {
      if (string1[i] != string2[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Compares two strings for equivalence.
   *
   * @param string1
   *          The first string to compare.
   * @param string2
   *          The second string to compare.
   * @return true if the two strings are equal, or false if they aren't. If the
   *         both strings are null, returns true.
   */
  public static final boolean compareWithNull(String string1, String string2) {
    if (null == string1) {
      return null == string2;
    }
    else if (null == string2) {
      return false;
    }
    return string1.equals(string2);
  }

  /**
   * Compares two strings for equivalence, ignoring the case of the letters.
   *
   * @param string1
   *          The first string to compare. If this string is null, it will be
   *          interpreted as an empty string.
   * @param string2
   *          The second string to compare. If this string is null, it will be
   *          interpreted as an empty string.
   * @return true if the two strings are equal, or false if they aren't.
   */
  public static final boolean compareIgnoreCase(String string1, String string2) {
    return (null != string1 ? string1 : "").equalsIgnoreCase(null != string2 ? string2 : "");
  }

  /**
   * Compares two version strings for equivalence.
   * <p>
   * Compared strings must be in the form "x.y.z" where x, y and z are integers.
   * Parts that are not valid integers are treated as 0.
   *
   * @param version1
   *          The first version string to compare. If this string is null, it
   *          will be interpreted as "0.0.0".
   * @param version2
   *          The second version string to compare. If this string is null, it
   *          will be interpreted as "0.0.0".
   * @return less then 0 if version1 is older than version2, more than 0 if
   *         version1 is newer than version2, 0 if equal.
   */
  public static final int compareVersions(String version1, String version2) {
    // handling null values...
    if (null == version1) {
      // "0" compares equal to "0.0.0", because missing parts count as 0.
      version1 = "0";
    }
    if (null == version2) {
      version2 = "0";
    }

    // getting both values
    StringTokenizer tz1, tz2;
    tz1 = new StringTokenizer(version1, ".");
    tz2 = new StringTokenizer(version2, ".");

    // how many numbers?
    int count = Math.max(tz1.countTokens(), tz2.countTokens());

    for (int i = 0; i < count; i++) {
      // getting each number.
      int i1 = 0, i2 = 0;
      if (tz1.hasMoreTokens()) {
        try {
          i1 = Integer.parseInt(tz1.nextToken());
        }
        catch (NumberFormatException ex) {
          i1 = 0;
        }
      }
      if (tz2.hasMoreTokens()) {
        try {
          i2 = Integer.parseInt(tz2.nextToken());
        }
        catch (NumberFormatException ex) {
          i2 = 0;
        }
      }

      // comparing
      if (i1 != i2) {
        // Returns the difference of the first unequal parts, not -1 or 1, so callers should test
        // only the sign.
        return i1 - i2;
      }
    }
    return 0;
  }

  /**
   * Translates a string into "application/x-www-form-urlencoded" format. For
   * example space will be encoded as %20, umlauts will be encoded as %fc and so forth.
   *
   * @param decoded
   *          The string to encode.
   *
   * @return the encoded string
   */
  public static final String escape(String decoded) {
    if (null == decoded) {
      return null;
    }
    int len = decoded.length();
    StringBuilder result = new StringBuilder(len);
    result.setLength(0);
    for (int i = 0; i < len; i++) {
      char c = decoded.charAt(i);
      // '+' and '/' pass through unchanged here, while urlEncode turns a space into '+' and
      // encodes '/'.
      if (((c >= 'A') && (c <= 'Z')) || (((c >= 'a')) && ((c <= 'z'))) || ((c >= '0') && (c <= '9')) || (c == '*') || (c == '@')
              || (c == '-') || (c == '_') || (c == '+') || (c == '.') || (c == '/')) {
        result.append(c);
      }
      else   {
        // Integer.toString gives lower-case hex without a leading zero, so '\n' (10) is padded to
        // "%0a". A char above 0xFF is written as "%u" and four hex digits.
        if (c < 16) {
          result.append("%0");
        } else if (c > 0xFF) {
          result.append(c < 4096 ? "%u0" : "%u");
        } else {
          result.append("%");
        }
        result.append(Integer.toString(c, 16));
      }
    }
    return result.toString();
  }

  /**
   * Escape a string.
   *
   * The following characters are not escaped:
   * A-Z, a-z, 0-9, '*', '-', '_', '.'
   *
   * Unicode characters specified as two digits are encoded using '%xx'.
   * Unicode characters > xFF are encoded as '%uxxxx'.
   *
   * The encoded string is returned.
   *
   * i.e.: spaces will be encoded as %20 and not using the '+' replacement.
   **/
  public static final String escapeUnicode(String decoded)
  {
    if (null == decoded) {
      return null;
    }
    int len = decoded.length();
    StringBuilder result = new StringBuilder(len);
    result.setLength(0);
    for (int i = 0; i < len; i++) {
      char c = decoded.charAt(i);
      if (((c >= 'A') && (c <= 'Z')) || (((c >= 'a')) && ((c <= 'z'))) || ((c >= '0') && (c <= '9')) || (c == '*')
              || (c == '-') || (c == '_') || (c == '.')) {
        result.append(c);
      } else if (c < 256) {
        if (c < 16) {
          result.append("%0");
        } else {
          result.append("%");
        }
        result.append(Integer.toString(c, 16));
      } else {
        // Values 0x100 to 0xFFF have three hex digits and are padded to four: U+03A9 gives
        // "%u03a9". A surrogate pair is written as two %u units.
        if (c < 4096) {
          result.append("%u0");
        } else {
          result.append("%u");
        }
        result.append(Integer.toString(c, 16));
      }
    }
    return result.toString();
  }

  /**
   * Replace any single quotes with their HTML equivalent
   *
   * @param strIn
   *          The string to convert.
   * @return The converted string
   */
  public static final String escapeSingleQuote(String strIn) {
    StringBuilder sb = new StringBuilder();
    int iSize = strIn.length();
    for (int i = 0; i < iSize; i++) {
      char ch = strIn.charAt(i);
      if (ch == '\'') {
        // The numeric character reference for a single quote.
        sb.append("&#039;");
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Get a boolean value from a string.
   *
   * @param sValue
   *          The string to parse. Parsing is not case sensitive. The following
   *          strings represent a TRUE value: "1",<DIR>
   *          "true", "on", "yes", "enabled". The following strings represent a
   *          FALSE value: <DIR> "0", "false", "off", "no", "disabled".
   *
   * @return the corresponding boolean value.
   *
   * @throws ClassCastException
   *           If sValue is null, empty or does not represent a valid boolean
   *           value.
   *
   * @see #getBooleanFromString(String, boolean)
   */
  public static final boolean getBooleanFromString(String sValue) {
    // Null and empty input throw the same exception as unrecognised text.
    if ((null == sValue) || (!(0 < sValue.length()))) {
      throw new ClassCastException(sValue + " is not a boolean");
    }
    if (sValue.equalsIgnoreCase("true")) {
      return true;
    }
    else if (sValue.equalsIgnoreCase("on")) {
      return true;
    }
    else if (sValue.equalsIgnoreCase("yes")) {
      return true;
    }
    else if (sValue.equalsIgnoreCase("enabled")) {
      return true;
    }
    else if (sValue.equals("1")) {
      return true;
    }
    else if (sValue.equalsIgnoreCase("false")) {
      return false;
    }
    else if (sValue.equalsIgnoreCase("off")) {
      return false;
    }
    else if (sValue.equalsIgnoreCase("no")) {
      return false;
    }
    else if (sValue.equalsIgnoreCase("disabled")) {
      return false;
    }
    else if (sValue.equals("0")) {
      return false;
    }
    throw new ClassCastException(sValue + " is not a boolean");
  }

  /**
   * Get a boolean from a string. In case the cast operation fails, the default
   * value is returned.
   *
   * @param sValue
   *          The string to parse.
   * @param bDefault
   *          This value is returned if the cast operation fails.
   * @return The requested value or the default one.
   *
   * @see #getBooleanFromString(String)
   */
  public static final boolean getBooleanFromString(String sValue, boolean bDefault) {
    boolean bRet;
    try {
      bRet = StringUtils.getBooleanFromString(sValue);
    }
    catch (ClassCastException e) {
      bRet = bDefault;
    }
    return bRet;
  }

  /**
   * Build an error message.
   * <p>
   * The prefix and description messages are first checked for null values. If a
   * value is null, an empty string is created. If the prefix is empty, then the
   * error message will be the description, else the error message will be
   * "prefix: description".
   *
   * @param sPref
   *          The error prefix. If a null is passed, the resulting error
   *          description is based on sDescr only.
   * @param sDescr
   *          The error description. If a null is passed, the resulting error
   *          description is based on sPref only.
   * @return The built message.
   */
  public static final String nonNullError(String sPref, String sDescr) {
    String sRes = StringUtils.nonNullString(sDescr);

    // For example, ("E", null) gives "E", ("E", "x") gives "E: x", and (null, null) gives "".
    if ((null != sPref) && (0 != sPref.length())) {
      if (0 == sRes.length()) {
        return sPref;
      }
      return sPref + ": " + sRes;
    }
    return sRes;
  }

  /**
   * Ensure that a String is not null.
   * <p>
   * Checks for a null pointer and creates an empty string if null occurs.
   *
   * @param sVal
   *          The string to check
   * @return Either the original string, or an empty string if the original value
   *         is null.
   */
  public static final String nonNullString(String sVal) {
    if (null != sVal) {
      return sVal;
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Ensure that a String is not null.
   * <p>
   * Checks is a null pointer has been passed. If so, the caller may request to
   * return a default string.
   *
   * @param sVal
   *          The string to check.
   * @param sDef
   *          The default value.
   * @return Either the original string, the default value if the original value
   *         is null, or an empty string if both are null.
   */
  public static final String nonNullString(String sVal, String sDef) {
    if (null != sVal) {
      return sVal;
    }
    if (null != sDef) {
      return sDef;
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Encodes a string using the quoted-printable encoding.
   * <p>
   * Quoted-printable encoding allow one to send binary characters via a text
   * field, by replacing those characters in their hex representation in the
   * =XX form. Control characters, characters above 127 and '=' are replaced.
   * This method uses upper case letters.
   *
   * @param srce
   *          The string to encode.
   * @return The encoded string.
   */
  public final static String qpEncode(String srce) {
    int len = srce.length();
    String dest = "";

    for (int i = 0; i < len; i++) {
      int c = (int) srce.charAt(i);
      // Characters with no single-byte form are written as '?', as a Latin-1 encoder would.
      if (c > 0xFF) {
        c = '?';
      }
      // Control characters, '=' and anything above 127 are encoded, while DEL (127) passes
      // through. For example, '\n' (10) gives "=0A" and '=' (61) gives "=3D".
      if ((c < 32) || (c > 127) || (c == '=')) {
        dest = dest + '=';
        // The high nibble comes first. Values 10 to 15 map to 'A' to 'F'.
        int v = (int) (c >> 4);
        if (v >= 10) {
          dest = dest + ((char) (v + (int) 'A' - 10));
        } else {
          dest = dest + ((char) (v + (int) '0'));
        }
        v = (int) (c & 0x000f);
        if (v >= 10) {
          dest = dest + ((char) (v + (int) 'A' - 10));
        } else {
          dest = dest + ((char) (v + (int) '0'));
        }
      } else {
        dest = dest + ((char) c);
      }
    }
    return dest;
  }

  /**
   * Convert carriage return characters (\r) to &lt;br&gt; tags.
   *
   * @param strIn
   *          The string to check
   * @return The converted string
   */
  public static final String stringConvertCRToHTML(String strIn) {
    int iSize = strIn.length();
    StringBuilder sbRes = new StringBuilder("");
    for (int i = 0; i < iSize; i++) {
      char ch = strIn.charAt(i);
      if (ch == '\r') {
        sbRes.append("<br>");
      } else {
        sbRes.append(ch);
      }
    }
    return sbRes.toString();
  }

  /**
   * Converts passed string characters in forbiden characters set to 'o'
   * character.
   *
   * @param aStr
   *          String to be converted
   * @return New string with converted characters if needed
   */
  public static final String stringStripper(String aStr) {
    StringBuilder sb = null;

    if (null != aStr) {
      int iInd = aStr.length(); // Save some time
      for (int i = 0; i < iInd; i++) {
        char aChar = aStr.charAt(i);
        // Only a space, ASCII digits and ASCII letters are kept. Everything else, including all
        // chars above 'z', becomes 'o', so "a_b!" gives "aobo".
        if ((aChar != ' ') && ((aChar <= '/') || (aChar >= ':')) &&
                ((aChar <= '@') || (aChar >= '[')) &&
                ((aChar <= '`') || (aChar >= '{'))) {
          // The builder is created at the first replacement, so input needing no change is
          // returned as the same instance.
          if (null == sb) {
            sb = new StringBuilder(aStr);
          }
          sb.setCharAt(i, 'o');
        }
      }
    }
    return null == sb ? aStr : sb.toString();
  }

  /**
   * Unescape a string.
   *
   * This method converts sequences of '%xx' or '%uxxxx'
   * to their character codes.
   *
   */
  public static final String unescape(String encoded)
  {
    if (null == encoded) {
      return null;
    }
    int len = encoded.length();
    StringBuilder result = new StringBuilder(len);
    result.setLength(0);
    for (int i = 0; i < len; i++) {
      char c = encoded.charAt(i);
      if (c == '%') {
        int start = i;
        try {
          int n;
          i++;
          // "%u" is followed by four hex digits and a plain '%' by two. "%41" gives 'A', and
          // "%u03a9" gives U+03A9.
          if (encoded.charAt(i) == 'u') {
            i++;
            n = i + 4;
          } else {
            n = i + 2;
          }
          c = (char) Integer.parseInt(encoded.substring(i, n), 16);
          result.append(c);
          // Leaves i on the last hex digit, so the loop increment moves past the whole escape.
          i = n - 1;
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
          result.append('%');
          i = start;
        }
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * Unescape a string.
   *
   * This method converts HEX sequences to their character codes. This method assumes that the code is always on a maximum of 2 digits.
   */
  public static final String urlDecode(String encoded)
  {
    if (null == encoded) {
      return null;
    }
    int len = encoded.length();
    StringBuilder result = new StringBuilder(len);

    result.setLength(0);

    for (int i = 0; i < len; i++) {
      char c = encoded.charAt(i);
      if (c == '+') {
        result.append(' ');
      } else if (c == '%') {
        // "%%" decodes to a single '%'.
        if ((i + 1 < len) && (encoded.charAt(i + 1) == '%')) {
          result.append('%');
          i++;
          continue;
        }
        try {
          // After this step i sits on the second hex digit, and substring(i - 1, i + 1) is the
          // pair. "%41" gives 'A'.
          i += 2;
          c = (char) Integer.parseInt(encoded.substring(i - 1, i + 1), 16);
          result.append(c);
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
          result.append('%');
          i -= 2;
        }
      } else {
        result.append(c);
      }
    }

    return result.toString();
  }

  /**
   * Translates a string into "application/x-www-form-urlencoded" format. For example space will be encoded as '+', umlauts will be encoded as %fc and so
   * forth.
   *
   * @param decoded
   *          - the string to encode.
   * @return the encoded string
   */
  public static final String urlEncode(String decoded) {
    if (null == decoded) {
      return null;
    }
    int len = decoded.length();
    StringBuilder result = new StringBuilder(len);
    result.setLength(0);

    for (int i = 0; i < len; i++) {
      char c = decoded.charAt(i);
      // A space becomes '+'. Digits are not in the kept set, so "a1" encodes as "a%31".
      if ((c == ' ')) {
        result.append('+');
      } else if ((((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))
              || (c == '_') || (c == '-') || (c == '@') || (c == '.'))) {
        result.append(c);
      } else {
        if (c < 16) {
          result.append("%0");
        } else {
          result.append("%");
        }
        result.append(Integer.toString(c, 16));
      }
    }
    return result.toString();
  }

  /**
   * Generate a random number to be used as a unique identifier. Using
   * java.security.SecureRandom to generate numbers.
   *
   * @return a random numeric key
   *
   * @see java.security.SecureRandom
   */
  public static final int getRandomID() {
    // A new SecureRandom instance seeds itself
    SecureRandom oKey = new SecureRandom();

    int iKey = oKey.nextInt();
    if (iKey < 0) {
      iKey *= -1;
    }

    return iKey;
  }

  /**
   * Encodes & and < and
   * > characters to XML presentation.
   *
   * @param text
   *            the string to encode
   *
   * @return the encoded string
   */
  public static final String xmlText(String text) {
    if (text != null) {
      // '&' is replaced first; otherwise the '&' of "&lt;" would be escaped again into "&amp;lt;".
      // The patterns are regexes but contain no special characters.
      if (text.indexOf("&") != -1) {
        text = text.replaceAll("&", "&amp;");
      }
      if (text.indexOf("<") != -1) {
        text = text.replaceAll("<", "&lt;");
      }
      if (text.indexOf(">") != -1) {
        text = text.replaceAll(">", "&gt;");
      }
      if (text.indexOf("\0") != -1) {
        // A NUL char becomes the literal text "[NULL_CHAR]".
        text = text.replaceAll("\0", "[NULL_CHAR]");
      }
    }
    return text;
  }

  /**
   * Encodes & and " and ' and
   * < and > characters to XML presentation
   * suitable for attributes.
   *
   * @param text - the string to encode.
   * @return the encoded string
   */
  public static final String xmlAttribute(String text) {
    if (text != null) {
      if (text.indexOf("&") != -1) {
        // Again '&' goes first, so the entities added below stay intact.
        text = text.replaceAll("&", "&amp;");
      }
      if (text.indexOf("\"") != -1) {
        text = text.replaceAll("\"", "&quot;");
      }
      if (text.indexOf("'") != -1) {
        text = text.replaceAll("\'", "&#39;");
      }
      if (text.indexOf("<") != -1) {
        text = text.replaceAll("<", "&lt;");
      }
      if (text.indexOf(">") != -1) {
        text = text.replaceAll(">", "&gt;");
      }
      if (text.indexOf("\0") != -1) {
        text = text.replaceAll("\0", "[NULL_CHAR]");
      }
    }
    return text;
  }

  /**
   * Checks whether the specified string can be a valid IP v4 address.
   * The value must be formed of 4 numeric tokes separated by a dot character.
   * The value of each token must be beween 0 and 255 inclusive.
   *
   * @param sAddr The address to test.
   * @return true if the address is most likely valid, false otherwise.
   */
  public static final boolean isValidIP(String sAddr) {
    boolean bRetVal = false;
    StringTokenizer st = new StringTokenizer(sAddr, ".");
    // Exactly four dot-separated tokens are required, each parsing to 0 through 255. The loop
    // stops at the first bad token.
    if (4 == st.countTokens()) {
      boolean bValid = true;
      while (st.hasMoreTokens() && (true == bValid)) {
        String sToken = st.nextToken();
        try {
          int iVal = Integer.parseInt(sToken);
          bValid = (iVal >= 0) && (iVal <= 255);
        }
        catch (Exception e) {
          bValid = false;
        }
      } // while
      if (true == bValid) {
        bRetVal = true;
      }
    }
    return bRetVal;
  }

  /**
   * Clear a character array (i.e. fill it with zeroes). This is typically useful
   * before disposing of passwords or similar character strings.
   *
   * @param array
   */
  public static final void clear(char[] array) {
    if (null != array) {
      for (int i = 0; i < array.length; i++) {
        // Zeroes the array in place. Null is ignored.
        array[i] = 0;
      }
    }
  }

  /**
   * Removes extra characters from an E164 number.
   * <p>
   * This method is called by routines that need a valid E164 string, but want
   * to get rid of any non authorized E164 symbol.
   *
   * @param sAddress
   *          the address to normalize
   * @param bSkipBadChars
   *          if true, skip characters that are illegal for the E164 number, but
   *          keep the rest of the number. If false, then return null when a bad
   *          character other than ' ', '-', '+', '(' or ')' is encountered.
   *
   * @return
   *          a normalized E164 address. If the input string contains no bad
   *          characters (such as this method can identify) then the method will
   *          return the input string directly. If a '@' is encountered, then the
   *          rest of the address is left intact, but no further characters
   *          skipped.
   */
  public static final String normalizeE164(String sAddress, boolean bSkipBadChars) {
    StringBuilder sb = null;
    int length = sAddress.length();

    for (int i = 0; i < length; i++) {
      // Digits, '#', '*' and ',' are kept. The builder is created at the first skipped character,
      // seeded with the kept prefix, so input made only of kept chars is returned as the same
      // instance.
      char c = sAddress.charAt(i);
      if (((c <= '9') && (c >= '0')) ||
              (c == '#') ||
              (c == '*') ||
              (c == ',')) {
        if (null != sb) {
          sb.append(c);
        }
      } else if (c == '@') {
        if (null != sb) {
          // Everything from '@' onward is copied verbatim, for example "12-3@host" gives
          // "123@host".
          sb.append(sAddress.substring(i));
        }
        break;
      } else if (!bSkipBadChars &&
              (c != ' ') && (c != '-') && (c != '+') && (c != '(') && (c != ')')) {
        return null;
      } else if (null == sb) {
        sb = new StringBuilder(sAddress.substring(0, i));
      }
    }

    return null == sb ? sAddress : sb.toString();
  }

  /**
   * Converts a byte array to its hexadecimal string representation
   *
   * @param bytes the byte array
   * @return the hexadecimal string representation of the byte array
   */
  public static final String bytesToHexString(byte[] bytes) {
    StringBuilder buf = new StringBuilder(bytes.length * 2);

    for (int i = 0; i < bytes.length; ++i) {
      // Java bytes are signed, so -1 is lifted to 255 ("ff"), and 5 is padded to "05".
      int hex = bytes[i];
      if (hex < 0) {
        hex = 256 + hex;
      }
      if (hex >= 16) {
        buf.append(Integer.toHexString(hex));
      } else {
        buf.append('0');
        buf.append(Integer.toHexString(hex));
      }
    }

    return buf.toString().toLowerCase();
  }

  /**
   * Converts a hexadecimal string to a byte array equivalent to that string.
   *
   * @param hex a hex string representation of some data
   * @return the corresponding byte array
   */
  public static final byte[] hexStringToBytes(String hex) {
    // The length is halved rounding down, so an odd trailing character is ignored: "abc" gives one
    // byte.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int num = Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16);
      // Values above 127 are shifted into the signed byte range, so "ff" gives 255 and then -1.
      if (num > 0x7f) {
        num -= 256;
      }
      bytes[i] = (byte) num;
    }

    return bytes;
  }

  /**
   * Parses a list of tokens separated by a common delimiter, and returns each
   * token as separate element in an array of Strings. For example:
   *
   * "ETC is parsed with delimiters" parsed with delimiters " " will return:
   * String[] sRet[0] = ETC
   * String[] sRet[1] = is
   * String[] sRet[2] = parsed
   * String[] sRet[3] = with
   * String[] sRet[4] = delimiters
   *
   * @param sList
   *          The list to parse
   * @param sDelimiters
   *          The delimiters to use
   * @return The resulting array of strings
   */
  public static final String[] parseList(String sList, String sDelimiters) {
    if (null != sList) {
      StringTokenizer tz = new StringTokenizer(sList, sDelimiters);
      // The tokens are counted before any are consumed. Runs of delimiters yield no empty tokens,
      // so "" or a string of delimiters gives an empty array.
      int count = tz.countTokens();
      String[] ret = new String[count];

      for (int i = 0; i < count; i++) {
        ret[i] = tz.nextToken();
      }

      return ret;
    } else {
      return new String[0];
    }
  }

  /**
   * Converts the specified String to UTF-8 encoded byte array.
   *
   * @param s
   *          the String to encode in UTF-8 format.
   * @returns byte[] the UTF-8 encoded byte array.
   */
  public final static byte[] stringToUTF8Bytes(String s)
  {
    try {
      return s.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // all JVMs are required to support UTF-8
      throw new RuntimeException(e);
    }
  }

  /**
   * Converts the specified byte array (UTF-8 encoded) to a Java string.
   *
   * @param bytes
   *          the UTF-8 encoded byte array.
   * @returns String the UTF-8 decoded String.
   */
  public final static String stringFromUTF8Bytes(byte[] bytes)
  {
    try {
      return new String(bytes, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // all JVMs are required to support UTF-8
      throw new RuntimeException(e);
    }
  }

  /**
   * Generates a random decimal string of of the specified length.
   * @param length the length of the PIN to generate
   * @return the generated PIN
   */
  public final static String generateRandomPIN(int length) {
    // A single SecureRandom is created lazily under the class lock and shared by all later calls.
    synchronized (StringUtils.class) {
      if (null == random) {
        random = new SecureRandom();
      }
    }

    // The first digit is non-zero so the PIN has exactly the requested number of digits
    StringBuilder pin = new StringBuilder();
    pin.append(1 + random.nextInt(9));
    for (int i = 1; i < length; i++) {
      pin.append(random.nextInt(10));
    }
    return pin.toString();
  }

}

/*
 * Text helpers: splitting ';'-separated packets and finding key=value fields in them, checking a
 * network name against three fixed words, turning a seven-part underscore file name into a Korean
 * date-time text, and checking a four-digit PIN. All methods are static and keep no state, and
 * getValue relies on findValue for the field search.
 */
package com.belronia.S_OBD.Util;

public class S_OBD_String_Util
{
    private static final String SMARTBLACK                   = "smartblack";
    private static final String BLACKBOX                     = "blackbox";
    private static final String BLACKSENSOR                  = "blacksensor";

    public static final String[] splitPacket(String packet)
    {
        String[] returnBuff = null;
        
        // String.split drops trailing empty parts, so "a=1;b=2;" gives two fields; a null packet
        // throws NullPointerException.
        returnBuff = packet.split(";");
        return returnBuff;
    }

    /**
     * Returns null when the array is null or empty, or when no field contains key + "=". Otherwise
     * the value is the text after the first '=' up to any second '=' (empty when nothing follows).
     */
    public static final String getValue(String key, String[] splitPacket)
    {
        String value = null;
        String tempBuff = null;
        String tempKey = key;
        String[] tempSplitPacket = splitPacket;
        
        if ((tempSplitPacket != null) && tempSplitPacket.length > 0)
        {
            // findValue puts the key into a regular expression, so characters such as '.' or '+'
            // in a key act as regex syntax.
            tempBuff = S_OBD_String_Util.findValue(tempKey + "=", tempSplitPacket);
            if ((tempBuff != null) && tempBuff.length() != 0)
                value = tempBuff.split("=", -1)[1];
        }
        
        return value;
    }

    public static final String findValue(String key, String[] splitPacket)
    {
        String value = null;
        String tempKey = key;
        String[] tempSplitPacket = splitPacket;
        String returnBuff = new String();
        
        if ((tempSplitPacket != null) && tempSplitPacket.length > 0)
        {
            for (int i = 0; i < tempSplitPacket.length; i++)
            {
                // The first field that contains the key anywhere wins. When no field matches,
                // returnBuff is still the empty string, so value stays null.
                if (tempSplitPacket[i].matches(".*" + tempKey + ".*"))
                {
                    returnBuff = tempSplitPacket[i];
                    return returnBuff;
                }
            }

            if ((returnBuff != null) && returnBuff.length() != 0)
                value = returnBuff;
        }

        return value;
    }

    public static final Boolean compSSID(String ssid)
    {
        // These are case-sensitive substring tests: "my_smartblack" returns true, "SmartBlack"
        // returns false, and a null ssid throws.
        if(!ssid.matches(".*" + SMARTBLACK + ".*") 
           && !ssid.matches(".*" + BLACKBOX + ".*") 
           && !ssid.matches(".*" + BLACKSENSOR + ".*"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public static final String getTime(String time)
    {
        String returnBuff = null;
        String tempBuff = time.replace(".avi", "");
        String[] splitBuff = tempBuff.split("_");
        // The name must split into exactly seven '_' parts after ".avi" is removed. The first part
        // is skipped, and the other six fill year, month, day, hour, minute and second in that
        // order; any other count gives null.
        if((splitBuff != null) && (splitBuff.length == 7))
        {
            returnBuff = splitBuff[1] + "년 " + splitBuff[2] + "월 " + splitBuff[3] + "일 "
                    + splitBuff[4] + "시 " + splitBuff[5] + "분 " + splitBuff[6]
                    + "초 ";

        }
        return returnBuff;
    }
    
    public static final int isPinCode(String pinCode)
    {
        int returnBuff = -1;
        if((pinCode != null) && (pinCode.length() != 0))
        {
            if(pinCode.length() == 4)
            {
                for(int i = 0 ; i < pinCode.length() ; i++)
                {
                    // The range 0x30..0x39 covers the characters '0' to '9'. For example, "0042"
                    // returns 0, "12a4" breaks at 'a' with -1, and any length other than four
                    // returns -1.
                    if((pinCode.charAt(i) >= 0x30) && (pinCode.charAt(i) <= 0x39))
                    {
                        returnBuff = 0;
                    }
                    else
                    {
                        returnBuff = -1;
                        break;
                    }
                }
            }
        }
        return returnBuff;
    }
}

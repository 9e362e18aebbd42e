/*
 * Converts between ints, byte arrays and hex text, computes a table-driven 16-bit CRC, and builds
 * an encrypted 16-byte config block. Multi-byte values are laid out least significant byte first:
 * intToByteArray reverses the big-endian ByteBuffer order, and intTo4Hex, getCrc and
 * checkCrcReturnString take that order from it. checkCrcReturnString decodes hex text before
 * computing the CRC, whereas getCrc hashes the string's encoded characters as they are. byte2Hex
 * produces lower-case hex, while stringToHex and getConfigData produce upper case.
 */
package com.belronia.S_OBD.Util;

import java.nio.ByteBuffer;

public class S_OBD_ByteUtil
{
    private static final String TAG = "S_OBD_ByteUtil";

    /**
     * Lookup table for Crc16_Ccitt, indexed 0 to 255 by the high byte of the running CRC XOR the
     * next data byte.
     */
    private static int[] crc16tab = new int[] {0, 4129, 8258, 12387, 16516, 20645, 24774, 28903, 33032, 37161, 41290, 45419, 49548, 53677, 57806, 61935, 4657, 528, 12915, 8786, 21173, 17044, 29431, 25302, 37689, 33560, 45947, 41818, 54205, 50076, 62463, 58334, 9314, 13379, 1056, 5121, 25830, 29895, 17572, 21637, 42346, 46411, 34088, 38153, 58862, 62927, 50604, 54669, 13907, 9842, 5649, 1584, 30423, 26358, 22165, 18100, 46939, 42874, 38681, 34616, 63455, 59390, 55197, 51132, 18628, 22757, 26758, 30887, 2112, 6241, 10242, 14371, 51660, 55789, 59790, 63919, 35144, 39273, 43274, 47403, 23285, 19156, 31415, 27286, 6769, 2640, 14899, 10770, 56317, 52188, 64447, 60318, 39801, 35672, 47931, 43802, 27814, 31879, 19684, 23749, 11298, 15363, 3168, 7233, 60846, 64911, 52716, 56781, 44330, 48395, 36200, 40265, 32407, 28342, 24277, 20212, 15891, 11826, 7761, 3696, 65439, 61374, 57309, 53244, 48923, 44858, 40793, 36728, 37256, 33193, 45514, 41451, 53516, 49453, 61774, 57711, 4224, 161, 12482, 8419, 20484, 16421, 28742, 24679, 33721, 37784, 41979, 46042, 49981, 54044, 58239, 62302, 689, 4752, 8947, 13010, 16949, 21012, 25207, 29270, 46570, 42443, 38312, 34185, 62830, 58703, 54572, 50445, 13538, 9411, 5280, 1153, 29798, 25671, 21540, 17413, 42971, 47098, 34713, 38840, 59231, 63358, 50973, 55100, 9939, 14066, 1681, 5808, 26199, 30326, 17941, 22068, 55628, 51565, 63758, 59695, 39368, 35305, 47498, 43435, 22596, 18533, 30726, 26663, 6336, 2273, 14466, 10403, 52093, 56156, 60223, 64286, 35833, 39896, 43963, 48026, 19061, 23124, 27191, 31254, 2801, 6864, 10931, 14994, 64814, 60687, 56684, 52557, 48554, 44427, 40424, 36297, 31782, 27655, 23652, 19525, 15522, 11395, 7392, 3265, 61215, 65342, 53085, 57212, 44955, 49082, 36825, 40952, 28183, 32310, 20053, 24180, 11923, 16050, 3793, 7920};

    
    /**
     * <p>정수의 하위 2바이트를 16진수 문자열로 변환 (하위 바이트 먼저)</p>
     * intTo4Hex(255) return "ff00"
     */
    public static String intTo4Hex(int n)
    {
        String result = null;
        
        // intToByteArray puts the low byte first, so 0x1234 gives "3412"; bits above 16 are
        // dropped.
        result = byte2Hex(intToByteArray(n, 2));

        return result;
    }
    
    /**
     * <p>바이트 배열을 16진수 문자열로 변환</p>
     */
    public static String byte2Hex(byte[] ba)
    {
        if (ba == null || ba.length == 0)
        {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber = "";

        for (int x = 0; x < ba.length; x++)
        {
            // Masking with 0xff stops a negative byte from producing sign-extended digits.
            // Prefixing 0 and keeping the last two characters pads single digits, so 0x0A gives
            // "0a" and 0xFF gives "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }

        return sb.toString();
    }

    /**
     * <p>16진수 문자열을 바이트 배열로 변환</p>
     */
    public static byte[] hex2Byte(String hex)
    {
        byte[] bytes = null;
        if (hex == null || hex.length() == 0)
        {
            return null;
        }
        // An odd-length string drops its final character, so "abc" yields the single byte 0xab;
        // non-hex characters throw NumberFormatException.
        bytes = new byte[hex.length() / 2];
        for(int i=0; i<bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
        return bytes;
    }

    /**
     * 문자열의 각 문자를 Hex String으로 변환한다.
     * @param str 변환을 위한 String값
     */
    public static String stringToHex(String str) {
        String result = "";
        for (int i=0; i<str.length(); i++) {
            // Each char becomes two upper-case digits and a space, so "AB" gives "41 42 ". A null
            // string throws.
            result += String.format("%02X ", (int) str.charAt(i));
        }
        return result;
    }
    
    /**
     * <p> byte 배열을 int 형식으로 반환</p>
     * @param byteArray 변환할 값
     */
    public static int[] unsignedbyte(byte[] byteArray) {
        int[] intArray = new int[byteArray.length];

        for (int i=0; i<intArray.length; i++) {
            // Masking undoes sign extension, so byte -1 becomes 255.
            intArray[i] = byteArray[i] & 0xff;
        }
        return intArray;
    }

    /**
     * <p>4바이트 배열(하위 바이트 먼저)을 int로 변환</p>
     */
    public static int byte2Int(byte[] byteArray)
    {
        // The top byte is left unmasked so its sign carries into the result. Needs at least four
        // bytes: {0x01, 0x02, 0x00, 0x00} gives 513.
        return (byteArray[3] << 24) + ((byteArray[2] & 0xFF) << 16) + ((byteArray[1] & 0xFF) << 8) + (byteArray[0] & 0xFF);
    }

    
    /**
     * Takes bytes holding ASCII hex digits, decodes them, reverses the bytes, and builds the value
     * low byte first, keeping 16 bits. For the text "3412": decoded {0x34, 0x12}, reversed {0x12,
     * 0x34}, pass 0 gives 0x12, and pass 1 gives (0x12 << 8) + 0x34 = 0x1234. An empty array makes
     * hex2Byte return null, and reading its length then throws.
     */
    public static int byteToInt(byte[] byteArray)
    {
        String tempStr = "";
        for(int i = 0;i<byteArray.length; i++)
        {
            tempStr+=(char)byteArray[i];
        }
        byte[] tempByte = hex2Byte(tempStr);
        byte[] byteBuffer = new byte[tempByte.length];
        for(int i=0;i<tempByte.length;i++)
        {
            byteBuffer[i] = tempByte[tempByte.length-i-1];
        }

        int returnInt = 0;
        for (int i = 0; i < tempByte.length; i++)
        {
            returnInt = ((returnInt & 0xFF) << i*8) + (byteBuffer[i] & 0xFF);
        }

        return returnInt & 0xFFFF;
    }

    /**
     * Sums each digit times 16 to the power of its position, e.g. "1A" = 1*16 + 10 = 26. An empty
     * string gives 0, and characters other than 0-9 and A-F (either case) throw
     * NumberFormatException.
     */
    public static int hexToInt(String hexStr)
    {
        int returnInt = 0;
        int exp = hexStr.length() - 1;

        for (int i=0; i<hexStr.length(); i++)
        {
            int tmpInt=0;

            if (hexStr.substring(i, i+1).equals("A") || hexStr.substring(i, i+1).equals("a"))
            {
                tmpInt = 10;
            }
            else if (hexStr.substring(i, i+1).equals("B") || hexStr.substring(i, i+1).equals("b"))
            {
                tmpInt = 11;
            }
            else if (hexStr.substring(i, i+1).equals("C") || hexStr.substring(i, i+1).equals("c"))
            {
                tmpInt = 12;
            }
            else if (hexStr.substring(i, i+1).equals("D") || hexStr.substring(i, i+1).equals("d"))
            {
                tmpInt = 13;
            }
            else if (hexStr.substring(i, i+1).equals("E") || hexStr.substring(i, i+1).equals("e"))
            {
                tmpInt = 14;
            }
            else if (hexStr.substring(i, i+1).equals("F") || hexStr.substring(i, i+1).equals("f"))
            {
                tmpInt = 15;
            }
            else
            {
                tmpInt = Integer.parseInt(hexStr.substring(i, i+1));
            }
            returnInt += (int) Math.pow(16, exp--) * tmpInt;
        }
        return returnInt;
    }

    /**
     * Returns the data re-encoded as lower-case hex when the CRC of its decoded bytes matches crc,
     * and null otherwise. Only the first two bytes are compared, so crc must decode to at least
     * two bytes and crcLen must be 2 to 4. crc is read low byte first, so a CRC of 0x1234 must be
     * passed as "3412".
     */
    public static String checkCrcReturnString(String data, String crc, int crcLen)
    {
        String returnData = null;
        byte[] dataBuffer = hex2Byte(data);
        byte[] crcBuffer = hex2Byte(crc);

        if(dataBuffer == null || dataBuffer.length == 0)
        {
            return returnData;
        }

        int calCrc = Crc16_Ccitt(dataBuffer);
        byte[] compareCrc = intToByteArray(calCrc, crcLen);

        if(crcBuffer == null || crcBuffer.length == 0 || crcBuffer[0] != compareCrc[0] || crcBuffer[1] != compareCrc[1]) { return returnData; }

        returnData = byte2Hex(dataBuffer);
        return returnData;
    }

    public static String getCrc(String data, int crcLen)
    {
        String returnData = null;
        // Uses the string's bytes in the platform default charset, not decoded hex, so "12" hashes
        // the two bytes 0x31 and 0x32.
        byte[] dataBuffer = data.getBytes();

        if(dataBuffer == null || dataBuffer.length == 0)
        {
            return returnData;
        }

        int calCrc = Crc16_Ccitt(dataBuffer);
        byte[] crc = intToByteArray(calCrc, crcLen);

        // intToByteArray returns null for a crcLen outside 1 to 4, which makes this method return
        // null.
        if(crc == null || crc.length == 0) { return returnData; }

        returnData = byte2Hex(crc);
        return returnData;
    }
    public static int Crc16_Ccitt (byte[] mesByte)
    {
        int crc = 0;
        int counter = 0;
        while (counter < mesByte.length)
        {
            // crc stays within 16 bits, so crc >> 8 is its high byte and the index runs 0 to 255.
            // The old high byte shifts out, and the table entry for the combined byte is folded
            // in. An empty array returns the initial 0.
            crc = ((crc  << 8) & 0xffff ) ^ crc16tab[(( crc >> 8) & 0xffff) ^ mesByte[counter] & 0xff];
            crc &= 0xffff;
            counter++;
        }
        return crc & 0xffff;
    }
    public static byte[] intToByteArray(int integer, int byteSize) {
        byte[] returnByte = new byte[byteSize];
        // ByteBuffer is big-endian, so index 0 holds the most significant byte.
        ByteBuffer buff = ByteBuffer.allocate(4);

        buff.putInt(integer);
        // The cases fall through, so size n copies the low n bytes in reverse order: 0x1234 with
        // size 2 gives {0x34, 0x12}. Sizes outside 1 to 4 return null.
        switch (byteSize)
        {
            case 4:
                returnByte[3] = buff.get(0);
            case 3:
                returnByte[2] = buff.get(1);
            case 2:
                returnByte[1] = buff.get(2);
            case 1:
                returnByte[0] = buff.get(3);
                break;
            default:
                returnByte = null;
                break;
        }

        return returnByte;
    }

    public static final String getConfigData(double fuelavg, double co2)
    {
        // Sixteen bytes is one AES block, which the AES/ECB/NoPadding cipher in S_OBD_Cipher
        // requires.
        byte[] config = new byte[16];

        // Scaled to fixed point and truncated toward zero, with only the low 16 bits stored.
        // fuelavg 15.5 becomes 155 and co2 2.5 becomes 250.
        int nFuelavg = (int)(fuelavg * 10);
        int nCo2 = (int)(co2 * 100);

        config[0] = 0x00;
        config[1] = 0x00;
        config[2] = 0x00;
        config[3] = 0x00;

        // Stored low byte first: co2 250 puts 0xFA in byte 4 and 0x00 in byte 5. Fuel follows in
        // bytes 6 and 7, and all other bytes stay zero.
        config[4] = (byte)((nCo2 >> 0) & 0xFF);
        config[5] = (byte)((nCo2 >> 8) & 0xFF);

        config[6] = (byte)((nFuelavg >> 0) & 0xFF);
        config[7] = (byte)((nFuelavg >> 8) & 0xFF);

        config[8] = 0x00;
        config[9] = 0x00;
        config[10] = 0x00;
        config[11] = 0x00;

        config[12] = 0x00;
        config[13] = 0x00;
        config[14] = 0x00;
        config[15] = 0x00;

        // Returns the encrypted block as 32 upper-case hex characters.
        return S_OBD_Cipher.Encrypt(config).toUpperCase();
    }
}

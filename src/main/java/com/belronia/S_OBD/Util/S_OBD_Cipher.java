/*
 * Encrypts and decrypts with AES in ECB mode without padding, using one static key for both, and
 * passes data as hex text. Input must be a whole number of 16-byte blocks. Any exception,
 * including a wrong length or null input, is swallowed, and the method returns null.
 */
package com.belronia.S_OBD.Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class S_OBD_Cipher {
    // 16-byte AES key placeholder; set the device key here
    private static byte[] enckey = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public final static String Decrypt(String encData)
    {
    	String retVal = null;
		try
		{
			SecretKeySpec skeySpec = new SecretKeySpec(enckey, "AES");
		
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// The hex text is decoded to bytes first, and the plaintext is returned as lower-case
			// hex.
			byte[] returnv = cipher.doFinal(S_OBD_ByteUtil.hex2Byte(encData));
			retVal = S_OBD_ByteUtil.byte2Hex(returnv);
		}
		catch(Exception e)
		{
			
		}
		
    	return retVal;
    }
    
    public final static String Encrypt(byte[] plainText)
    {
    	String retVal = null;
		try
		{
			// Instantiate the secret key from the raw bytes.
			SecretKeySpec skeySpec = new SecretKeySpec(enckey, "AES");
		
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			
			byte[] returnv = cipher.doFinal(plainText);
			retVal = S_OBD_ByteUtil.byte2Hex(returnv);
		}
		catch(Exception e)
		{
			
		}
		
    	return retVal;
    }
}

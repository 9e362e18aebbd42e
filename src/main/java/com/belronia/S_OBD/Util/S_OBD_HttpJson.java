/*
 * Sends a JSON string as an HTTP POST to the URL held in a static field and returns the reply
 * re-serialised as JSON text. A nested Base64 codec builds the Authorization header. SendJson
 * builds the body, attaches the encoded key and fixed JSON headers, runs the request on a fresh
 * client, reads the reply line by line and parses it into a JSONObject. In the codec, encode packs
 * three bytes into four table characters with "=" padding, and decode reverses this group by
 * group, skipping whitespace between groups.
 */
package com.belronia.S_OBD.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class S_OBD_HttpJson {
	
	private static final String TAG = "Http Post";
	
	public final static int GetJsonMessage = 1;
	/**
	 * This field is public and mutable, and SendJson reads it once at the start of each call, so
	 * assigning a new value redirects every later call.
	 */
	public static String URL = "http://203.0.113.10/gateway/1/device/smartcar/DR/getobdinfo";
	
	public S_OBD_HttpJson() {
		
	}

	/**
	 * Returns the parsed reply's JSON text, or "{}" when the request, the read or the parse fails,
	 * so the result can always be parsed again as a JSON object.
	 */
	public final static String SendJson(String json) {
		
		String strURL = URL;
        
		JSONObject returnJSON = new JSONObject();
		
		String JSONPacket = json;
		
		// No charset is passed to getBytes, so the body is encoded with the platform default
		// charset.
		byte[] bodyBytes = JSONPacket.getBytes();
		HttpEntity he = new ByteArrayEntity(bodyBytes);
		
		HttpParams params = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient();
		
		HttpPost httpPost = new HttpPost(strURL);
		
		String ReturnStr = "";
		
		httpPost.addHeader("Content-type", "application/json");
		
		String authKey = "AUTH_KEY_PLACEHOLDER";
		try {
			// The header value is the bare Base64 text of the key's UTF-8 bytes, with no scheme
			// word in front; every Java platform supports UTF-8, so the empty catch is not
			// reached.
			httpPost.addHeader("Authorization", Base64.encode(authKey.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
		}
		
		
		httpPost.addHeader("charset", "UTF-8");
		httpPost.addHeader("User-Agent", "REST Test Client");
		httpPost.addHeader("Accept", "application/json");
		
		
		httpPost.setEntity(he);
		httpPost.setParams(params);
        
		// On any failure an empty JSON object is returned
		try {
			HttpResponse response = client.execute(httpPost);
			he = response.getEntity();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(he.getContent(), "UTF-8")
					);
			String line = "";
			// readLine strips line ends, so each line is rejoined with "\n", which the JSON parser
			// treats as whitespace.
			while((line = br.readLine()) != null) {
				ReturnStr += line + "\n";
			}

			// A reply that is not a single JSON object throws JSONException here and leaves
			// returnJSON as the empty object created above.
			returnJSON = new JSONObject(ReturnStr);
			
		} catch (JSONException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	
		return returnJSON.toString();
	}
	
	public static class Base64 {
		 
		/**
		 *
		 * Translation table to encode
		 */
		private static final char charTab[] = {
		            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
		            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };
		 
		/**
		 * Encodes the whole array from offset 0 into a new buffer; a null array throws
		 * NullPointerException at message.length.
		 */
		public static String encode( byte message[] )
		{
		    return encode( message, 0, message.length, null ).toString();
		}
		 
		/**
		 *
		 * Encodes binary data into Base64
		 *
		 * @param message
		 *            Binary data
		 * @param index
		 *            Start of binary data stream
		 * @param size
		 *            Size of binary stream
		 * @param sb
		 *            Output will be appended to this buffer
		 * @return Output parameter sb
		 */
		private static StringBuffer encode( byte message[], int index,
		                                            int size, StringBuffer sb )
		{
		    // A capacity of 1.5 times the input is only a starting size; the buffer grows as
		    // needed, since Base64 output is about 4/3 of the input plus line breaks.
		    if( sb == null )
		        sb = new StringBuffer( message.length * 3 / 2 );
		 
		    // end is the last start index that still has three bytes; the loop takes only full
		    // groups, and the checks after it handle one or two leftover bytes.
		    int end = size - 3;
		    int i = index;
		    int n = 0;
		 
		    while( i <= end )
		    {
		        // Packs three bytes into 24 bits, with the 0x0ff mask stopping negative bytes from
		        // sign-extending, then emits 6 bits per character from high to low; "abc" (0x61
		        // 0x62 0x63) gives d = 0x616263, indexes 24, 22, 9, 35 and "YWJj".
		        int d = ( ( ( (int) message[i] ) & 0x0ff ) << 16 )
		                    | ( ( ( (int) message[i + 1] ) & 0x0ff ) << 8 )
		                    | ( ( (int) message[i + 2] ) & 0x0ff );
		 
		        sb.append( charTab[( d >> 18 ) & 0x3f] );
		        sb.append( charTab[( d >> 12 ) & 0x3f] );
		        sb.append( charTab[( d >> 6 ) & 0x3f] );
		        sb.append( charTab[d & 0x3f] );
		 
		        i += 3;
		 
		        // After every 15th group, which is 60 characters, a CRLF is inserted, so long
		        // input yields several lines; decode skips these breaks.
		        if( n++ >= 14 )
		        {
		            n = 0;
		            sb.append( "\r\n" );
		        }
		    }
		 
		    // With two bytes left over, 16 bits give three characters and one "="; for "ab", d is
		    // 0x616200 and the output is "YWI=".
		    if( i == index + size - 2 )
		    {
		        int d = ( ( ( (int) message[i] ) & 0x0ff ) << 16 )
		                    | ( ( ( (int) message[i + 1] ) & 0x0ff ) << 8 );
		 
		        sb.append( charTab[( d >> 18 ) & 0x3f] );
		        sb.append( charTab[( d >> 12 ) & 0x3f] );
		        sb.append( charTab[( d >> 6 ) & 0x3f] );
		        sb.append( "=" );
		    }
		    else if( i == index + size - 1 )
		    {
		        // With one byte left over, the output is two characters and "==", so "a" (0x61)
		        // becomes "YQ==".
		        int d = ( ( (int) message[i] ) & 0x0ff ) << 16;
		 
		        sb.append( charTab[( d >> 18 ) & 0x3f] );
		        sb.append( charTab[( d >> 12 ) & 0x3f] );
		        sb.append( "==" );
		    }
		 
		    return sb;
		}
		 
		/**
		 * Maps one alphabet character back to its 6-bit value: 'A'-'Z' give 0-25, 'a'-'z' give
		 * 26-51 and '0'-'9' give 52-61.
		 */
		private static int decode( char c )
		{
		    int result;
		 
		    if( c >= 'A' && c <= 'Z' )
		        result = ( (int) c ) - 65;
		    else if( c >= 'a' && c <= 'z' )
		        result = ( (int) c ) - 97 + 26;
		    else if( c >= '0' && c <= '9' )
		        result = ( (int) c ) - 48 + 26 + 26;
		    else
		        switch( c )
		        {
		            case '+':
		                result = 62;
		                break;
		            case '/':
		                result = 63;
		                break;
		            // Padding counts as zero so it adds no bits to the group; the caller uses the
		            // position of '=' to decide how many bytes to write.
		            case '=':
		                result = 0;
		                break;
		            default:
		                // Any other character ends decoding with a RuntimeException, including
		                // whitespace inside a four-character group.
		                throw new RuntimeException( "unexpected code: " + c );
		        }
		 
		    return result;
		}
		 
		/**
		 * Decodes a BASE64 encoded stream to octets
		 *
		 * @param message
		 *            BASE64 encoded message
		 * @return The decoded bytes as new byte array
		 */
		public static byte[] decode( String message )
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 
		    try
		    {
		        decode( message, bos );
		    }
		    catch( IOException ex )
		    {
		        throw new RuntimeException();
		    }
		 
		    return bos.toByteArray();
		}
		 
		/**
		 * Decode from BASE64 to binary
		 *
		 * @param message
		 *            Encoded message
		 * @param bos
		 *            (Open) output stream will receive the decoded bytes
		 * @throws IOException
		 */
		private static void decode( String message, OutputStream bos )
		            throws IOException
		{
		    int i = 0;
		    int len = message.length();
		    int d;
		 
		    while( true )
		    {
		        // Characters up to ' ' are skipped only between groups, which lets the CRLFs
		        // written by encode through.
		        while( i < len && message.charAt( i ) <= ' ' )
		            i++;
		 
		        if( i == len )
		            break;
		 
		        // Each group needs four characters; if the last group is shorter, charAt throws
		        // StringIndexOutOfBoundsException.
		        d = ( decode( message.charAt( i ) ) << 18 )
		                    + ( decode( message.charAt( i + 1 ) ) << 12 )
		                    + ( decode( message.charAt( i + 2 ) ) << 6 )
		                    + ( decode( message.charAt( i + 3 ) ) );
		 
		        bos.write( ( d >> 16 ) & 0xff );
		        // An "=" in the third position means the group held one byte, and in the fourth
		        // position two bytes; either one ends decoding, so anything after padding is
		        // ignored.
		        if( message.charAt( i + 2 ) == '=' )
		            break;
		        bos.write( ( d >> 8 ) & 0xff );
		        if( message.charAt( i + 3 ) == '=' )
		            break;
		        bos.write( d & 0xff );
		 
		        i += 4;
		    }
		}
	}
}

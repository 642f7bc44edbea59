/*
 * Static helpers that move strings between UTF-8 byte form and one-char-per-byte Latin-1 form,
 * replace two typographic characters, and convert between text and pairs of hex digits. The
 * charset methods return null when the JVM rejects a charset name, and a null argument throws
 * NullPointerException.
 */
package com.garrobex.serialdevicemanager.utilssio;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class StringFormatter {

    public static String convertStringToUTF8(String str)
    {
        String out;
        try {
            // Each UTF-8 byte becomes one ISO-8859-1 char, so "é" (bytes C3 A9) becomes U+00C3
            // U+00A9; convertUTF8ToString turns that output back into "é".
            out = new String(str.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            out = null;
        }
         return out;
    }
public static String convertUTF8ToString(String str)
    {
        String out;
        try {
            out = new String(str.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            out = null;
        }
         return out;
    }    
    
    //This method handles non break spaces and apostrophes
    public static String convertUnicodeToUTF8(String str)
    {
        String out;
        try {
            String text = str.replaceAll("\\u00a0", " ");
            text = text.replaceAll("\\u2019", "\'");
            // After the two replacements, any other non-ASCII character becomes the encoder's
            // replacement byte, and the bytes are then read back as UTF-8.
            out = new String(text.getBytes("US_ASCII"), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            out = null;
        }
         return out;
    }    
    
   /**
    * Converts a hex string to an ascii string.
    * Zero pairs are skipped before any text and end the conversion after it.
    * @param hexstring The input string.
    * @return The output string.
    */
   static public String hexToAscii(String hexstring)
   {
       int mIndex = 0;
       int nIndex = 2;
       String rtn = new String("");

       if (hexstring != null)
       {
           if (hexstring.length()>1)
           {
               // Reads two characters at a time and ignores a final unpaired character; a pair
               // that is not valid hex counts as zero. For "0041420043", "00" is skipped, "41" and
               // "42" append "AB", and the next "00" stops the loop, so "43" is never read.
               byte[] byt = hexstring.getBytes();
               //skip initial 0x7F
               if((short)byt[mIndex] == 127)
               {
                   mIndex++;
                   nIndex++;
               }
               while (mIndex < (byt.length-1))
               {
                   String temp;
                   int val=0;
                   try
                   {
                       temp = hexstring.substring(mIndex, nIndex);
                       val=Integer.decode("0x"+temp);
                   }
                   catch (NumberFormatException nfe)
                   {
                   }
                   if(val != 0)
                   {
                       String num_string=String.format("%c",val);
                       rtn = rtn + num_string;
                   }
                   else
                   {
                       if(rtn.length() > 0)
                       {
                           break;
                       }
                   }
                   mIndex = nIndex;
                   nIndex+=2;
               }
           }
       }
      return rtn;
   }   
   // method to convert String to hex format
   public  static String ASCIIToHex(String string)
   {
      String hexCode ="";
      char ch[] = string.toCharArray();
      for(char c : ch)
            hexCode +=String.format("%02X", (int) c);
      return hexCode;
   }  
}

package com.lanverio.mao.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class StringUtil {

    /**
     * delimiters is a regex, and pieces are rejoined with dest: ("a,b,,c", ",", "-") gives
     * "a-b--c". split drops trailing empty pieces, and a source of only delimiters splits to
     * nothing and is returned unchanged.
     */
    public static String replaceSeparator(final String source, final String delimiters, final String dest) {

        String target = source;

        if (source != null) {

            final String[] split = source.split(delimiters);

            if (split.length > 0)  {

                target = "";

                for (int i=0; i<split.length; i++) {

                    if (i > 0) {
                        target += dest;
                    }

                    target += split[i];
                }

            }

        }

        return target;
    }

    /**
     * Reads to end of stream using the default charset. Closing the reader also closes in. Close
     * errors are ignored.
     */
    public static String readStream(final InputStream in) throws IOException {

        Writer writer = new StringWriter();
        Reader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(in));

            char[] buffer = new char[1024];
            int n;

            while ((n = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, n);
            }

        } finally {

            try {
                writer.close();
            } catch (IOException ex) {
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }

        }

        return writer.toString();

    }

    public static String ipFromInt( int addr ) {
        byte[] bytes = intToBytes( addr );
        return toDottedAddress( bytes );
    }

    public static String toDottedAddress( byte[] addr ) {
        String result = null;

        if( addr != null ) {
            result = "";

            for( int ii = 0; ii < addr.length; ii++ ) {
                // Bytes are signed, so adding 256 turns -64 into 192.
                result = result + ( (addr[ii] < 0) ? 256 + addr[ii] : addr[ii] );
                if( ii < addr.length - 1 ) {
                    result += ".";
                }
            }
        }

        return result;
    }

    /**
     * Arrays of 16 or more bytes yield bytes 12..15. Shorter arrays are returned as they are.
     */
    public static byte[] lastFourBytes( byte[] ip ) {
        byte[] result = ip;

        if( (ip != null) && (ip.length >= 16) ) // is it IPV6?
        {
            result = new byte[]{ip[12], ip[13], ip[14], ip[15]};
        }

        return result;
    }

    /**
     * Packs the low byte first, matching intToBytes. Null gives -1, the same value as
     * 255.255.255.255. Arrays of 5 to 15 bytes use bytes 0..3, and fewer than 4 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int lastFourBytesAsInt( byte[] ip ) {
        int result = -1;

        if( ip != null ) {
            if( ip.length >= 16 ) // is it IPV6
            {
                result = 0;
                result = result | ip[12] & 0xFF;
                // The byte is sign-extended before rotating, so the mask keeps only its 8 bits:
                // -64 becomes 0xC000.
                result = result | (Integer.rotateLeft( ip[13], 8 ) & 0xFF00);
                result = result | (Integer.rotateLeft( ip[14], 16 ) & 0x00FF0000);
                result = result | (Integer.rotateLeft( ip[15], 24 ) & 0xFF000000);
            } else // assume IPV4
            {
                result = 0;
                result = result | ip[0] & 0xFF;
                result = result | (Integer.rotateLeft( ip[1], 8 ) & 0xFF00);
                result = result | (Integer.rotateLeft( ip[2], 16 ) & 0x00FF0000);
                result = result | (Integer.rotateLeft( ip[3], 24 ) & 0xFF000000);
            }
        }

        return result;
    }

    public static byte[] intToBytes( int addr ) {
        byte[] result =
                {(byte)(addr & 0X000000FF),
                        (byte)((Integer.rotateRight( addr & 0X0000FF00, 8 )) & 0x000000FF),
                        (byte)((Integer.rotateRight( addr & 0X00FF0000, 16 )) & 0x000000FF),
                        (byte)((Integer.rotateRight( addr & 0XFF000000, 24 )) & 0x000000FF)};

        return result;
    }

    /**
     * A total of zero or less yields "-100.00%" at 2 decimals. Formatting uses the default locale,
     * so the decimal separator can be a comma.
     */
    public static String percentString(final double num, final double total, final int decimals) {
        double perc = 0;

        if (0 < total) {
            perc = num / total;
        } else {
            perc = -1;
        }

        perc *= 100;

        return String.format("%." + decimals + "f%%", perc);
    }

    /**
     * Uses the largest unit not above the value: (1536, 1024, 3, true) gives "1.500K". Values
     * below base, including negatives, stay in "B".
     */
    public static String formatBytes(final double before, final double base, final int decimals, boolean withUnit) {

        double after = before;

        String unit = "";
        if (base*base*base <= before) {
            after = before / (base*base*base);
            if(withUnit) unit = "G";
        } else if (base*base <= before) {
            after = before / (base*base);
            if(withUnit) unit = "M";
        } else if (base <= before) {
            after = before / base;
            if(withUnit) unit = "K";
        } else {
            if(withUnit) unit = "B";
        }

        return String.format("%." + decimals + "f" + unit, after);
    }

    /**
     * Cuts the text to 8 characters or pads it with spaces to 8. Null stays null.
     */
    public static String fixWidth8(final String string) {

        String ret = string;

        if (ret != null) {

            if (8 < ret.length()) {
                ret = ret.substring(0, 8);
            } else {

                int more = 8 - ret.length();
                for (int i=0; i<more; i++) {
                    ret += " ";
                }
            }

        }

        return ret;
    }


}

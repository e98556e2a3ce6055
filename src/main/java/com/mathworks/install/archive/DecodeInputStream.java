package com.mathworks.install.archive;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream decodes data that has been obfuscated by XOR-ing each byte
 * with a repeating key, where the key byte is chosen by the position in the buffer.
 * A file that has been encoded this way can be converted back to its proper
 * form when it is read by wrapping any InputStream in this DecodeInputStream and
 * reading through this DecodeInputStream instead of the underlying InputStream.
 */

final class DecodeInputStream extends FilterInputStream
{
    /** The XOR key; it is restarted after all of its bytes are used.
     */
    private static byte[] TMWkey = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

    DecodeInputStream (InputStream in)
    {
        super(in);
    }

    /**
     * Reading an individual byte is not supported by this InputStream.
     * Use one of the {@link #read(byte[])} or {@link #read(byte[], int, int)} methods
     * instead.
     *
     * @throws IOException if this method is called
     */
    public int read() throws IOException
    {
        // Every read must go through an array, because each byte's key index comes from its index
        // in that array.
        throw new IOException("An invalid read method was used in DecodeInputStream.  One of the other read methods must be used.");
    }


    /**
     * @see FilterInputStream#read(byte[])
     */
    public int read (byte[] b) throws IOException
    {
        int retVal = in.read(b);
        decode(b, 0, b.length);
        return retVal;
    }

    /**
     * @see FilterInputStream#read(byte[], int, int)
     */
    public int read (byte[] b, int off, int len) throws IOException
    {
        int retVal = in.read(b,off,len);
        decode(b, off, len);
        return retVal;
    }

    private void decode(byte[] buffer, int initialOffset, int len)
    {
        //keep in mind, XOR with the same key undoes the encoding
        int finalOffset = initialOffset + len;
        for (int i = initialOffset; i < finalOffset; i++) {
            // The key byte depends on the index within the array, not on the position in the
            // stream. With a four-byte key, buffer[5] uses key byte 1 whatever was read before, so
            // data must be read with the same alignment it was encoded with.
            buffer[i] ^= TMWkey[i%TMWkey.length];
        }
    }
}

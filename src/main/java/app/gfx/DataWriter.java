/*
 * Collects bytes in an in-memory buffer, writing multi-byte numbers least significant byte first
 * and strings as fixed-width zero-padded fields. reset or resetWithShort start a new record, and
 * toByteArray returns what has been written so far.
 */
package app.gfx;

import java.io.ByteArrayOutputStream;

public class DataWriter {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	public void reset(){
		buffer.reset();
		return;
	}
	
	public byte[] toByteArray(){
		return buffer.toByteArray();
	}
	
	// Clears the buffer, then writes the low 16 bits of the value, little-endian.
	public void resetWithShort(final int value) {
	    buffer.reset();
	    buffer.write((byte)(value >>> 0 & 0xFF));
	    buffer.write((byte)(value >>> 8 & 0xFF));
	    return;
	}

    public void writeByte(final byte b) {
        buffer.write(b);
        return;
    }
    
    // Writes all 8 bytes, little-endian.
    public void writeLong(final long n) {
        buffer.write((byte)(n >>> 0 & 0xFFL));
        buffer.write((byte)(n >>> 8 & 0xFFL));
        buffer.write((byte)(n >>> 16 & 0xFFL));
        buffer.write((byte)(n >>> 24 & 0xFFL));
        buffer.write((byte)(n >>> 32 & 0xFFL));
        buffer.write((byte)(n >>> 40 & 0xFFL));
        buffer.write((byte)(n >>> 48 & 0xFFL));
        buffer.write((byte)(n >>> 56 & 0xFFL));
        return;
    }
    
    /**
     * The short is sign-extended to int before shifting, but masking each shift with 0xFF keeps
     * only its own byte; for example -2 writes 0xFE and then 0xFF.
     */
    public void writeShort(final short n) {
        buffer.write((byte)(n >>> 0 & 0xFF));
        buffer.write((byte)(n >>> 8 & 0xFF));
        return;
    }
    
    // Writes exactly n bytes of the string, padding with zeros.
    public void writeString(final String s, final int n) {
        // Encodes with the platform default charset, and any bytes beyond n are dropped; "AB" with
        // n = 4 writes 'A', 'B', 0, 0.
        final byte[] bytes = s.getBytes();
        int i = 0;
        while (i < n) {
            if (i < bytes.length) {
                buffer.write(bytes[i]);
            }
            else {
                buffer.write(0);
            }
            ++i;
        }
        return;
    }
    
    public void writeBytes(final byte[] b) {
        buffer.write(b, 0, b.length);
        return;
    }
    
    public void writeBytesRange(final byte[] b, final int off, final int len) {
    	buffer.write(b, off, len);
        return;
    }
}

/*
 * Wraps one MIDP Graphics context held in a static field, which captureClip must set before any
 * drawing call. The current clip is mirrored in fields so that drawImageClipped, popClip and
 * translate can restore or shift it without querying Graphics. Text goes through the BitmapFont
 * given to setFont. The wrap, page and count routines share one scan that splits at '|' and at the
 * last space that fits maxWidth. The file also rebuilds palette PNGs in memory with an
 * uncompressed deflate block, and draws digits from strip images loaded by loadFonts.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {

	private static Graphics graphics;
	/**
	 * Only one clip is saved, so a second pushClip before popClip overwrites it and pushes cannot
	 * nest.
	 */
	private static int savedX, savedY, savedWidth, savedHeight;
	private static int clipX, clipY, clipWidth, clipHeight;
	private static BitmapFont font;
	 
	/**
	 * Looks up "/name.png" on the resource path; on failure it prints the trace and returns null.
	 */
	public static Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	public static void captureClip(Graphics g) {
		graphics = g;
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
	}

	public static void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
		graphics.setClip(x, y, w, h);
	}

	/**
	 * clipRect intersects with the current clip and the mirror takes the intersection; the
	 * previously mirrored rectangle is saved for popClip.
	 */
	public static void pushClip(int x, int y, int w, int h) {
		savedX = clipX;
		savedY = clipY;
		savedWidth = clipWidth;
		savedHeight = clipHeight;

		graphics.clipRect(x, y, w, h);
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
	}

	public static void popClip() {
		clipX = savedX;
		clipY = savedY;
		clipWidth = savedWidth;
		clipHeight = savedHeight;
		graphics.setClip(savedX, savedY, savedWidth, savedHeight);
	}

	/**
	 * Graphics.translate moves the origin, so the stored clip is shifted by the opposite amount to
	 * keep naming the same screen area in the new coordinates.
	 */
	public static void translate(int x, int y) {
		graphics.translate(x, y);
		clipX -= x;
		clipY -= y;
	}

	public static void drawImage(Image img, int x, int y) {
		graphics.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	public static void drawImageAt(Image img, int x, int y, int anchor) {
		graphics.drawImage(img, x, y, anchor);
	}
	
	/**
	 * Shows the clipWidth by clipHeight region of img that starts at (offsetX, offsetY), placed at
	 * (x, y), which is how frames are cut from a strip. Afterwards the clip is reset from the
	 * mirrored fields, so those must match the real clip.
	 */
	public static void drawImageClipped(Image img, int x, int y, int clipWidth, int clipHeight, int offsetX, int offsetY) {
		graphics.clipRect(x, y, clipWidth, clipHeight);
		graphics.drawImage(img, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, Painter.clipWidth, Painter.clipHeight);
	}
	
	/**
	 * The anchor moves the box, not the image. HCENTER subtracts half of clipWidth, so a 20-wide
	 * box at x 50 starts at 40; RIGHT subtracts the full width, and VCENTER or BOTTOM do the same
	 * vertically.
	 */
	public static void drawImageAligned(Image img, int x, int y, int clipWidth, int clipHeight, int offsetX, int offsetY, int anchor) {
		int alignX = 0;
		int alignY = 0;
		
		if((anchor & Graphics.HCENTER) != 0) {
			alignX = -(clipWidth >> 1);
		} else if((anchor & Graphics.RIGHT) != 0) {
			alignX = -clipWidth;
		}
		
		if((anchor & Graphics.VCENTER) != 0) {
			alignY = -(clipHeight >> 1);
		} else if((anchor & Graphics.BOTTOM) != 0) {
			alignY = -clipHeight;
		}
		
		Painter.drawImageClipped(img, x + alignX, y + alignY, clipWidth, clipHeight, offsetX, offsetY);
	}

	/**
	 * Both ends are inclusive, hence the minus one; a zero or negative width draws nothing.
	 */
	public static void drawHLine(int x, int y, int width, int col) {
		if (width > 0) {
			graphics.setColor(col);
			graphics.drawLine(x, y, x + width - 1, y);
		}
	}

	public static void drawVLine(int x, int y, int height, int col) {
		if (height > 0) {
			graphics.setColor(col);
			graphics.drawLine(x, y, x, y + height - 1);
		}
	}

	/**
	 * Graphics.drawRect covers w+1 by h+1 pixels, so passing w-1 and h-1 makes the outline exactly
	 * w by h.
	 */
	public static void drawRect(int x, int y, int w, int h, int col) {
		graphics.setColor(col);
		graphics.drawRect(x, y, w - 1, h - 1);
	}

	public static void fillRect(int x, int y, int w, int h, int col) {
		graphics.setColor(col);
		graphics.fillRect(x, y, w, h);
	}
	
	public static void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle, int col) {
		graphics.setColor(col);
		graphics.fillArc(x, y, w, h, startAngle, arcAngle);
	}
	

	/**
	 * The straight sides are inset by radius at each end, so x 0, w 10 and radius 2 draw the top
	 * from x 2 to x 7. Only radius 2 gets the single diagonal corner pixels; other radii leave the
	 * corners open.
	 */
	public static void drawRoundBorder(int x, int y, int w, int h, int radius, int col) {
		drawHLine(x + radius, y, w - radius * 2, col);
		drawHLine(x + radius, y + h - 1, w - radius * 2, col);
		
		drawVLine(x, y + radius, h - radius * 2, col);
		drawVLine(x + w - 1, y + radius, h - radius * 2, col);
		
		// esquinas
		if (radius == 2) {
			fillRect(x + 1, y + 1, 1, 1, col);						// superior izquierda
			fillRect(x + w - 2, y + 1, 1, 1, col);				// superior derecha
			fillRect(x + 1, y + h - 2, 1, 1, col);				// inferior izquierda
			fillRect(x + w - 2, y + h - 2, 1, 1, col);		// inferior derecha
		}
	}
	
	/**
	 * The fill stops one pixel inside the outer edge, so the corner gaps left by the border stay
	 * unfilled.
	 */
	public static void drawBorderedBox(int x, int y, int w, int h,  int radius, int col) {
		fillRect(x + 1, y + 1, w - 2, h - 2, col); 
		drawRoundBorder(x, y, w, h, radius, col);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int col) {
		graphics.setColor(col);
		graphics.drawLine(x1, y1, x2, y2);
	}

	public static void setFont(BitmapFont f) {
		font = f;
	}

	/**
	 * Alignment uses the font's measured width of the run, and anything but HCENTER or RIGHT draws
	 * left-aligned from x. Each glyph advances by its own width.
	 */
	public static void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		// see alignment
		if((anchor & Graphics.HCENTER) != 0){
			x -= (Painter.charsWidth(data, offset, length) / 2);
		} else if((anchor & Graphics.RIGHT) != 0) {
			x -= Painter.charsWidth(data, offset, length);
		}
		
		// print
        int limit = offset + length;
        int px = x;
		for(int i = offset; i < limit; ++i) {
			char c = data[i];
			int cwidth = font.getCharWidth(c);
			
			font.drawChar(c, px, y);
			
			px += cwidth;
		}
	}

	public static void drawString(String s, int x, int y, int anchor) {
		Painter.drawChars(s.toCharArray(), 0, s.length(), x, y, anchor);
	}
	
	public static void drawText(String s, int px, int py, int maxWidth, int anchor) {
		Painter.drawWrappedText(s, px, py, maxWidth, anchor, 2);
	}
	
	/**
	 * Grows a candidate line one character at a time, keeping in wordEnds the last length at which
	 * a space follows. A '|' draws the run before it and starts a new line after it. A run wider
	 * than maxWidth draws the line up to and including that space and resumes after it. Reaching
	 * the end draws the rest. Lines step down by glyph height plus extraLineGap.
	 */
	public static void drawWrappedText(String s, int px, int py, int maxWidth, int anchor, int extraLineGap) {
		char[] data = s.toCharArray();
		int offset = 0;
		int wordEnds = 0;
		int gh = font.getGlyphHeight() + extraLineGap;
		int paragraphCount = 0;
		int totalWidth;
		int truncatedLimit;
		int limit = 0;
		int dataLength = data.length;
		int length;
		
		while (offset + limit <= dataLength) {
			length = limit;
			
			// paragraph break
			if (((offset + length) < dataLength) && data[offset + length] == '|') {

				// draw paragraph
				Painter.drawChars(data, offset, length, px, py + gh * paragraphCount++, anchor);

				// adjust
				offset += length + 1;
				limit = 0;
				wordEnds = 0;

			// the paragraph is not fully visible, wrap and truncate
			} else if(Painter.charsWidth(data, offset, length) > maxWidth) {
				// Take "ab cd" where "ab c" is too wide: wordEnds is 2, so "ab " (3 chars) is
				// drawn and the next line starts at "cd". With no space seen, wordEnds is 0 and
				// only one character goes on the line.
				totalWidth = wordEnds;
				truncatedLimit = totalWidth + 1;

				// draw paragraph
				Painter.drawChars(data, offset, truncatedLimit, px, py + gh * paragraphCount++, anchor);

				// adjust
				offset += truncatedLimit;
				limit = 0;
				// If the next line would start with a space, that space is skipped as well.
				if (offset < dataLength && data[offset] == ' ') {
					++offset;
				}
				wordEnds = 0;
			} else {
				// totalWidth here is a character position, not a width; when it equals dataLength
				// the run reaches the end of the text.
				totalWidth = offset + limit;
				
				// end of paragraph, draw the whole paragraph
				if(totalWidth == dataLength) {
					// draw paragraph
					Painter.drawChars(data, offset, length, px, py + gh * paragraphCount++, anchor);
				
				} else if(data[offset + length] == ' ') {
					// found a space, mark
					wordEnds = length;
				}
			}

			// also runs after a break, so the next line is scanned from length 1
			limit++;
		}
	}
	
	public static void drawPagedText(String s, int px, int py, int maxWidth,
			int linesPerPage, int pageIndex, int extraLineGap, int anchor) {
		char[] data = s.toCharArray();
		int totalWidth, truncatedLimit, limit, offset, length, wordEnds, gh, paragraphCount, lineCount, dataLength;
		paragraphCount = 0;
		limit = offset = wordEnds = lineCount = 0;
		gh = font.getGlyphHeight() + extraLineGap;
		dataLength = data.length;
		
		while (offset + limit <= dataLength) {
			length = limit;
			
			// paragraph break
			if (((offset + length) < dataLength) && data[offset + length] == '|') {

				// draw paragraph if is on the current page
				if (lineCount / linesPerPage == pageIndex) {
					Painter.drawChars(data, offset, length, px, py + gh * paragraphCount++, anchor);
				}
				
				// adjust
				lineCount += 1;
				offset += length + 1;
				limit = 0;
				wordEnds = 0;

			// the paragraph is not fully visible
			} else if(Painter.charsWidth(data, offset, length) > maxWidth) {
				totalWidth = wordEnds;
				truncatedLimit = totalWidth + 1;
				
				// draw paragraph if is on the current page
				if (lineCount / linesPerPage == pageIndex) {
					Painter.drawChars(data, offset, truncatedLimit, px, py + gh * paragraphCount++, anchor);
				}
				
				// adjust
				lineCount += 1;
				offset += truncatedLimit;
				limit = 0;
				if (offset < dataLength && data[offset] == ' ') {
					++offset;
				}
				wordEnds = 0;
			} else {
				totalWidth = offset + limit;
				
				// end of paragraph, draw the whole paragraph
				if(totalWidth == dataLength) {
					
					// draw paragraph if is on the current page
					if (lineCount / linesPerPage == pageIndex) {
						Painter.drawChars(data, offset, length, px, py + gh * paragraphCount++, anchor);
					}
					lineCount += 1;
					
				} else if(data[offset + length] == ' ') {
					// found a space, mark
					wordEnds = length;
				}
			}

			// also runs after a break, so the next line is scanned from length 1
			limit++;
		}
	}
	
	/**
	 * Uses measureText on the current font, so setFont must have run first.
	 */
	public static int charsWidth(char[] data, int offset, int length) {
		return font.measureText(data, offset, length);
	}
	
	/**
	 * Runs the same scan without drawing and returns pages, not lines: lineCount divided by
	 * linesPerPage and rounded up, so 7 lines at 3 per page give 3.
	 */
	public static int countLines(String s, int maxWidth, int linesPerPage) {
		char[] data = s.toCharArray();
		int totalWidth, truncatedLimit, limit, offset, length, wordEnds, lineCount, dataLength;
		limit = offset = wordEnds = lineCount = 0;
		dataLength = data.length;
		while (offset + limit <= dataLength) {
			length = limit;
			
			// paragraph break
			if (((offset + length) < dataLength) && data[offset + length] == '|') {

				// adjust
				lineCount += 1;
				offset += length + 1;
				limit = 0;
				wordEnds = 0;

			// the paragraph is not fully visible
			} else if(Painter.charsWidth(data, offset, length) > maxWidth) {
				totalWidth = wordEnds;
				truncatedLimit = totalWidth + 1;
				
				// adjust
				lineCount += 1;
				offset += truncatedLimit;
				limit = 0;
				if (offset < dataLength && data[offset] == ' ') {
					++offset;
				}
				wordEnds = 0;
			} else {
				totalWidth = offset + limit;
				
				// end of paragraph, count the whole paragraph
				if(totalWidth == dataLength) {
					lineCount += 1;			
				} else if(data[offset + length] == ' ') {
					// found a space, mark
					wordEnds = length;
				}
			}

			// also runs after a break, so the next line is scanned from length 1
			limit++;
		}
		return (lineCount / linesPerPage) + ((lineCount % linesPerPage) > 0 ? 1 : 0);
	}
	
	 static byte[] pngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0,0,0,0, 0,0,0,0, 8, 3, 0, 0, 0 };

	 static byte[] pngTrailer = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	 /**
	  * Built on first use by crc32.
	  */
	 static int[] crcTable;

	 /**
	  * Shared write cursor and output buffer for encodePng, writeInt and writeChunkType.
	  */
	 static int pos, chunkStart, length;
	    static byte[] buf;

	    static Image encodePng(int width, int height, int bits, byte[] indices, byte[] pal, int transColor, int mode, int rowSize, int offset)
	        throws Exception
	    {
	        // The size estimate is 80 bytes of chunk overhead, 3 per palette entry and width+1 per
	        // row for the filter byte and pixels, plus 13 + transColor when a transparency chunk
	        // is written. Any exception returns null.
	        try {
	            //Calcular el tama\xF1o del archivo + reservar
	            length = 20 * 4                     // cabeceras de los chunks
	                + bits * 3                     // chunk PLTE
	                + (width + 1) * height;        // chunk IDAT

	            // si la imagen tiene canal alfa...
	            if (transColor > -1) {
	                length += 13 + transColor;
	            }

	            buf = new byte[length];

	            // 1. crear cabecera
	            System.arraycopy(pngHeader, 0, buf, 0, pngHeader.length);

	            // Warning: width and height are stored in a single byte
	            buf[19] = (byte)width;
	            buf[23] = (byte)height;
	            // Byte 29 is just past the fixed header. The IHDR CRC goes there, computed over
	            // the 4-byte type and 13 data bytes starting at offset 12.
	            pos = 29;

	            // CRC of the IHDR chunk
	            writeInt(crc32(buf, 12, 17));

	            // 2. crear paleta icono
	            writeInt(bits * 3);
	            chunkStart = pos;

	            writeChunkType("PLTE");
	            System.arraycopy(pal, 0, buf, pos, pal.length);
	            // pal must carry four bytes after its colours, which land where the PLTE CRC
	            // belongs; decodePng supplies the source file's CRC there.
	            pos += bits * 3 + 4;    // aqu\xED falta un int

	            // 3. crear canal alfa
	            if (transColor > -1) {
	                // Indices below transColor stay opaque (255) and index transColor becomes
	                // fully transparent, so transColor+1 entries are written.
	                writeInt(transColor + 1);
	                chunkStart = pos;
	                writeChunkType("tRNS");

	                for (int i = 0; i < transColor; i++) {
	                    buf[pos++] = (byte)255;
	                }
	                buf[pos++] = 0;
	                writeInt(crc32(buf, chunkStart, pos - chunkStart));
	            }

	            // 3. Crear fotograma

	            int datalen = (width + 1) * (height);

	            // The 11 extra bytes are 2 for the zlib header, 1 for the block header, 4 for LEN
	            // and NLEN, and 4 for Adler-32.
	            writeInt(datalen + 11);
	            chunkStart = pos;

	            writeChunkType("IDAT");

	            buf[pos++] = (byte)0x78;    // informaci\xF3n de la compresi\xF3n
	            buf[pos++] = (byte)0xda;

	            // empezar con deflate block
	            buf[pos++] = (byte)0x01;    // ultimo bloque (1)

	            // bloque copiado (00) 
	            //   LEN (2 bytes), NLEN (2 bytes)
	            buf[pos++] = (byte)(datalen & 0xFF);
	            buf[pos++] = (byte)((datalen >>> 8) & 0xFF);
	            // NLEN is the one's complement of LEN; pos-2 points at the matching LEN byte both
	            // times.
	            buf[pos] = (byte)~buf[pos - 2];
	            pos++;
	            buf[pos] = (byte)~buf[pos - 2];
	            pos++;

	            // datos crudos, precedidos por un byte con filtro
	            // mode: 0 = tal cual, 1 = filas invertidas horizontalmente
	            int dataPos = pos;
	            // Mode 0 copies indices unchanged, so they must already hold a filter byte per
	            // row. Mode 1 writes filter 0 itself and mirrors each row. Any other mode writes
	            // no pixel data.
	            switch (mode) {

	                case 0:
	                    {
	                        System.arraycopy(indices, 0, buf, pos, indices.length);
	                        pos += indices.length;
	                    }

	                    break;

	                case 1:
	                    // Source rows are width+1 long with a leading filter byte, so srcIdx
	                    // starts at the row's last pixel and walks back to its first. With width 4
	                    // and offset 0, row 0 reads 4 down to 1 and row 1 reads 9 down to 6.
	                    for (int y = 0, srcIdx = width * (y + 1) + offset + y; y < height; y++, srcIdx = width * (y + 1) + offset + y) {

	                        // filter type (0 = none)
	                        buf[pos++] = 0;

	                        for (int x = 0; x < width; x++) {
	                            buf[pos++] = indices[srcIdx--];
	                        }
	                    }

	                    break;
	            }

	            // checksum Adler-32 de los datos
	            int s1 = 1;
	            int s2 = 0;
	            // Both sums are reduced below 65521 on every step so they never overflow, and they
	            // are written big-endian as s2 then s1.
	            for (int i = 0; i < datalen; i++) {
	                int c = buf[dataPos + i] & 0xFF; // arregla el tema del entero de java de 8 bit para el checksum

	                s1 += c;
	                s2 += s1;
	                s1 %= 65521;
	                s2 %= 65521;
	            }

	            buf[pos++] = (byte)((s2 >> 8) & 0xFF);
	            buf[pos++] = (byte)(s2 & 0xFF);
	            buf[pos++] = (byte)((s1 >> 8) & 0xFF);
	            buf[pos++] = (byte)(s1 & 0xFF);

	            // escribir el campo del check sum, bytes longitud y c\xF3digo
	            writeInt(crc32(buf, chunkStart, pos - chunkStart));

	            // copiar acabado
	            System.arraycopy(pngTrailer, 0, buf, pos, pngTrailer.length);
	            pos += pngTrailer.length;

	            indices = null;
	            pal = null;

	            // crear la imagen
	            return Image.createImage(buf, 0, pos);
	        }
	        catch (Exception ex) {
	            return null;
	        }
	    }

	    // Write a 32-bit int to a byte array big-endian style
	    static void writeInt(long value) {
	        buf[pos++] = (byte)((value >>> 24) & 0xFF);
	        buf[pos++] = (byte)((value >>> 16) & 0xFF);
	        buf[pos++] = (byte)((value >>> 8) & 0xFF);
	        buf[pos++] = (byte)((value >>> 0) & 0xFF);
	    }

	    // peque\xF1a funci\xF3n de ayuda para insertar datos en el cabezal
	    static void writeChunkType(String type) {
	        // Writes the low byte of each of the first four characters, so type needs at least
	        // four.
	        for (int i = 0; i < 4; i++) {
	            buf[pos++] = (byte)type.charAt(i);
	        }
	    }

	    //  Code to generate the CRC table and calculate a CRC value on a buffer

	    static void initCrcTable() {
	        // Builds the standard reflected CRC-32 table. Each entry is its index shifted right
	        // eight times, XORed with the polynomial whenever a 1 bit drops out.
	        crcTable = new int[256];
	        for (int n = 0; n < 256; n++) {
	            int c = n;
	            int k = 8;
	            while (--k >= 0) {
	                if ((c & 1) != 0) {
	                    c = (int)(0xEDB88320 ^ (c >>> 1));
	                }
	                else {
	                    c = c >>> 1;
	                }
	            }
	            crcTable[n] = c;
	        }
	    }

	    /**
	     * Table-driven CRC-32 starting from all ones with a final inversion, returned unsigned in
	     * a long. The & 0xFF after the XOR discards the sign extension of negative bytes.
	     */
	    static long crc32(byte[] buf, int offset, int len) {
	        if (crcTable == null) {
	            initCrcTable();
	        }
	        int crc = 0xFFFFFFFF;
	        int i = len;
	        while (--i >= 0) {
	            crc = crcTable[(crc ^ buf[offset++]) & 0xFF] ^ (crc >>> 8);
	        }
	        return ~crc & 0xFFFFFFFFL;
	    }
	    
	    //convertir la imagen a png net\xF3 y a\xF1adir canal alfa
	    public static Image decodePng(byte[] data, int offset, int mode) throws Exception {

	        // Reads every field at fixed offsets, so the chunks must follow the order and sizes it
	        // assumes. The pixel rows are then re-encoded by encodePng in the requested mode.
	        ByteReader bf = new ByteReader(data);

	        try {
	            // Offset 16 is the width and the height follows. Skipping the height, the 5
	            // remaining IHDR bytes and the CRC brings pos to 33, the palette length.
	            int pos = 16;
	            int w, h, bits, trans, rsize, dsize, i;

	            // get the png dimensions
	            w = bf.readBigEndianIntAt(pos);

	            pos += 4;
	            h = bf.readBigEndianIntAt(pos);

	            // buscar la paleta, empezar con los datos
	            pos += 4 + 5 + 4;
	            
	            //leer paleta
	            rsize = bits = bf.readBigEndianIntAt(pos);
				
				pos += 4;
				
				bf.readString(pos, 4);
	            
	            pos += 4;
	            // Holds the palette plus the 4-byte CRC after it, which encodePng copies as the
	            // PLTE CRC.
	            byte[] pal = new byte[bits + 4];
				for(i = 0; i < pal.length; ++i) {
					pal[i] = bf.readByteAt(pos++);
				}

				// intento procesar el canal alfa
				pos += 8;
				
				// The byte eight past the palette CRC is passed to encodePng as transColor. pos
				// then advances 5 to the IDAT length.
				trans = bf.readByteAt(pos);
				pos += 4;
				
				pos += 1;
				
				//leer el fotograma
				
				dsize = bf.readBigEndianIntAt(pos);
				// Removing the 11 bytes of zlib and stored-block overhead leaves the rows with
				// their filter bytes.
				dsize -= 11;

				byte[] buf = new byte[dsize];

				// solo se procesan datos zlib con un unico bloque sin comprimir
				if (!(bf.readByteAt(pos + 8) == 0x78 && bf.readByteAt(pos + 9) == -38 && bf.readByteAt(pos + 10) == 0x01)) {
					if(mode == 0) {
						try {
							return Image.createImage(data, 0, data.length);
						} catch(Exception e2) {}
					} else {
						System.out.println("Error! compressed");
					}
					return null;
				}
				// Skips length, type, 2 zlib bytes, the block header and LEN/NLEN to reach the
				// first filter byte.
				pos += 15;
				for(int i2 = 0; i2 < buf.length; i2++) {
					buf[i2] = bf.readByteAt(pos++);
				}
				
				// rsize / 3 turns the palette byte length into an entry count.
				return encodePng(w, h, rsize / 3, buf, pal, trans, mode, 0, 0);
	        }
	        catch (Exception ex) {
	        	ex.printStackTrace();
	        }

	        return null;
	    }
	
	
	/* fuentes de numeros */
	private static Image[] fontImages;
	
	/**
	 * Failures are swallowed, leaving null entries in fontImages.
	 */
	public static void loadFonts() {
		fontImages = new Image[2];
		try {
			fontImages[0] = Image.createImage("/font_num01.png");
			fontImages[1] = Image.createImage("/font_num02.png");
		} catch (Exception e) {
		}
	}
	
	/* dibujar numeros */
	public static void drawNumber(int px, int py, int num, int anchor, int fontIdx) {
		char[] data = (num + "").toCharArray();
		int charWidth = 12;
		int charHeight = 15;
		int length = data.length;
		
		switch(anchor) {
			case Graphics.HCENTER:
				px -= (length * charWidth) / 2;
			break;
			case Graphics.RIGHT:
				px -= length * charWidth;
			break;
		}
		
		for(int i = 0; i < length; i++) {
			Painter.drawImageClipped(
				fontImages[fontIdx],
				px + (charWidth - 1) * i,
				py,
				charWidth,
				charHeight,
				(data[i] - 48) * charWidth,
				0
			);
		}
	}
}

/*
 * Rebuilds sprite frames as PNG images from packed archive data and draws them.
 * loadResourceOptions loads the index and pixel sections into static arrays and sets cursor.
 * loadEntries and loadEntry then decode each piece's slot list and record remapped frame copies in
 * selectedFrames. loadFormat builds the frames with loadImages for format 1 or loadPzxFrames for
 * format 4, and releaseBuffers drops the arrays. Every step works on the shared static fields, so
 * the calls must run in that order and two loads must not interleave. Each frame is built by
 * copyChunk filling paletteChunk, dataChunk and extraChunk, after which buildPng and writeHeader
 * write them into pngBuffer.
 */
package app.gfx;

import javax.microedition.lcdui.Image;

/**
 * Rebuilds PNG images from packed sprite archives: a single ".pzx" file,
 * or a ".pzf" index file paired with a ".pzd" pixel file.
 */
public class PzxLoader {

	/**
	 * Bit 4 of the archive's header byte. 1 means one palette chunk and one data chunk serve every
	 * frame, and 0 means each frame builds its own.
	 */
	private static byte  mode;
	/**
	 * Bit 6 of the header byte; loadImages rejects mode 0 when it is set and ignores it in mode 1.
	 */
	private static byte flipFlag;
	/**
	 * These three buffers are filled by copyChunk (targets 1, 2 and 3) and written by buildPng in
	 * this order. Each one holds a whole chunk, including its length, type and CRC fields.
	 */
	private  static byte[] paletteChunk;
	private static byte[] dataChunk;
	private  static byte[] extraChunk;

	/**
	 * Holds the whole .pzx file only until indexData and pixelData have been cut out of it.
	 */
	private static byte[] rawFile;
	private static byte   [] indexData;
	private static byte   [] pixelData;
	/**
	 * Absolute offsets of the index and pixel sections in a .pzx file. Offsets stored inside that
	 * file become array positions once these are subtracted.
	 */
	private static int   indexStart;
	private static int   pixelStart;
	/**
	 * Width, height and header CRC of the frame being built; they are read from the archive and
	 * written by writeHeader.
	 */
	private static int   width;
	private static int   height;
	private static int   headerCrc;
	/**
	 * Shared read position. loadResourceOptions sets it to 3 or 7, so that cursor - 2 is the count
	 * field and cursor is the start of the piece offset table read by loadEntry. loadImages and
	 * loadPzxFrames later move it across the header and chunks.
	 */
	private static int   cursor;

	/** Assembled PNG file, passed to Image.createImage(byte[], 0, len). */
	public static  byte[] pngBuffer;
	/**
	 * When true, offsets stored in the data are absolute file positions and need indexStart or
	 * pixelStart subtracted.
	 */
	public static boolean isPzx = false;
	static private ByteReader auxChunkReader;
	/**
	 * Wraps pixelData for loadImages; loadFormat creates it only for format 1.
	 */
	static private ByteReader pixelReader;

	// Fixed PNG tags
    
    private static final byte[] pngSignature =       { 
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
    private static final byte[] ihdrTag =            {
        0,0,0, 0x0D, 0x49, 0x48, 0x44, 0x52 };
    private static final byte[] paletteHeader =      { 8, 3, 0, 0, 0 };
    private static final byte[] iendChunk =           { 
        0,0,0,0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42,
        0x60, (byte) 0x82 };

	/** Number of remapped frames appended after the file's own frames. */
	public static int  extraFrameCount;
	/** Maps a frame to its remapped copy (0 = none). */
	public static short[] selectedFrames ;

	/**
	 * Frame count of the sprite being loaded. A value of 0 makes loadEntry mark selectionFlags
	 * instead of remapping frames.
	 */
	public static int frameCount;
	/** High nibble of the byte before the index table count. */
	public static int planeBits;

	/**
	 * Per-slot marks that loadEntry writes only when frameCount is 0. Otherwise the array is
	 * cleared after each slot, and loadEntries clears it when it finishes.
	 */
	public static byte[] selectionFlags;

	public static int loadedCount;

	private static byte[] spareIndexData = null;
	private static byte[] sparePixelData = null;
	private static byte[] sparePalette = null;
	private static byte[] spareChunk = null;

	/**
	 * Builds the images of frames startIndex .. startIndex + expectedIndexSize - 1.
	 *
	 * @return  the images, or null if the data does not fit
	 */
	public static Image[] loadImages( int startIndex, int expectedIndexSize, boolean limitResults, byte pixelMode) 
	{
		int frameCountFromFile; 
		// With limitResults, frameCountFromFile equals expectedIndexSize, so the range check below
		// passes only when startIndex is 0. Without it, the count is read from the pixel header.
		if (limitResults)
		{
			frameCountFromFile = expectedIndexSize;
		}
		else
			frameCountFromFile = pixelReader.readShortAt(5);

		// The requested range must lie inside the file's frames. For example, 10 frames with start
		// 8 and size 4 would need 12, so the method returns null.
		if (frameCountFromFile <startIndex + expectedIndexSize)
		{
			  System.out.println( 4) ;
			return null;
		}

		// The extra slots hold the remapped copies, whose indices loadEntry placed from frameCount
		// upward in selectedFrames.
		Image[] images = new Image[ expectedIndexSize + extraFrameCount] ;
		int firstSize;
		int tempSize;

		int paletteStart = 0; // start of the shared palette chunk

		// --- bit layout from the header byte ------------------------------
		byte firstByte = pixelReader.readByteAt(cursor);
		mode = (byte) ((firstByte & 0x10) >> 4);
		flipFlag = (byte) ((firstByte & 0x40) >> 6);

		if (mode == 1)
		{
			// palette and data chunks are shared by all frames
			firstSize = pixelReader.readBigEndianIntAt( ++cursor);
			// copyChunk returns the data length + 12, so cursor lands on the next chunk's length
			// field.
			cursor += copyChunk( cursor,   firstSize, 1 );

			tempSize = pixelReader.readBigEndianIntAt( cursor);
			cursor += copyChunk( cursor,   tempSize, 2);
		}
		else if (mode == 0 && flipFlag == 0)
		{
			// each frame builds its own palette from the shared one
			paletteStart = ++cursor;
			firstSize = pixelReader.readBigEndianIntAt(  cursor);
			cursor += 12+ firstSize;

			tempSize = pixelReader.readBigEndianIntAt( cursor);
			cursor += 12+ tempSize;
		}
		else
		{
		  System.out.println( 5)  ;
			return null;
		}

		// --- walk frames --------------------------------------------------
		for (int i = 0; i < frameCountFromFile; i++)
		{
			// Frames outside the range are skipped, but i still indexes the whole offset table.
			if (i < startIndex || i >= (startIndex + expectedIndexSize))
				continue;

			int index = cursor + i * 4;  // the u32 offsets table
			int offset = pixelReader.readIntAt( index);

			int insert;
			// insert estimates the bytes of the palette and data chunks for buildPng's buffer
			// size. In mode 1 of a .pzd file, cursor here is 8 + (12 + p) + (12 + d), so cursor -
			// 7 gives 25 + p + d, one more than the two chunks. The .pzx header sits 4 bytes
			// earlier, and the + 4 below restores that.
			if (mode == 0 && flipFlag == 0)
			{
				insert = cursor - 20;
			}
			else
			{
				 insert = cursor - 7;
			}

			// offsets in a .pzx file count from the start of the whole file
			if (isPzx)
			{
				insert += 4;
				offset -= pixelStart;
			}

			// In this mode the frame starts with a count byte, palCount palette indices and a
			// 4-byte CRC, followed by its own data chunk.
			if (mode == 0 && flipFlag == 0)
			{
				int palCount = pixelData[offset] & 0xFF;
				int palChunkSize = 4 + 8 + palCount * 3;     // length + type + RGB entries + CRC
				paletteChunk = new byte[palChunkSize];

				// bytes 0-3: chunk data length
				paletteChunk[0] = (byte) ((palCount * 3 >> 24) & 0xFF);
				paletteChunk[1] = (byte) ((palCount * 3 >> 16) & 0xFF);
				paletteChunk[2] = (byte) ((palCount * 3 >> 8) & 0xFF);
				paletteChunk[3] = (byte) ((palCount * 3) & 0xFF);

				// bytes 4-7: chunk type, taken from the shared palette chunk
				System.arraycopy(pixelData, paletteStart + 4, paletteChunk, 4, 4);

				copyPalette(paletteChunk, 8, palCount, offset, paletteStart);

				// skip the count byte, the palette indices and the CRC
				offset += 4;
				offset += palCount;
				// After this increment offset is the frame start + palCount + 5, just past the
				// CRC. With palCount 2: count at 0, indices at 1-2, CRC at 3-6, data chunk at 7.
				tempSize = pixelReader.readBigEndianIntAt( ++offset);
				offset += copyChunk( offset, tempSize, 2) ;
			}

			// Both modes continue here with the frame's width, height, header CRC and pixel chunk.
			width = pixelReader.readShortAt( offset);
			offset += 2;
			height = pixelReader.readShortAt( offset);
			offset += 2;
			headerCrc = pixelReader.readBigEndianIntAt( offset);
			offset += 4;

			tempSize = pixelReader.readBigEndianIntAt( offset);

			// The frame's pixel chunk goes into extraChunk. finalSize adds that chunk's full size
			// to the estimate for the other two chunks.
			int finalSize = insert + copyChunk( offset, tempSize, 3);

			if (mode == 0 && flipFlag == 0)
			{
				// Replaces the shared palette length counted in insert with this frame's palette
				// chunk length. For example, firstSize 768 and 5 colours (a 27-byte chunk)
				// subtract 741.
				finalSize -= firstSize - paletteChunk.length;
			}

			// buildPng returns the bytes actually written, which can be fewer than the array it
			// allocated, so that count is what the decoders receive.
			final int fileSize = buildPng(i, finalSize);

			// With pixelMode 0 the frame goes to i - startIndex. When loadEntry remapped the
			// frame, a second image from Painter.decodePng goes into slot selectedFrames[i]. A
			// decode that throws leaves its slot null.
			switch (pixelMode)
			{
			case 0:
				try {
					images[ i - startIndex] = Image.createImage(pngBuffer, 0, fileSize);
				}
				catch (Exception e) {	}
				if ( selectedFrames.length > 0 && (selectedFrames[i] != 0))
				{
					try {
						images[selectedFrames[i]] = Painter.decodePng(pngBuffer, 0, 1);
						
					}
					catch (Exception e) { }
					
				}
				break;
			case 1:
				try {
					images[ i - startIndex] = Image.createImage(pngBuffer, 0, fileSize);
				}
				catch (Exception e) {	}
				break;
			default:
				try {
					images[ i - startIndex] = Painter.decodePng(pngBuffer, 0, fileSize);
				}
				catch (Exception e) {	}
				break;
			}
			pngBuffer = null;
			// Mode 1 chunks are shared and kept for the next frame, while mode 0 rebuilds them for
			// each frame.
			if (mode == 0)
			{
			paletteChunk = null;
			dataChunk = null;
			}
			extraChunk = null;
		}

		paletteChunk = null;
		dataChunk = null;

		return images;
	}

	public static void releaseBuffers()
	{
		// Drops every loaded array and both readers, so the next load starts empty. selectedFrames
		// is cleared as well, so frames must be built before this runs.
		spareIndexData = null;
		sparePixelData = null;
		sparePalette = null;
		spareChunk = null;
		
		paletteChunk = null;
		dataChunk = null;
		extraChunk = null;
		
		pngBuffer=null;

		indexData = null;
		pixelData = null;
		
		 selectedFrames = null ;

		 auxChunkReader   = null;
		 pixelReader     = null;
		 System.gc();
		return;
	
	}
	
	public static void paintEntry(SpriteData sprite, int x, int y, int piece) {
		
		// Draws every slot of the piece at its stored offset from (x, y). For format 4, the slot's
		// frame id selects an entry of the atlas table. That entry's flag picks the image in
		// frames, and its width, height, x and y go to Painter.drawImageClipped. Other formats
		// draw frames[frameId] whole.
		for (int d = 0; d < sprite.pieces[piece].count; d++) {
			
			if (sprite.format == 4) {
				Painter.drawImageClipped( sprite.frames[ 
				                                    sprite.flags[sprite.pieces[piece].frameIds[d]] ],
				                                    x + sprite.pieces[piece].xs[d],
				                                    y + sprite.pieces[piece].ys[d],
				                                    sprite.widths[sprite.pieces[piece].frameIds[d]],
				                                    sprite.heights[sprite.pieces[piece].frameIds[d]],
				                                    sprite.xs[sprite.pieces[piece].frameIds[d]],
				                                    sprite.ys[sprite.pieces[piece].frameIds[d]]);
			} else {
				Painter.drawImage(sprite.frames[sprite.pieces[piece].frameIds[d]],
				                x + sprite.pieces[piece].xs[d],
				                y + sprite.pieces[piece].ys[d]);
			}
		}
	}

	public static void paintImage( SpriteData sprite ,int x, int y, int frame)
	{
		{
			// Uses the same image lookup as paintEntry, but for a single frame index and with no
			// piece offsets.
			if (sprite.format == 4)
			{
				Painter.drawImageClipped( sprite.frames[ sprite.flags[  frame] ], x, y,
						sprite.widths[ frame], sprite.heights[ frame], sprite.xs[ frame] , sprite.ys[ frame] );
			}
			else
			{
				Painter.drawImage( sprite.frames[  frame],
						x, y);
			}
		}
	}

	public static void paintImageOp( SpriteData sprite ,int x, int y, int frame, int anchor)
	{
		{
			// Same as paintImage, except that anchor is passed to the aligned draw calls.
			if (sprite.format == 4)
			{
				Painter.drawImageAligned( sprite.frames[ sprite.flags[  frame] ], x, y,
						sprite.widths[ frame], sprite.heights[ frame], sprite.xs[ frame] , sprite.ys[ frame], anchor );
			}
			else
			{
				Painter.drawImageAt( sprite.frames[  frame],
						x, y, anchor);
			}
		}
	}

	public static int getFrameHeight(SpriteData sprite, int index)
	{
		// Format 4 frames share atlas images, so the height comes from the entry table rather than
		// from the image.
		if (sprite.format == 4)
		{
			return sprite.heights[  index];
		}
		else
		{
			return  sprite.frames[index].getHeight( );
		}
		
	}

	// -- internals --------------------------------------------------------

	/**
	 * Writes PNG signature + IHDR + the three copied chunks + IEND into
	 * pngBuffer and returns the number of bytes written.
	 */
	public static int  buildPng(int framenumber, int dataLength)
	{
		 // 45 fixed bytes: 8 for the signature, 25 written by writeHeader and 12 for the IEND
		 // chunk. dataLength covers the three copied chunks.
		 int size = 45+dataLength;
		 int n2 = 0;
		 pngBuffer = new byte[size];
		 System.arraycopy(pngSignature, 0, pngBuffer, n2, pngSignature.length);
		 n2 += pngSignature.length;
		 n2 += writeHeader(n2);
		 
		 // paletteChunk, dataChunk and extraChunk must all be filled before this call.
		 System.arraycopy(paletteChunk , 0, pngBuffer, n2, paletteChunk.length);
		 n2 += paletteChunk.length;
		 System.arraycopy(dataChunk, 0, pngBuffer, n2, dataChunk.length);
		 n2 += dataChunk.length;
		 System.arraycopy(extraChunk, 0, pngBuffer, n2, extraChunk.length);
		 n2 += extraChunk.length;
		 System.arraycopy(iendChunk, 0, pngBuffer, n2, iendChunk.length);
		 n2 += iendChunk.length;
		 
		 return n2;
	}

	// Copies a whole chunk (data length + 12 bytes of length, type and CRC).
	private static int copyChunk( int from, int length, int target)
	{
		// The 12 extra bytes are the length, type and CRC fields around the data, and from points
		// at the length field itself; a length of 100 copies 112 bytes. Any other target copies
		// nothing but still returns the size.
		length = length + 12;
		switch (target){
			case 1: paletteChunk = new byte[ length];
			System.arraycopy(pixelData, from, paletteChunk, 0, length); break;
			case 2: dataChunk = new byte[ length];
			System.arraycopy(pixelData, from, dataChunk, 0, length); break;
			case 3: extraChunk = new byte[ length];
			System.arraycopy(pixelData, from, extraChunk, 0, length); break;
			default: break;
		}
		return length;
	}

	    private static int writeHeader(int offset) {
	    
	         // The 8-byte tag, big-endian width and height, five fixed bytes and the CRC total 25
	         // bytes. Only those 25 bytes of the 26-byte array are copied into pngBuffer at
	         // offset.
	         byte[] Temp = new byte[26];
	
	        int base = 0;
	        System.arraycopy(ihdrTag, 0, Temp , base, ihdrTag.length);
	        base += ihdrTag.length;
	        Temp[base++] = (byte) ((width >>  24)& 0xFF);
	        Temp[base++] = (byte) ((width >>  16)& 0xFF);
	        Temp[base++] = (byte) ((width >>  8)& 0xFF);
	        Temp[base++] = (byte) ((width)& 0xFF);
	     
	        Temp[base++] = (byte) ((height >>  24)& 0xFF);
	        Temp[base++] = (byte) ((height >>  16)& 0xFF);
	        Temp[base++] = (byte) ((height >>  8)& 0xFF);
	        Temp[base++] = (byte) ((height)& 0xFF);
	        
	        System.arraycopy(paletteHeader, 0, Temp, base, paletteHeader.length);
	        base += paletteHeader.length;
	        // The CRC is copied from the archive rather than computed here.
	        Temp[base++] = (byte) ((headerCrc >>  24)& 0xFF);
	        Temp[base++] = (byte) ((headerCrc >>  16)& 0xFF);
	        Temp[base++] = (byte) ((headerCrc >>  8)& 0xFF);
	        Temp[base++] = (byte) ((headerCrc)& 0xFF);
	        
	        System.arraycopy(Temp , 0, pngBuffer , offset,  base);
	        
	        return base;
	    
	    }

	public static SpriteData loadResource(String path)
	{
		return loadResourceOptions(path, false, false);
	}

	/**
	 * Loads a sprite. A file starting with "PZX" holds index and pixel data
	 * itself; otherwise the ".pzf" and ".pzd" files beside it are read,
	 * unless dataLoaded is set.
	 */
	public static SpriteData loadResourceOptions(String sprite,  boolean dataLoaded, boolean preload) {
		
		String str = null;
		loadedCount = 0;
		// The first three bytes of the resource decide which layout is read.
		rawFile = ResourceUtil.readResource(ResourceUtil.takeBuffer().append(sprite).toString());
		try{
			str = new String(rawFile, 0,3);
			str.trim();
		}catch (Exception e) {
		}
		
		// Drops the four-character extension, so "/a.pzx" becomes "/a", which is then used to name
		// the .pzf and .pzd files.
		String baseName = sprite.substring(0, sprite.length() - 4);
		SpriteData spriteEntry = new SpriteData();
		
			if (str.equals("PZX")) {
				isPzx = true;
				// Little-endian offsets of the pixel and index sections sit at bytes 4-7 and 8-11.
				// indexData runs from indexStart up to pixelStart, so the index section comes
				// first.
				pixelStart = (rawFile[4] & 0xFF) << 0x0 | (rawFile[5] & 0xFF) << 0x8
						| (rawFile[6] & 0xFF) << 0x10 | (rawFile[7] & 0xFF) << 0x18;
				indexStart = (rawFile[8] & 0xFF) << 0x0 | (rawFile[9] & 0xFF) << 0x8
						| (rawFile[10] & 0xFF) << 0x10 | (rawFile[11] & 0xFF) << 0x18;
				indexData = new byte[pixelStart - indexStart];
				System.arraycopy(rawFile, indexStart, indexData, 0,
						pixelStart - indexStart);
				pixelData = new byte[rawFile.length - pixelStart];
				System.arraycopy(rawFile, pixelStart, pixelData, 0, rawFile.length
						- pixelStart);
				// Cursor 3 here and 7 below put cursor - 2 on the count fields: bytes 1-2 of each
				// .pzx section, or bytes 5-6 of the .pzf and .pzd files.
				cursor = 3;
				rawFile = null;
				
			} else {
				isPzx = false;
				// With dataLoaded set, no files are read and the current indexData and pixelData
				// are used as they are.
				if (dataLoaded == false) {
					indexData = ResourceUtil.readResource(ResourceUtil.takeBuffer().append(baseName).append(".pzf").toString());
					pixelData = ResourceUtil.readResource(ResourceUtil.takeBuffer().append(baseName).append(".pzd").toString());
				}
				cursor = 7;
			}
		spriteEntry.pieceCount = (short) ((indexData[cursor - 2] & 0xFF) << 0x0 |
				(indexData[1 + cursor - 2] & 0xFF) << 0x8);
		spriteEntry.frameCount = (short) ((pixelData[cursor - 2] & 0xFF) << 0x0 | (pixelData[1 + cursor - 2] & 0xFF) << 0x8);

		// Reset before loadEntries, which counts remapped frames into it, and before loadFormat
		// sizes the image array from it.
		extraFrameCount = 0;
		frameCount = spriteEntry.frameCount;
		loadEntries(baseName, spriteEntry);
		loadFormat( spriteEntry);
		releaseBuffers();
		return spriteEntry;
	}

	public static void loadEntries( String sprite, SpriteData spriteEntry)
	{
		// Allocated before the pieces are read, because loadEntry records remapped frames in it;
		// every entry starts at 0, meaning none.
		selectedFrames = new short[frameCount];
		if (spriteEntry.pieceCount <= 0)
		{
			System.out.println( 21);
			return ;
		}

		planeBits = indexData[cursor - 3] >>> 4 & 15;

		spriteEntry.pieces = new SpriteTable[ spriteEntry.pieceCount];
		for (int i = 0; i < spriteEntry.pieceCount; i++)
		{
			spriteEntry.pieces[i] = loadEntry(sprite, i);
		}
		selectionFlags = null;
	}

	public static void loadFormat( SpriteData spriteEntry)
	{
		// The format byte is the first byte of the .pzx pixel section or byte 4 of a .pzd file.
		// Any format other than 1 or 4 leaves frames unset.
		int count=0;
		if (!isPzx) count=4;
		spriteEntry.format = pixelData[count];
		
		switch (spriteEntry.format)
		{
		case 1:
			pixelReader = new ByteReader(pixelData);
			spriteEntry.frames = loadImages(0, spriteEntry.frameCount, true, (byte) 0 );
			break;
		case 4:
			spriteEntry.frames = loadPzxFrames( spriteEntry);
			break;
		default:
			break;
		}
		
		return  ;
	}

	public static Image[] loadPzxFrames(SpriteData spriteEntry)
	{
		int base = 0;
		if( !isPzx)
			base = 4;
		// After the format byte come a little-endian entry count at 1-2, an image count at 3 and
		// the chunks from 5, all shifted by 4 in a .pzd.
		short entryCount = (short) ((pixelData[1 + base] & 255) << 0 | (pixelData[  2 + base] & 255) << 8 );
		byte imageCount = pixelData[ 3 + base];
		Image[] images = new Image[imageCount];

		cursor = 5 + base;

		// palette and data chunks are shared by all frames; chunk lengths are big-endian
		mode = 1;
		int paletteSize = (pixelData[cursor + 3] & 255) << 0 | (pixelData[cursor + 2] & 255) << 8 |
				(pixelData[cursor + 1] & 255) << 16 | (pixelData[cursor] & 255) << 24;
		cursor = cursor + copyChunk( cursor, paletteSize, 1);

		int dataSize = (pixelData[cursor + 3] & 255) << 0 | (pixelData[cursor + 2] & 255) << 8 |
				(pixelData[cursor + 1] & 255) << 16 | (pixelData[cursor] & 255) << 24;
		cursor = cursor + copyChunk(  cursor, dataSize, 2  );

		// Skips four bytes between the data chunk and the frame offset table.
		cursor = cursor + 4;

		int chunkLength = 0;
		int position = 0;
		for (int frame = 0; frame < imageCount; ++frame) {
			int frameOffset = (pixelData[cursor] & 255) << 0 | (pixelData[1 + cursor] & 255) << 8 |
					(pixelData[2 + cursor] & 255) << 16 | (pixelData[3 + cursor] & 255) << 24;
			cursor = cursor + 4;
			
			// cursor - 7 + 4 only sizes pngBuffer. For the first .pzx frame it is 34 + p + d,
			// above the 24 + p + d bytes of the shared chunks, and it grows by 4 per frame as
			// cursor moves.
			int pngLength = cursor - 7;
			pngLength += 4;
			// Frame offsets are absolute file positions; subtracting pixelStart makes them
			// relative to pixelData.
			frameOffset = frameOffset - pixelStart;
			
			position = frameOffset;
			// Width and height are little-endian shorts, while the CRC and the chunk length are
			// big-endian.
			width = (short) ((pixelData[position] & 255) << 0 | (pixelData[1 + position] & 255) << 8);

			position += 2;
			height = (short) ((pixelData[position] & 255) << 0 | (pixelData[1 + position] & 255) << 8);

			position += 2;
			headerCrc = (pixelData[position + 3] & 255) << 0 | (pixelData[position + 2] & 255) << 8 |
					(pixelData[position + 1] & 255) << 16 | (pixelData[position] & 255) << 24;
			position += 4;
			chunkLength = copyChunk( position, (pixelData[position + 3] & 255) << 0 | (pixelData[position + 2] & 255) << 8 |
					(pixelData[position + 1] & 255) << 16 | (pixelData[position] & 255) << 24, 3);
			
			int fileSize = buildPng(frame, pngLength + chunkLength);

			try {
				images[frame] = Image.createImage(pngBuffer, 0, fileSize);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			pngBuffer = null;
			if (mode == 0)
			{
				paletteChunk = null;
				dataChunk = null;
			}
			extraChunk = null;
		}

		// per-entry table: flag byte, then x, y, width and height as little-endian shorts
		int offset = position + chunkLength;

		if (spriteEntry != null) {
			spriteEntry.allocate( entryCount);
		}

		// Each entry takes 9 bytes. A null spriteEntry still walks the table without storing
		// anything.
		for (int entry = 0; entry < entryCount; ++entry) {
			if (spriteEntry != null) {
				// The flag is the index into the returned images that paintImage and paintEntry
				// use for this entry.
				spriteEntry.flags[entry] = pixelData[offset];
			}

			++offset;
			byte xLow = pixelData[offset];
			byte xHigh = pixelData[1 + offset];
			if (spriteEntry != null) {
				spriteEntry.xs[entry] = (short) ((xLow & 255) << 0 | (xHigh & 255) << 8);
			}

			offset += 2;
			byte yLow = pixelData[offset];
			byte yHigh = pixelData[1 + offset];
			if (spriteEntry != null) {
				spriteEntry.ys[entry] = (short) ((yLow & 255) << 0 | (yHigh & 255) << 8);
			}

			offset += 2;
			byte widthLow = pixelData[offset];
			byte widthHigh = pixelData[1 + offset];
			if (spriteEntry != null) {
				spriteEntry.widths[entry] = (short) ((widthLow & 255) << 0 | (widthHigh & 255) << 8);
			}

			offset += 2;
			byte heightLow = pixelData[offset];
			byte heightHigh = pixelData[1 + offset];
			if (spriteEntry != null) {
				spriteEntry.heights[entry] = (short) ((heightLow & 255) << 0 | (heightHigh & 255) << 8);
			}

			offset += 2;
		}
		
		// Frees the chunks and arrays; loadResourceOptions calls releaseBuffers again after
		// loadFormat returns.
		releaseBuffers();
		
		return images;
	}

	public static SpriteTable loadEntry( String sprite, int index)
	{
		// Piece offsets are little-endian 4-byte values in a table starting at cursor. In a .pzx
		// they count from the file start, so indexStart is subtracted.
		int frameStart =  cursor + ( index* 4);
		frameStart  = (indexData[frameStart] & 255) << 0 |
				(indexData[frameStart + 1] & 255) << 8|
				(indexData[frameStart + 2] & 255) << 16|
				(indexData[frameStart + 3] & 255) << 24;
		
		if (isPzx==true)
		{
			frameStart = frameStart - indexStart;
		}
		
		// At the piece: a slot count, one byte not read here, then 7-byte slots, each followed by
		// its extra bytes. frameStart grows by each slot's extra count so that later slots land
		// after those bytes.
		byte slotCount = indexData[frameStart++];
		SpriteTable slots = new SpriteTable(slotCount);
		
		slots.count = slotCount;
		frameStart++;

		// lowFlag and highFlag are declared once per piece, so a flag set by one slot stays set
		// for the following slots of the same piece.
		byte secondExtra = 0;
		int lowFlag = 0;
		int highFlag = 0;
		int stride = 7;

		// each slot: frame id, x, y (little-endian shorts) and an extra byte count
		for (int i = 0; i < slotCount; i++) {
			int entry = frameStart + i * stride;
			slots.frameIds[i] = (short) ((indexData[entry] & 0xFF) << 0 | (indexData[1 + entry] & 0xFF) << 8);
			slots.xs[i] = (short) ((indexData[entry + 2] & 0xFF) << 0 | (indexData[1 + entry + 2] & 0xFF) << 8);
			slots.ys[i] = (short) ((indexData[entry + 4] & 0xFF) << 0 | (indexData[1 + entry + 4] & 0xFF) << 8);
			byte extraCount = indexData[6 + entry];
			if (extraCount > 0)
			{
				byte firstExtra = indexData[frameStart + 7 + i * stride];
				if (extraCount > 1)
				{
					secondExtra = indexData[frameStart + 8 + i * stride];
				}
				// Extra values below 5 set lowFlag and others set highFlag. A second value can
				// only raise a flag that is still 0, to 2.
				if (firstExtra < 5)
				{
					lowFlag = 1;
				}
				else
				{
					highFlag = 1;
				}
				if (extraCount > 1)
				{
					if (secondExtra < 5 && lowFlag == 0)
					{
						lowFlag = 2;
					}
					else if (secondExtra >= 5 && highFlag == 0)
					{
						highFlag = 2;
					}
				}
				frameStart += extraCount;
				if (frameCount > 0)
				{
					// Example with frameCount 10: the first slot remapping frame 3 gets id 10,
					// selectedFrames[3] becomes 10 and extraFrameCount becomes 1. A later slot on
					// frame 3 finds 10 >= 10 and reuses that id.
					if (lowFlag > 0)
					{
						// remapped frames are numbered after the file's own frames
						if (selectedFrames[slots.frameIds[i]] >= frameCount)
						{
							slots.frameIds[i] = selectedFrames[slots.frameIds[i]];
						}
						else
						{
							selectedFrames[slots.frameIds[i]] = (short) (frameCount + extraFrameCount);
							slots.frameIds[i] = selectedFrames[slots.frameIds[i]];
							if (lowFlag > 0)
							{
								extraFrameCount++;
							}
						}
					}
				}
				else
				{
					selectionFlags[i] = 2;
				}
			}
			else if (frameCount == 0)
			{
				selectionFlags[i] = 1;
			}
			// When frames are present, selectionFlags is dropped after every slot.
			if (frameCount > 0)
			{
				selectionFlags = null;
			}
			slots.images = null;
		}
        
        return slots;
	}

	// Fills the palette entries chosen by the frame's indices, then its CRC.
	private static int copyPalette(byte[] target, int position, int count, int from, int paletteStart)
	{
		// Each of the count index bytes after from picks a 3-byte RGB entry of the shared palette,
		// whose data begins 8 bytes into its chunk; index 2 reads paletteStart + 14 to
		// paletteStart + 16.
		for (int i = 1; i <= count; i++)
		{
			int colour = pixelData[from + i] & 0xFF;
			target[position++] = pixelData[paletteStart + 8 + colour * 3];
			target[position++] = pixelData[paletteStart + 9 + colour * 3];
			target[position++] = pixelData[paletteStart + 10 + colour * 3];
		}
		// The CRC follows the indices: bytes from + count + 1 to from + count + 4 fill the last
		// four bytes of target.
		target[target.length - 4] = pixelData[++from + count];
		target[target.length - 3] = pixelData[++from + count];
		target[target.length - 2] = pixelData[++from + count];
		target[target.length - 1] = pixelData[++from + count];
		return position;
	}
  
}

/*
 * Encodes an Android Bitmap into an in-memory, uncompressed 24-bit BMP. save writes a 14-byte file
 * header and a 40-byte info header with the two little-endian helpers. It then writes the pixel
 * rows from the last to the first, in blue, green, red byte order, and pads each row to a multiple
 * of four bytes.
 */
package com.quariro.mobile.util;

import android.graphics.Bitmap;

import com.quariro.mobile.data.MIDReaderProfile;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidBmpUtil {

	private static final int ROW_ALIGNMENT = 4; // row alignment in bytes

	/**
	 * Splits i into four little-endian bytes, for example 310 (0x136) gives 36 01 00 00.
	 */
	private static byte[] intToBytes( final int i ) throws IOException
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (i & 0xff);
		bytes[1] = (byte) ((i & 0xff00) >> 8);
		bytes[2] = (byte) ((i & 0xff0000) >> 16);
		bytes[3] = (byte) ((i & 0xff000000) >> 24);
		return bytes;
	}

	/**
	 * Same as intToBytes, but for two bytes, as used by the planes and bits-per-pixel fields.
	 */
	private static byte[] shortToBytes( final short i ) throws IOException
	{
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (i & 0xff);
		bytes[1] = (byte) ((i & 0xff00) >> 8);
		return bytes;
	}


	private static final int BYTES_PER_PIXEL = 3; // RGB format

	/**
	 * Encodes the given android {@link android.graphics.Bitmap} as a 24-bit BMP file.
	 *
	 * @param bitmap Bitmap to save
	 * @return the BMP file as a byte array, or null if bitmap is null.
	 */
	public static byte[] save( Bitmap bitmap ) {
		if ( null == bitmap ) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int bitsPerPixel = 24; // assume 24 bit bitmap
		int rowSize = width * BYTES_PER_PIXEL;
		byte[] padding = null;
		int paddingUsed = 0;

		// Padding example: width 5 gives rowSize 15, and 15 % 4 is 3, so one 0xff byte brings each
		// row to 16 bytes. Widths that are multiples of four need no padding.
		if ( 0 < (rowSize % ROW_ALIGNMENT) ) {
			paddingUsed = 1;
			padding = new byte[ROW_ALIGNMENT - (rowSize % ROW_ALIGNMENT)];
			for ( int i = 0; i < padding.length; i++ ) {
				padding[i] = (byte) 0xff;
			}
		}

		final int[] pixels = new int[width * height];
		// With width 5 and height 2 this is 2 * 16 = 32 bytes, so fileSize is 86 and the buffer is
		// filled exactly.
		final int imageSize = height * (rowSize + (paddingUsed != 0 ? padding.length : 0));
		final int fileSize = 54 + imageSize; // fileheader_size + infoheader_size + pixel_data_size

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		ByteBuffer buf = ByteBuffer.allocate(fileSize);

		buf.put((byte) 'B');
		buf.put((byte) 'M');
		try {
			buf.put(intToBytes(fileSize)); // Size
			buf.put(shortToBytes((short) 0)); // reserved
			buf.put(shortToBytes((short) 0)); // reserved
			buf.put(intToBytes(54)); // offset

			// BitmapInfoHeader
			buf.put(intToBytes(40)); // biSize
			buf.put(intToBytes(width));
			buf.put(intToBytes(height));
			buf.put(shortToBytes((short) 1)); // planes
			buf.put(shortToBytes((short) bitsPerPixel)); // bits
			buf.put(intToBytes(0)); // compression
			buf.put(intToBytes(imageSize)); // imageSize
			buf.put(intToBytes(0)); // xResolution
			buf.put(intToBytes(0)); // yResolution
			buf.put(intToBytes(0)); // biClrUsed
			buf.put(intToBytes(0)); // biClrImporant
		} catch ( IOException e ) {
			if ( MIDReaderProfile.getInstance().DEBUGABLE ) {
				e.printStackTrace();
			} else {
				CommonUtils.log("e", "error 1");
			}
		}

		// BMP stores rows bottom-up when the header height is positive, so y runs from height - 1
		// down to 0. pos is the index of row y's first pixel in pixels.
		for ( int y = height - 1, pos = y * width; y >= 0; --y, pos = y * width ) {
			for ( int x = pos, max = pos + width; x < max; ++x ) {
				// Only the low 24 bits of each ARGB int are written, as blue, green, red, so alpha
				// is dropped.
				buf.put((byte) (pixels[x] & 0xff));
				buf.put((byte) ((pixels[x] & 0xff00) >> 8));
				buf.put((byte) ((pixels[x] & 0xff0000) >> 16));
			}
			if ( paddingUsed != 0 ) {
				buf.put(padding);
			}
		}

		return buf.array();
	}
}

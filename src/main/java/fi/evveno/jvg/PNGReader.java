/*
 * Decodes a PNG file, named through setImageFile, into an AWT Image that getImage returns and
 * playIt draws at the origin. readHeader checks the signature and the IHDR chunk and derives the
 * per-pixel layout that readChunks depends on, so both must run in that order over one open
 * stream; getWidth and getHeight run only the header step, until it succeeds for a file.
 * readChunks inflates the IDAT data through one Inflater, undoes each row's filter byte by byte
 * into rawPixmap through getFltrValue, which reads the shared pixmapX and pixmapY position,
 * applies PLTE and tRNS colours, and finally wraps the pixels in a MemoryImageSource.
 */
package fi.evveno.jvg;

import fi.evveno.util.ByteArrayConversion;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public	class	PNGReader extends VectorImageProducer
{
	// image data
	private File pictureFile;
	/**
	 * The buffered stream wraps pictureFIS and is the one read from; both are reopened for every
	 * read and closed by closeInputStreams.
	 */
	private FileInputStream    pictureFIS ;
	private BufferedInputStream pictureBIS;

	/**
	 * Null until readChunks succeeds and again after setImageFile; getImage uses null to decide
	 * whether to decode.
	 */
	private Image pngImage;
	
	private boolean verbose;    

	/**
	 * Filled by readHeader; width and height are checked to be positive and bitDepth to be 1, 2,
	 * 4, 8 or 16.
	 */
	private int width, height, bitDepth, colorType, compressionMethod, filterMethod, 
	            interlaceMethod, version;

	private Graphics  drawGraphics;
	private Component drawComponent;

	private final boolean OBLIGATORY_REGISTRATION=false;

	/**
	 * The fixed eight-byte signature that the PNG standard puts at the start of every file,
	 * compared byte by byte in readHeader.
	 */
	private final byte[]	PNG_IDENTIFICATION_BYTES = { (byte)137,80,78,71,13,10,26,10 };

	private final int	CHUNK_LENGTH_SIZE	= 4;
	private final int	CHUNK_TYPE_SIZE 	= 4;
	private final int       CHUNK_CRC_SIZE		= 4;

	/**
	 * The PNG standard gives IHDR exactly 13 data bytes; readHeader rejects any other length.
	 */
	private final int	IHDR_DATA_SIZE		= 13;	

	/**
	 * Size of the pieces in which compressed IDAT data is fed to the Inflater, of the inflate
	 * output buffer and of the skip buffer.
	 */
	private final int	INFLATE_BUF_SIZE	= 512;

	/**
	 * Bit flags within the IHDR colour type: bit 0 palette, bit 1 colour, bit 2 alpha; for example
	 * type 6 is colour plus alpha and type 3 is palette plus colour.
	 */
	private final byte	COLOR_TYPE_PALETTE_USED		= 1;
	private final byte	COLOR_TYPE_COLOR_USED		= 2;
	private final byte	COLOR_TYPE_USE_ALPHA_CHANNEL	= 4;

	/**
	 * Filter type byte that starts each decompressed row, as numbered in the PNG standard;
	 * getFltrValue undoes each one.
	 */
	private final byte	NO_FILTERING		= 0;
	private final byte	SUB_FILTER		= 1;
	private final byte	UP_FILTER		= 2;
	private final byte	AVERAGE_FILTER		= 3;
	private final byte	PAETH_FILTER		= 4;

	private final byte[]	IHDR_CHUNK_TYPE	= {'I','H','D','R'};
	private final byte[] PLTE_CHUNK_TYPE	= {'P','L','T','E'};
	private final byte[]	IDAT_CHUNK_TYPE = {'I','D','A','T'};
	private final byte[] IEND_CHUNK_TYPE	= {'I','E','N','D'};
	private final byte[] tRNS_CHUNK_TYPE	= {'t', 'R', 'N', 'S'};

	/**
	 * Set true only when readHeader finishes; reset by setImageFile so getWidth and getHeight
	 * reread the new file's header.
	 */
	private boolean	hdrIsRead = false;

	/**
	 * Bytes needed for the decoded image, width x height x destImageBPP, computed in readHeader
	 * and used to size rawPixmap.
	 */
	private int	pixmapSize;
	private byte[]	rawPixmap;
	/**
	 * Position of the current pixel in the decoded output, advanced by readChunks; getFltrValue
	 * takes zero in either to mean there is no left or no upper neighbour.
	 */
	private int	pixmapX, pixmapY;

	/**
	 * Bytes per pixel in the decompressed data, before expansion; destImageBPP is bytes per pixel
	 * in rawPixmap, 3 or 4 for direct colour and 1 or 2 for index values.
	 */
	private int	bytesPerPixel;
	private int	destImageBPP;
	private boolean	useAlpha = false;
	private boolean	isGrayScale = false;
	/**
	 * needsPalette marks a palette colour type; useIndexColorModel marks that rawPixmap holds
	 * indices into indexCModel, either a palette or a grey ramp.
	 */
	private boolean	needsPalette;

	private boolean		useIndexColorModel = false;
	private IndexColorModel	indexCModel;

	/**
	 * Largest sample value for the bit depth, 2^bitDepth - 1, such as 15 for 4 bits; it also masks
	 * the unpacked indices.
	 */
	private int		maxColorValue;


	public	PNGReader()
	{
		verbose = false;
	}

	/**
	 * Reads only the header on the first call for a file, without decoding pixels; a failed read
	 * leaves hdrIsRead false so the next call tries again.
	 */
	public int getWidth()
	{
		if (!hdrIsRead)
		    getFrame();
		return this.width;
	}

	public int getHeight()
	{
		if (!hdrIsRead)
		    getFrame();
		return this.height;
	}

	/**
	 * Decodes on the first call and caches the result; returns null when the file is missing or
	 * cannot be decoded.
	 */
	public Image getImage()
	{
	if (pngImage==null)
	    readPNGFile();
	return this.pngImage;
	}


	/**
	 * Decodes the file again on each call, even if an image is cached, then draws it at 0,0 with
	 * the component as observer.
	 */
	public void playIt (Graphics g, Component c)
	{   
		this.drawGraphics  = g;
		this.drawComponent = c;
		if (readPNGFile()) {
			if (pngImage != null) {
				drawGraphics.drawImage(pngImage,0,0,drawComponent);
			}
		}
	}

	/**
	 * Reports all bits as present whatever the state, since decoding in readChunks finishes before
	 * an image exists.
	 */
	public int checkImage()
	{   
		return	
			ImageObserver.ALLBITS;
	}

	/**
	 * Only records the path; nothing is opened until a read, and the header flag and cached image
	 * are cleared.
	 */
	public	void	setImageFile(String filePath)
	{
		pictureFile = new File(filePath);
		hdrIsRead = false;
		pngImage = null;
	}	


	public	void	setVerbose(boolean state)
	{
		this.verbose = state;
	}

	public	boolean	isVerbose(boolean state)
	{
		return(verbose);
	}


	/**
	 * Reads the header and then the chunks from one stream, so chunk parsing starts right after
	 * the IHDR CRC; the stream is closed on every return after opening.
	 */
	public boolean readPNGFile()
	{
		if (!getInputStreams()) {
			return(false);
		}

		if (!readHeader(pictureBIS)) {
			if (verbose) {
				System.out.println("Error parsing file!");
			}
			closeInputStreams();
			return false;
		}
		if (!readChunks(pictureBIS)) {
			closeInputStreams();
			if (verbose) {
				System.out.println("Error parsing file!");
			}
			return(false);
		}

		closeInputStreams();
		if (verbose) {
			System.out.println("Finished reading file!");
		}
		
		return true;	
	}

	/**
	 * Header-only variant of readPNGFile used by getWidth and getHeight; it sets the dimension
	 * fields but allocates no pixmap.
	 */
	private	boolean	getFrame()
	{
		if (!getInputStreams()) {
			return(false);
		}

		if (!readHeader(pictureBIS)) {
			if (verbose) {
				System.out.println("Error parsing file!");
			}
			closeInputStreams();
			return false;
		}

		closeInputStreams();
		return true;

	}

	/**
	 * Opens fresh streams on the file; false when no file was set, the file does not exist or it
	 * cannot be opened.
	 */
	private boolean getInputStreams()
	{
		if ((pictureFile != null) && pictureFile.exists()) {
			try {
				this.pictureFIS = new FileInputStream(pictureFile);
				this.pictureBIS = new BufferedInputStream(pictureFIS);
				return(true);
			} catch(IOException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Closing the buffered stream also closes the file stream beneath it; close errors are
	 * ignored.
	 */
	private	void	closeInputStreams()
	{
		try {
			if (pictureBIS != null) {
				pictureBIS.close();
			}
			if (pictureFIS != null) {
				pictureFIS.close();
			}
		} catch (IOException e) {
		}
	}

	private	boolean	readHeader(BufferedInputStream bis)
	{
		int	i;
		
		// 25 bytes: chunk length, type, the 13 IHDR data bytes and the CRC, which is read only to
		// move past it.
		byte[]	hdr_buf = new byte[CHUNK_LENGTH_SIZE+CHUNK_TYPE_SIZE+IHDR_DATA_SIZE+CHUNK_CRC_SIZE];
		int	chunk_data_len;
	
		if (bis == null)
			return(false);

		try {

			byte[] buf = new byte[PNG_IDENTIFICATION_BYTES.length];
			
			fillByteBuf(bis, buf, 0, buf.length);		// is file PNG
			
			for (i=0; i < buf.length && i < PNG_IDENTIFICATION_BYTES.length; i++) {
				if (buf[i] != PNG_IDENTIFICATION_BYTES[i]) {
					if (verbose) {
						System.out.println("Not valid PNG file identifier!");
					}
					return(false);
				}
			}
			
			fillByteBuf(bis, hdr_buf, 0, hdr_buf.length);	// IHDR chunk
			
			chunk_data_len = ByteArrayConversion.bytesLEasUINT (hdr_buf, 0, CHUNK_LENGTH_SIZE);

			if (chunk_data_len != IHDR_DATA_SIZE) {
				if (verbose) {
					System.out.println("Wrong IHDR data size!");
				}
				return(false);
			}
			
			for (i=0; i<CHUNK_TYPE_SIZE; i++) {				// chunk type = "IHDR"
				if (hdr_buf[i+CHUNK_LENGTH_SIZE] != IHDR_CHUNK_TYPE[i]) {
					if (verbose) {
						System.out.println("File does not begin with an IHDR chunk!");
					}
					return(false);
				}
			}				
			

	// Read data and store into memory

			this.width         = ByteArrayConversion.bytesLEasUINT (hdr_buf,  8, 12);
			// The IHDR fields follow the 8 length and type bytes: width in bytes 8 to 12, height
			// 12 to 16, then one byte each for bit depth, colour type, compression, filter and
			// interlace method at 16 to 20.
			this.height        = ByteArrayConversion.bytesLEasUINT (hdr_buf, 12, 16);
			this.bitDepth      = ByteArrayConversion.bytesLEasUINT (hdr_buf, 16, 17);
			this.colorType     = ByteArrayConversion.bytesLEasUINT (hdr_buf, 17, 18);
			this.compressionMethod = ByteArrayConversion.bytesLEasUINT (hdr_buf, 18, 19);
			this.filterMethod  = ByteArrayConversion.bytesLEasUINT (hdr_buf, 19, 20);
			this.interlaceMethod = ByteArrayConversion.bytesLEasUINT (hdr_buf, 20, 21);

			if (verbose) {
				System.out.println("IHDR, width: " + width + ", height: " + height + ", bitDepth: " + bitDepth + ", colorType: " +
						colorType + ", compressionMethod: " + compressionMethod + ", filterMethod: " + filterMethod + ", interlaceMethod: " +
						interlaceMethod);
			}

			if (width <= 0 || height <= 0) {
				if (verbose) {
					System.out.println("Invalid image dimensions!");
				}
				return(false);
			}

			if (bitDepth != 1 && bitDepth != 2 && bitDepth != 4 && bitDepth != 8 && bitDepth != 16) {
				if (verbose) {
					System.out.println("Invalid bit depth!");
				}
				return(false);
			}

			
			// Starts at 3 because both grey and RGB samples are written as three bytes; e.g. 8-bit
			// grey (type 0) reads 1 byte and writes 3, RGB (type 2) reads 3, RGBA (type 6) reads 4
			// and writes 4, and 16-bit RGB reads 6.
			destImageBPP = 3;
			useAlpha = isGrayScale = needsPalette = useIndexColorModel = false;
			if ((colorType & COLOR_TYPE_COLOR_USED) > 0) {
				bytesPerPixel = 3*(bitDepth/8);
			} else {
				isGrayScale = true;
				bytesPerPixel = Math.max(1, (bitDepth/8));
			}
			// A palette type overrides the colour branch: one index byte per pixel in and out,
			// even though type 3 also carries the colour bit.
			if ((colorType & COLOR_TYPE_PALETTE_USED) > 0) {
				bytesPerPixel = 1;
				destImageBPP  = 1;
				needsPalette = true;
				isGrayScale = false;
			}
			if ((colorType & COLOR_TYPE_USE_ALPHA_CHANNEL) > 0) {
				bytesPerPixel += (bitDepth/8);
				useAlpha = true;
			}
			
			maxColorValue = (int)Math.pow(2,bitDepth) - 1;
			
			if (isGrayScale && bitDepth < 8) {	// packed grey is read as packed indices into a grey ramp
				// Evenly spaced grey levels; e.g. 2 bits gives 0, 85, 170 and 255.
				byte[] grey = new byte[maxColorValue+1];
				for (i=0; i<grey.length; i++)
					grey[i] = (byte)(i*255/maxColorValue);
				indexCModel = new IndexColorModel(bitDepth, grey.length, grey, grey, grey);
				useIndexColorModel = true;
				destImageBPP = 1;
			}
			if (useAlpha) destImageBPP++;

			// Colour types with a bit depth below 8 give 0 here, e.g. RGB at 4 bits is 3 x (4/8) =
			// 0, and are rejected.
			if (bytesPerPixel <= 0) {
				if (verbose) {
					System.out.println("Invalid color type and bit depth combination!");
				}
				return(false);
			}

			// Computed in long so a large header cannot overflow int; e.g. 40000 x 40000 x 3 is
			// about 4.8 billion and is rejected.
			long pixmap_size = (long)width * height * destImageBPP;
			if (pixmap_size > Integer.MAX_VALUE) {
				if (verbose) {
					System.out.println("Image dimensions too large!");
				}
				return(false);
			}
			
			pixmapSize = (int)pixmap_size;

		} catch (IOException e) {
			closeInputStreams();
			return false;
		}	// end of try-catch

		hdrIsRead = true;
		return true;
	}

	private	boolean	readChunks (BufferedInputStream bis)
	{
		byte[]	chunk_start_buf = new byte[CHUNK_LENGTH_SIZE+CHUNK_TYPE_SIZE];
		byte[]	crc_buf = new byte[CHUNK_CRC_SIZE];

		byte[]	data_buf = new byte[INFLATE_BUF_SIZE];
		byte[]	inflate_buf = new byte[INFLATE_BUF_SIZE];
		
		boolean	end_chunk_found = false;
		boolean	is_first_line   = true;

		int	rgb_value_cnt;
		int	i, j, bytes_read, bit_shift_cnt;
		int	scanline_fltr;
		int	chunk_data_len;

		int	r, g, b, alpha;

		// One Inflater spans all IDAT chunks because their data together form a single zlib
		// stream; it is ended in the finally block.
		Inflater infl = new Inflater();

		if (bis == null)
			return(false);

		// A fresh buffer per decode, sized by readHeader; output past its end raises
		// ArrayIndexOutOfBoundsException, caught below as a header mismatch.
		rawPixmap = new byte[pixmapSize];

		pixmapY = 0;
		pixmapX = 0;
		// rgb_value_cnt counts bytes of the current row after its filter byte; pixmap_offset is
		// the next write position in rawPixmap.
		rgb_value_cnt = 0;
		int pixmap_offset = 0;		

		scanline_fltr = 0;

		try {
			while (!end_chunk_found) {			// while there are unread chunks
				// Each chunk starts with 4 length bytes and 4 type bytes; the loop stops only at
				// IEND or on an error.
				fillByteBuf(bis, chunk_start_buf, 0, chunk_start_buf.length);

				chunk_data_len = ByteArrayConversion.bytesLEasUINT (chunk_start_buf, 0, CHUNK_LENGTH_SIZE);
				if (verbose) {
					System.out.println("Chunk data length: " + chunk_data_len);
				}
				if (chunk_data_len < 0) {
					if (verbose) {
						System.out.println("Invalid chunk data length!");
					}
					closeInputStreams();
					return(false);
				}

				// Dispatch on the first type letter, then compare the other three.
				switch (chunk_start_buf[4]) {
				case 'I':
					if ((chunk_start_buf[5] == IDAT_CHUNK_TYPE[1]) &&
					    (chunk_start_buf[6] == IDAT_CHUNK_TYPE[2]) &&
					    (chunk_start_buf[7] == IDAT_CHUNK_TYPE[3])) {

						if (verbose) {
							System.out.println("IDAT chunk.");
						}						

						bytes_read = 0;

						// The chunk is fed in pieces of at most 512 bytes, and each piece is
						// inflated until the Inflater asks for more input.
						while (bytes_read < chunk_data_len) {
							fillByteBuf(bis, data_buf, 0, Math.min(data_buf.length, chunk_data_len-bytes_read));
							infl.setInput(data_buf, 0, Math.min(data_buf.length, chunk_data_len-bytes_read));
							while (!infl.needsInput()) {
								try {
									int inflate_cnt = infl.inflate(inflate_buf);
									for (i=0; i<inflate_cnt; i++) {
										// The very first decompressed byte is the filter type of
										// row 0; later filter bytes are found by the row-length
										// check below.
										if (is_first_line) {
											scanline_fltr = inflate_buf[i];
											is_first_line = false;
										} else {
											// a packed row, palette or grey, holds (width x bitDepth + 7) / 8 bytes, kept at the start of its row of the pixmap
											if (rgb_value_cnt == (useIndexColorModel ? (width*bitDepth+7)/8 : width*bytesPerPixel)) {
												// Row complete, so this byte is the next row's
												// filter type; index rows restart at pixmapY x
												// width, so a 10-pixel 1-bit row of 2 packed bytes
												// still begins its own 10-byte row.
												pixmapX = 0;
												pixmapY++;
												if (useIndexColorModel) pixmap_offset = pixmapY*width;
												scanline_fltr = inflate_buf[i];
												rgb_value_cnt = 0;
											} else {
												// a 16-bit sample keeps its high byte, and its low byte matches no case
												switch (bitDepth == 16 ? (rgb_value_cnt % 2 == 0 ? rgb_value_cnt % bytesPerPixel / 2 : -1) : rgb_value_cnt % bytesPerPixel) {
													case 0:		// r
														 
														// Filtering compares this byte with the byte one
														// output pixel back or one output row up, which for
														// 16-bit samples are the earlier high bytes.
														r = getFltrValue(scanline_fltr, (inflate_buf[i] & 0xff), rawPixmap, pixmap_offset);
														
														if (!useIndexColorModel) {

															rawPixmap[pixmap_offset++] = (byte)(r & 0xff);
															// Grey is copied into all three colour bytes so the
															// RGB packing at the end needs no separate grey
															// path.
															if (isGrayScale) {
															    rawPixmap[pixmap_offset++] = (byte)(r & 0xff);
															    rawPixmap[pixmap_offset++] = (byte)(r & 0xff);
															}
														} else { // index values, packed ones unpacked after the last row
															rawPixmap[pixmap_offset++] = (byte)(r & 0xff);
														}
														break;
													case 1:		// g
														g = getFltrValue(scanline_fltr, (inflate_buf[i] & 0xff), rawPixmap, pixmap_offset);
														rawPixmap[pixmap_offset++] = (byte)(g & 0xff);
														break;
													case 2:		// b
														b = getFltrValue(scanline_fltr, (inflate_buf[i] & 0xff), rawPixmap, pixmap_offset);
														rawPixmap[pixmap_offset++] = (byte)(b & 0xff);
														break;
													case 3:		// alpha
														alpha = getFltrValue(scanline_fltr, (inflate_buf[i] & 0xff), rawPixmap, pixmap_offset);
														rawPixmap[pixmap_offset++] = (byte)(alpha & 0xff);
														break;
												}
												// The pixel column advances on a pixel's last byte,
												// so getFltrValue sees column 0 for every byte of
												// the first pixel; in packed rows each byte counts
												// as one pixel here.
												if ((rgb_value_cnt % bytesPerPixel) == (bytesPerPixel-1))
												    pixmapX++;
												
												rgb_value_cnt++;
											}
										}
									}
								} catch (DataFormatException e) {
									if (verbose) {
										System.out.println("DataFormatException: " + e);
									}
									return(false);
								}
							}
							// Adding the full buffer size overshoots on the last piece, which only
							// ends the loop, since the read itself used the true remainder.
							bytes_read += data_buf.length;		
						}
					} else {	
						if ((chunk_start_buf[5] == IEND_CHUNK_TYPE[1]) &&
						    (chunk_start_buf[6] == IEND_CHUNK_TYPE[2]) &&
						    (chunk_start_buf[7] == IEND_CHUNK_TYPE[3])) {	
							if (verbose) {
								System.out.println("IEND chunk.");
							}
							end_chunk_found = true;
						}
					}

					break;

				case 'P':
					if ((chunk_start_buf[5] == PLTE_CHUNK_TYPE[1]) &&
					    (chunk_start_buf[6] == PLTE_CHUNK_TYPE[2]) &&
					    (chunk_start_buf[7] == PLTE_CHUNK_TYPE[3])) {
						useIndexColorModel = needsPalette;	// in an RGB file the palette is only a suggestion
						if (verbose) {
							System.out.println("PLTE chunk.");
						}
						// At most 256 entries of three bytes are kept and any extra bytes skipped;
						// e.g. a 48-byte chunk gives 16 entries.
						int	rgb_len = Math.min(chunk_data_len, 3*256);
						int	nbr_rgb_values = rgb_len/3;

						byte[]	rgb_buf = new byte[rgb_len];
						fillByteBuf(bis, rgb_buf, 0, rgb_buf.length);
						skipBytes(bis, chunk_data_len - rgb_len);

						indexCModel = new IndexColorModel(bitDepth, nbr_rgb_values, rgb_buf, 0, false);

					}
					break;

				case 't':
					if ((chunk_start_buf[5] == tRNS_CHUNK_TYPE[1]) &&
					    (chunk_start_buf[6] == tRNS_CHUNK_TYPE[2]) &&
					    (chunk_start_buf[7] == tRNS_CHUNK_TYPE[3])) {
						if (verbose) {
							System.out.println("tRNS chunk.");
						}
						
						if (useIndexColorModel && needsPalette && indexCModel != null) {	// read the chunk only in a palette file whose PLTE chunk has been read
							int map_size = indexCModel.getMapSize();
							byte[] alpha_buf = new byte[map_size];
							
							// Entries beyond the chunk's length stay opaque; e.g. a 4-byte chunk
							// for a 16-entry palette leaves entries 4 to 15 fully opaque.
							for (i=0; i<alpha_buf.length; i++) {
								alpha_buf[i] = (byte)0xFF;
							}
							
							fillByteBuf(bis, alpha_buf, 0, Math.min(chunk_data_len, alpha_buf.length));
							skipBytes(bis, chunk_data_len - Math.min(chunk_data_len, alpha_buf.length));
							
							byte[] rbuf = new byte[map_size];
							byte[] gbuf = new byte[map_size];
							byte[] bbuf = new byte[map_size];
							
							indexCModel.getReds(rbuf);
							indexCModel.getGreens(gbuf);
							indexCModel.getBlues(bbuf);
							
							// The palette is rebuilt with the same colours plus the per-entry
							// alpha, as an 8-bit model since indices end up one byte each.
							indexCModel = new IndexColorModel(8, map_size, rbuf, gbuf, bbuf, alpha_buf);
																		
						} else {
							// skip the unused transparency data
							skipBytes(bis, chunk_data_len);
						}
						
					} else {
						// skip other chunks starting with 't', e.g. tEXt or tIME
						skipBytes(bis, chunk_data_len);
					}
					break;

				default:
					// Unknown chunks are read past in full so the CRC read below lands on the
					// right bytes.
					skipBytes(bis, chunk_data_len);
					if (verbose) {
						System.out.println("Unknown chunk: " + new String(chunk_start_buf, CHUNK_LENGTH_SIZE, CHUNK_TYPE_SIZE));
					}

				}	// end of switch

				// The 4 CRC bytes after every chunk are read to reach the next chunk; their value
				// is not compared.
				fillByteBuf (bis, crc_buf, 0, crc_buf.length);

			}

		} catch (IOException e) {
			if (verbose) {
				System.out.println("IOException: " + e);
			}
			closeInputStreams();
			return(false);
		} catch (ArrayIndexOutOfBoundsException e) {
			if (verbose) {
				System.out.println("Image data does not match header: " + e);
			}
			closeInputStreams();
			return(false);
		} finally {
			// Frees the Inflater's native memory on every exit path, including the early
			// DataFormatException return.
			infl.end();
		}

		if (!useIndexColorModel) {
			// Packs each pixel of rawPixmap, destImageBPP bytes apart, into one ARGB int as
			// MemoryImageSource's default model expects; e.g. bytes 10, 20, 30 without alpha give
			// 0xFF0A141E.
			int[]	int_pix_buf = new int[width*height];
			for (i=0, j=0; i<width*height; i++, j+=destImageBPP) {
			    if (useAlpha) {
				// alpha
				int_pix_buf[i] = ((rawPixmap[j] & 0xff) << 16) | 
				    ((rawPixmap[j+1] & 0xff) << 8) | (rawPixmap[j+2] & 0xff) | 
					((rawPixmap[j+3] & 0xff) << 24);			    
			    } else {
				// full opacity
				int_pix_buf[i] = 0xff000000 | ((rawPixmap[j] & 0xff) << 16) | 
				    ((rawPixmap[j+1] & 0xff) << 8) | (rawPixmap[j+2] & 0xff);
			    }
			}
			pngImage = Toolkit.getDefaultToolkit().createImage(
						   new MemoryImageSource(width, height, int_pix_buf, 0, width));
		} else {
			// unpack from the right, so that no byte is overwritten before it is read; the leftmost
			// pixel is in the highest bits, and the spare bits at the end of a row make no pixel
			for (i=width*height-1; bitDepth < 8 && i >= 0; i--) {
				// j is the byte in this pixel's row that holds it, and the shift moves its bits to
				// the bottom; e.g. a 2-bit pixel at column 5 is in byte 1 at bit offset 10 % 8 =
				// 2, shift 8 - 2 - 2 = 4, and the mask drops bits the signed shift carries in.
				j = i/width*width + i%width*bitDepth/8;
				rawPixmap[i] = (byte)((rawPixmap[j] >> (8 - bitDepth - i%width*bitDepth%8)) & maxColorValue);
			}
			pngImage = Toolkit.getDefaultToolkit().createImage(
						   new MemoryImageSource(width, height, indexCModel, rawPixmap, 0, width));
		}


		return(true);
	}
	
	/**
	 * Undoes one filter for one byte: value is the filtered byte and pix_buf_off is where its
	 * output goes; neighbours sit destImageBPP bytes back for left and one output row back for
	 * above, and count as 0 at a row start or in row 0.
	 */
	private	int	getFltrValue (int filter, int value, byte[] pix_buf, int pix_buf_off)
	{
		final int left_delta = -destImageBPP;
		final int above_delta = -destImageBPP*width;
		final int upper_left_delta = -destImageBPP*width - destImageBPP;
		int	left;
		int	above;
		int	upper_left;

		if (pixmapX <= 0) {
			left = 0;
		} else {
			left = pix_buf[pix_buf_off+left_delta] & 0xff;
		}

		if (pixmapY <= 0) {
			above = 0;
		} else {
			above = pix_buf[pix_buf_off+above_delta] & 0xff;
		}

		if ((pixmapX <= 0) || (pixmapY <= 0)) {
			upper_left = 0;
		} else {
			upper_left = pix_buf[pix_buf_off+upper_left_delta] & 0xff;
		}

		int retV = 0;

		switch (filter) {
			case NO_FILTERING:
				retV = value;
				break;		
			case SUB_FILTER:
				retV = (((value) & 0xff) + (left)) & 0xff;
				break;
			case UP_FILTER:
				retV = (((value) & 0xff) + (above)) & 0xff;
				break;
			case AVERAGE_FILTER:
				// Integer division floors the mean, as the PNG average filter requires; e.g. left
				// 5 and above 8 add 6.
				retV = (((value) & 0xff) + (left + above) / 2) & 0xff;
					break;
			case PAETH_FILTER:
				retV = (((value) & 0xff) + (paethPredictor(left, above, upper_left))) & 0xff;
				break;
			// Unknown filter types pass the byte through unchanged.
			default:
				retV = value;
		}

		return retV;
	}

	/**
	 * Picks whichever of left a, above b and upper-left c is closest to a + b - c, preferring a
	 * and then b on ties; e.g. a=10, b=20, c=15 gives p=15 and distances 5, 5, 0, so c.
	 */
	private	int	paethPredictor (int a, int b, int c)
	{
		int	p = a + b - c;
		int	pa = Math.abs(p - a);
		int	pb = Math.abs(p - b);
		int	pc = Math.abs(p - c);

		if ((pa <= pb) && (pa <= pc)) {
			return(a);
		} else if (pb <= pc) {
			return(b);
		} else {
			return(c);
		}
	}

	/**
	 * Discards len bytes by reading them, so a stream that ends early raises IOException; zero or
	 * negative len reads nothing.
	 */
	private	void	skipBytes (InputStream is, int len) throws IOException
	{
		byte[]	skip_buf = new byte[INFLATE_BUF_SIZE];

		while (len > 0) {
			int n = Math.min(skip_buf.length, len);
			fillByteBuf(is, skip_buf, 0, n);
			len -= n;
		}
	}

	/**
	 * Loops because one read may return fewer bytes than asked; running out before len bytes
	 * throws IOException instead of leaving the buffer partly filled.
	 */
	private	void	fillByteBuf (InputStream is, byte[] buf, int off, int len) throws IOException
	{
		int	bytes_read;

		while (len > 0) {
			if ((bytes_read = is.read(buf, off, len)) == -1) {
				throw(new IOException("Unexpected EOF"));
			}
			len -= bytes_read;
			off += bytes_read;
			
		}
	}

}

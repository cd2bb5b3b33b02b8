package com.norridex.cumulus.utils;

import com.norridex.cumulus.Item;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;

/**
 * Java wrapper around a native pixmap. Every operation except the enums and getColorSpaceName is
 * forwarded to a native method.
 */
public class ImagingPixmap 
{
	/**
	 * Native handle. Only the private constructor sets it; no Java code here changes it
	 * afterwards.
	 */
	private long 	m_native=0;
	
	/**
	 * The constructor is private, so the native getPixmap1 is the only source of instances.
	 */
	private ImagingPixmap(long nativeImp)
	{
		m_native = nativeImp;
	}
	
	 
	/**
	 * Each id is the value flip1 receives, so the numbering must not change.
	 */
	public enum FlipDirection
	{ 	/** horizontale Spiegelung */
		HORIZONTAL(0),
		/** vertikale Spiegelung */
		VERTICAL(1);
		
		FlipDirection(int id){ 
			this.id = id; 
		}
		
		public int getID() 
			{ return id; }
		
		int id;
	}
	
	/**
	 * Each id is the number of 90-degree clockwise quarter turns passed to rotate1. For example,
	 * CW_270 is 3.
	 */
	public enum RotateAngle
	{	//* Drehung um 90 Grad im Uhrzeigersinn */
		CW_90(1),
		//** Drehung um 180 Grad im Uhrzeigersinn */
		CW_180(2),
		//** Drehung um 270 Grad im Uhrzeigersinn */
		CW_270(3);

		RotateAngle(int id){ 
			this.id = id; 
		}
		public int getID() 
			{ return id; }
		
		int id;
	}
	
	/** Aufzählung für Bildkompressionsarten (insbesondere für TIFF und PDF) */
	public enum Compression
	{ 	/** Speicherung ohne Kompression */
		NONE(0),
		/** PNG Kompression */
		FLATE(1),
		/** RLE Kompression (TIFF only) */
		RLE(2),
		/** JPEG Kompression */
		JPEG(3);
		
		/**
		 * The id is the compression value save1 receives; renumbering changes what is written.
		 */
		Compression(int id){ 
			this.id = id; 
		}
		public int getID() 
		{ return id; }
		
		int id;
	}
	
	/** Aufzählung für Bildformate */ 
	public enum Format
	{ 	/** JPEG */
		JPEG(0),
		/** TIFF */
		TIFF(1),
		/** BMP (Windows DIB) */
		BMP(2),
		/** PDF */
		PDF(3),
		/** Scitex */
		SCT(4),
		/** PNG */
		PNG(5),
		/** PCX */
		PCX(6),
		/** GIF */
		GIF(7);
		
		/**
		 * The id is passed to save1 as the format, so it must match the native numbering.
		 */
		Format(int id){ 
			this.id = id; 
		}
		public int getID() 
		{ return id; }
		
		int id;
	}
	
	
	/** Aufzählung für Bildfilter */ 
	public enum Filter 
	{
		/** Mittelwertfilter (Weichzeichner) */
		AVERAGE(0),
		/** Medianfilter */
		MEDIAN(1),
		/** Gauß-Filter (Weichzeichner) */
		GAUSS(2),
		/** Schärfefilter */
		SHARP(3),
		/** Unscharfmaskenfilter */
		UNSHARP(4),
		/** Störungsfilter */
		ADD_NOISE(5);

		Filter(int id){ 
			this.id = id; 
		}
		public int getID() 
			{ return id; }
		
		int id;
		
		/**
		 * Looks up a constant by id. An unknown id throws EnumConstantNotPresentException rather
		 * than returning null.
		 */
		public static Filter find(int id){ 
			for (Filter opt : values()){ 
				if (opt.id == id)
					return opt;
			}
			throw new EnumConstantNotPresentException(Filter.class, "Unknown id=" + id);
		}
	}
	
	/**  Farbraumkonstanten */
    public enum ColorSpace
    {
        /** Kein Farbraum bekannt */
        NONE				(0, false),
        /** CIE XYZ */
        XYZ 				(1, false),
        /** CIE L* a* b* */
        Lab	                (2, true),
        /** CIE L* u* v* */
        Luv					(3, false),
        /** YCbCr */
        YCbCr				(4, false),
        /** YCbYxy */
        YCbYxy				(5, false),
        /** RGB */
        RGB					(6, true),
        /** (Einkanaliges) Graustufenformat */
        GRAYSCALE			(7, true),
        /** HSV (Hue Saturation Value) */
        HSV					(8, false),
        /** HSL (Hue Saturation Lightness) */
        HLS					(9, false),
        /** CMYK */
        CMYK				(10, true),
        /** CMY */
        CMY					(11, false),
        /** YUV */
        YUV					(12, false),
        /** YIQ */
        YIQ					(13, false),
        /** Lineart (Linienkunst) */
        LINEART				(14, false),
        
        /** RGBA */
        RGBA				(15, true),
        /** Graustufen mit Transparenzkanal */
        GRAYA				(16, false),
        /** CIE L* a* b* (wie von Linotype verwendet) */
        LINOTYPELAB			(17, false),
        /** CIE L* a* b* mit Transparenzkanal */
        LABA				(18, false),
        /** CMYK mit Transparenzkanal */
        CMYKA				(19, false),
        /** CIE L* a* b* mit Transparenzkanal (wie von Linotype verwendet) */
        LINOTYPELABA		(20, false),
        ;

        private int		id;
        /**
         * True only for Lab, RGB, GRAYSCALE, CMYK and RGBA. save rejects every other space.
         */
        private boolean supportsSaving;
        
        ColorSpace(int id, boolean supportsSaving){
        	this.id = id;
        	this.supportsSaving = supportsSaving;
        }
        
        /**
         * Unknown ids, meaning anything outside 0 to 20, throw EnumConstantNotPresentException.
         */
        static ColorSpace find(int id){ 
			for (ColorSpace opt : values()){ 
				if (opt.id == id)
					return opt;
			}
			throw new EnumConstantNotPresentException(ColorSpace.class, "Unknown id=" + id);
		}
        
        public int getID() 
 		{ return id; }
        
	}
	
	
	/**
	 * Uses the defaults: no handler set name (null) and crop-and-rotate version 0.
	 */
	public static ImagingPixmap getPixmap(Item item) 
	{
		return getPixmap1(item, null, 0);
	}
	
	public static ImagingPixmap getPixmap(Item item, String handlerSetName) 
	{
		return getPixmap1(item, handlerSetName, 0);
	}
	
	public static ImagingPixmap getPixmap(Item item, String handlerSetName, int ivCropAndRotateVersion) 
	{
		return getPixmap1(item, handlerSetName, ivCropAndRotateVersion);
	}
	private static native ImagingPixmap getPixmap1(Item item, String handlerSetName, int ivCropAndRotateVersion);

	
    /**
     * Only forwards to close1. finalize separately calls finalizeNative1, so both can run on the
     * same instance.
     */
    public void close() 
    {
    	close1();
    }
    private native void close1();
   
    
    public int getHeight() 
    {
    	return getHeight1();
    }
    private native int getHeight1();
    
    
    public int getWidth() 
    {
    	return getWidth1();
    }
    private native int getWidth1();
    
    
    public int getColorDepth() 
    {
    	return getColorDepth1();
    }
    private native int getColorDepth1();
    
    
    /**
     * Throws EnumConstantNotPresentException if the native side reports an id outside 0 to 20.
     */
    public ColorSpace getColorSpace() 
    {
    	return ColorSpace.find(getColorSpace1()); 
    }
    private native int getColorSpace1();
    
    
    private void copyTo(int[] buffer) 
    {
    	copyTo1(buffer);
    }
    private native void copyTo1(int[] buffer);
    
    
    /**
     * Sizes the image from the native width and height, then has the native side fill its pixels
     * directly.
     */
    public BufferedImage getBufferedImage() 
    {
    	int bufferedImageType = 0;
    	// Depths 1, 8 and 24 give an image without alpha. Any other depth, such as 32, gets an
    	// alpha channel.
    	switch (getColorDepth1())
    	{
    	case 1 :
        case 8:
        case 24:
        	bufferedImageType = BufferedImage.TYPE_INT_RGB;
        	break;
        default:
        	bufferedImageType = BufferedImage.TYPE_INT_ARGB;
    	}
        BufferedImage result = new BufferedImage(getWidth1(), getHeight1(), bufferedImageType);
        // This is the raster's own backing array, one int per pixel. copyTo writes straight into
        // the returned image; a 100x50 pixmap gives 5000 ints.
        int[] buffer = ((DataBufferInt)result.getRaster().getDataBuffer()).getData();
        copyTo(buffer);
        
        return result;
    }

    
    /** Beschneidet das Bild. Negative Startkoordinaten verkleinern Breite bzw. Höhe entsprechend.
     * 
     * @param x      Linke Kante
     * @param y      Obere Kante
     * @param width  Breite
     * @param height Höhe
     */
    public void crop(int x, int y, int width, int height) 
    {
    	// A negative start is clamped to 0 and the size shrinks by the same amount. For example,
    	// x=-10 with width=100 becomes left 0 and width 90. Non-negative starts pass through
    	// unchanged.
    	crop1( Math.max( x, 0 ), Math.max( y, 0 ),
    		( x < 0 ? x + width : width ),
    		( y < 0 ? y + height : height ) );
    }
    private native void crop1(int left, int top, int right, int bottom);

    
    /** Dreht das Bild um die gewünschten Grad im Uhrzeigersinn */
    public void rotate(RotateAngle angle) 
    {
    	rotate1( angle.id );
    }
    private native void rotate1(int angle);
    
    
    /** Spiegelt das Bild horizontal oder vertical */ 
    public void flip(FlipDirection dir) 
    {
    	flip1(dir.id);
    }
    private native void flip1(int dir);
    
    
    /**
	 * Skaliert das Bild
	 * @param width  Neue Breite
	 * @param height Neue Höhe
	 */
    public void scale(int width, int height) 
    {
    	scale1(width, height, 0);
    }
    private native void scale1(int width, int height, int options);
    
    
    /**
	 * Filtert ein Bild.
	 * @param filter     Filter
	 * @param windowSize Breite des Fensters
	 * @param strength   Stärke
	 * 
	 * @see ImagingPixmap.Filter
	 */
    public void filter(Filter filter, double windowSize, double strength) 
	{
    	// Without a BufferedImage, a null pixel array is passed to the native call.
    	filter1( filter.id, windowSize, strength, null);
	}
    public void filter(Filter filter, double windowSize, double strength, BufferedImage pixmap) 
	{
    	// pixmap must be non-null and backed by a DataBufferInt, such as TYPE_INT_RGB or
    	// TYPE_INT_ARGB; otherwise this cast throws. Its int array goes to the native call.
    	int[] buffer = ((DataBufferInt)pixmap.getRaster().getDataBuffer()).getData();
    	filter1( filter.id, windowSize, strength, buffer);
	}
    private native void filter1(int filter, double windowSize, double strength, int[] pData);
    
    
    
    /**
	 * Ändert den Kontrast und die Helligkeit.
	 * 
	 * @param brightness Helligkeit
	 * @param contrast   Kontrast
	 * @param keepColors Kontrast-/Helligkeitsanpassung unter Beibehaltung der Farben
	 */
    public void adjustBrightnessContrast(double brightness, double contrast, boolean keepColors)
	{
    	adjustBrightnessContrast1(brightness, contrast, keepColors, null);
	}
    public void adjustBrightnessContrast(double brightness, double contrast, boolean keepColors, BufferedImage pixmap)
	{
    	// Same rule as in filter: pixmap must be non-null and backed by a DataBufferInt.
    	int[] buffer = ((DataBufferInt)pixmap.getRaster().getDataBuffer()).getData();
    	adjustBrightnessContrast1(brightness, contrast, keepColors, buffer);
	}
    private native void adjustBrightnessContrast1(double brightness, double contrast, boolean keepColors, int[] pixmap);
    
    
	/**
	 * Ändert den Gammawert in einem Bild.
	 * @param value      Korrigierter Gammawert
	 * @param keepColors Gammakorrektur unter Beibehaltung der Farben
	 */
    public void adjustGamma(double value, boolean keepColors)
	{
    	adjustGamma1(value, keepColors, null);
	}
    public void adjustGamma(double value, boolean keepColors, BufferedImage pixmap)
	{
    	// Same rule as in filter: pixmap must be non-null and backed by a DataBufferInt.
    	int[] buffer = ((DataBufferInt)pixmap.getRaster().getDataBuffer()).getData();
    	adjustGamma1(value, keepColors, buffer);
	}
    private native void adjustGamma1(double value, boolean keepColors, int[] pixmap);
    
    
    /**
     * Passt die Farbwerte im Bild an.
     * @param array Farbwerte für die Anpassung
     */
    public void adjustColors(double[] array)
    {
    	adjustColors1(array, null);
    }
    public void adjustColors(double[] array, BufferedImage pixmap)
    {
    	// Same rule as in filter: pixmap must be non-null and backed by a DataBufferInt.
    	int[] buffer = ((DataBufferInt)pixmap.getRaster().getDataBuffer()).getData();
    	adjustColors1(array, buffer);
    }
    private native void adjustColors1(double[] array, int[] pixmap);
    
    
    /**
     * Writes to the absolute path of outputFile. transparencyGrid becomes save1's addChessBoard
     * flag.
     */
    public void save(File outputFile, 
    		Format format, 
    		ColorSpace colorSpace, 
    		Compression compress, 
    		int jPEGQualityAndZIPCompression,
    		boolean transparencyGrid,
    		int boundingBox)
    {
    	// Checked before the native call, so a space such as HSV never reaches save1.
    	if (!colorSpace.supportsSaving)
    		throw new InvalidParameterException("Invalid ColorSpace " + colorSpace);
    	save1(outputFile.getAbsolutePath(), 
    			format.id, 
    			colorSpace.id, 
    			compress.id, 
    			jPEGQualityAndZIPCompression,
    			transparencyGrid,
    			boundingBox);
    }
    private native void save1(String path, int format, int colorSpaces, int compression, int jPEGQualityAndZIPCompression, boolean addChessBoard, int boundingBox);  


    /**
     * Gives short names for common spaces. Any other space falls back to its constant name, e.g.
     * HSV gives "HSV". A null space throws NullPointerException at the switch.
     */
    public static String getColorSpaceName(ColorSpace space)
    {
		String result = "";
		
		switch (space){
			case RGB: result = "RGB";break;
			case GRAYSCALE: result = "Gray";break;
			case CMYK: result = "CMYK";break;
			case Lab: result = "Lab";break;
			case RGBA: result = "RGBA";break;
			case LINEART: result = "Lineart";break;
			case GRAYA: result = "GrayA";break;
			default : result = space.toString();
		}
		return result;
	}
    
	
	/**
	 * The native release runs before the superclass finalizer.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		finalizeNative1();
		super.finalize();
	}
	private native void finalizeNative1();

	
}

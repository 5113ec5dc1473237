/*
 * Builds a small preview image from a FITS image HDU by reading its pixel array through the
 * nom.tam library and resampling it to a requested size. The constructor records the HDU and its
 * width and height from the axes. getScaleImage then picks one of three paths from those
 * dimensions: row spectrum, column spectrum, or two-dimensional image. Each path first fills a
 * DataArr of scaled doubles with their maximum and minimum, then turns it into a ByteArr of
 * interleaved RGB bytes, which is wrapped as an opaque sRGB BufferedImage. Images come out as
 * inverted greyscale with a contrast curve, and spectra as colored marks on a black canvas.
 */
package org.JalroRex.FITSManager.IconCreator.FITSIconCreator;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.FitsException;
import nom.tam.fits.ImageHDU;

/**
 * The class to create thumbnail which character is image.
 */
public class ImageHDUThumbnailCreator {
    // value treated as a blank pixel in spectra data
    private static final double BLANK = 9.9999999E07;

    /**
     * The HDU read by every data method; set once in the constructor.
     */
    private ImageHDU    m_hdu = null;
    /**
     * Width in pixels taken from the HDU axes. It stays -1 when the axes are missing or
     * unreadable, or have neither one nor two entries, and then getScaleImage returns null.
     */
    private int         m_hduWidth = -1;
    /**
     * Height in pixels, -1 under the same conditions as the width. A value of 0 marks a
     * one-dimensional HDU, which getScaleImage treats as a row spectrum.
     */
    private int         m_hduHeight = -1;
    /**
     * RGB triples stored as signed bytes, so -1 is full intensity. adjustSpectraDataArr picks one
     * by the data row index modulo the table length.
     */
    static private byte[][] scolors = {
        {-1,  -1,  -1},  // 0, white
        {-1,   0,   0},  // 1, red
        {-1,  -1,   0},  // 2, yellow
        {-1,   0,  -1},  // 3, magenta 洋红
        {0,   -1,   0},  // 4, green
        {-1,  -1,   0},  // 5, yellow 黄色
        {-1,   0,  -1},  // 6, magenta
        {0,    0,  -1},  // 7, blue
        {0,   -1,  -1},  // 8, cyan 青色
        {-1,   0,  -1},  // 9, magenta
        {-1,   0,  -1},  // 10, magenta
        {-52, 0,   102}, // 11
        {-52, 102,  0},  // 12
        {102, -52,  0},  // 13
        {102, 0,   -52}, // 14
        {-103, 0,  102}, // 15
        {-103, 102, 0},  // 16
        {102, -103, 0},  // 17
        {102, 0,  -103}  // 18
    };
 
    
    /**
     * The constructor of the class.
     * 
     * @param hdu the image HDU.
     */
    public ImageHDUThumbnailCreator(ImageHDU hdu) {
        // The HDU is stored even when the axes cannot be read, but the dimension fields then keep
        // their -1 markers.
        m_hdu = hdu;
        try {
            // For a 2-D HDU the code treats axes[0] as the row count and axes[1] as the column
            // count, matching the [row][column] indexing used by every reader below.
            int[] axes = hdu.getAxes();
            if (axes==null) {
                return;
            }
            if (2==axes.length) {
                // A zero row count is raised to 1, so the HDU is handled as a single row and the
                // width/height ratio in getScaleImage never divides by this zero.
                m_hduHeight = axes[0]==0 ? 1 : axes[0];
                m_hduWidth = axes[1];
            }
            else if (1==axes.length) {
                m_hduWidth = axes[0];
                // Height 0 tags a one-dimensional HDU; getScaleImage routes it to the row-spectrum
                // path before it divides by the height.
                m_hduHeight = 0;
            }
        } catch (FitsException e) {
            // On a header error the stack trace is printed and both dimensions stay -1, so
            // getScaleImage later returns null instead of throwing.
            e.printStackTrace();
        }
    }
    
    /**
     * Get scaled image by current HDU.
     * @param width the width to scale.
     * @param height the height to scale.
     * @return the scaled image.
     */
    public Image getScaleImage(int width, int height) {
        // The constructor found no usable dimensions, so there is nothing to draw.
        if (-1==m_hduWidth) {
            return null;
        }
        if (-1==m_hduHeight) {
            return null;
        }
        DataArr dataArr;
        ByteArr byteArr;        
        // Integer division decides the layout. A 1000x90 HDU gives 1000/90 = 11 and is drawn as a
        // row spectrum, while 1000x100 gives 10 and falls through to the image path. A height of 0
        // short-circuits before the division.
        if ( 0==m_hduHeight || m_hduWidth/m_hduHeight>10) { // row spectra
            // Only one sample row is read, resampled to the requested width; the requested height
            // serves only as the plotting canvas.
            dataArr = getRowSpectraDataArr(width, 1);   
            byteArr = adjustSpectraDataArr(dataArr, width, height);
        }
        else if (m_hduHeight/m_hduWidth>10) {  // col spectra
            // Reads only the first raw column, resampled to the requested height.
            dataArr = getColSpectraDataArr(1, height);
            byteArr = adjustSpectraDataArr(dataArr, width, height);
        }
        else { // real image
            // The image path samples the HDU directly at the requested size and sharpens it.
            dataArr = getImageDataArr(width, height); 
            if (null==dataArr) {
                return null;
            }
            // Maps the sharpened values onto 0..255 before the contrast curve and inversion.
            byteArr = adjustImageDataArr(dataArr, 0, 255);
        }
        // Any reader returns null on an unsupported BITPIX, an unexpected array type or an
        // exception, and that null reaches here through the adjust methods.
        if (null==byteArr) {
            return null;
        }
        
        // Three 8-bit sRGB bands with no alpha, matching the three bytes per pixel written by both
        // adjust methods.
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        // The raster size comes from byteArr: for spectra this is the requested canvas, for images
        // the sampled grid.
        SampleModel sm = cm.createCompatibleSampleModel(byteArr.width, byteArr.height);
        // The second argument is the buffer size in bytes: width*height*3, all of byteArr.data.
        DataBuffer db = new DataBufferByte(byteArr.data, byteArr.data.length);
        // A null location places the raster origin at (0,0).
        WritableRaster raster = Raster.createWritableRaster(sm, db, null);
        // Not premultiplied and with no properties, since the model has no alpha.
        BufferedImage image = new BufferedImage(cm, raster, false, null);
        
        return image;
    }
    
    // get row spectra data array
    private DataArr getRowSpectraDataArr(int width, int height) {
        // Produces height rows of width samples. getScaleImage passes height 1, so only raw row 0
        // is read. Each output column j takes the nearest raw column, and max and min are
        // collected for later scaling.
        double[][] darr = new double[height][width];
        // Raw columns per output column: 1000 raw columns over a requested 64 gives 15.625, so
        // j=63 gives 984.375+0.5 and reads column 984.
        double xratio = m_hduWidth/(double)width;
        double ntmp;
        double _max = -Double.MAX_VALUE;
        double _min = Double.MAX_VALUE;
        // Stored values are converted with raw*bscale+bzero before the blank test and before they
        // enter the extremes.
        double bscale = m_hdu.getBScale();
        double bzero = m_hdu.getBZero();
        try {
            switch (m_hdu.getBitPix()) {
            case BasicHDU.BITPIX_BYTE : {
                // The data's getData() returns the raw array, whose element type follows BITPIX. A
                // 1-D array is wrapped as a single row, so tmp[i][x] works for both shapes.
                Object rawData = m_hdu.getData().getData();
                byte[][] tmp;
                if (rawData instanceof byte[][]) {
                    tmp = (byte[][]) rawData;
                }
                else if (rawData instanceof byte[]) {
                    tmp = new byte[1][];
                    tmp[0] = (byte[])rawData;
                }
                else {
                    return null;    
                }               
                 
                // adjust the data
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        // Adding 0.5 before truncation rounds to the nearest raw column.
                        int x = (int)(xratio*j+0.5);
                        // Reached only when upsampling at least twofold. With 2 raw columns and
                        // width 8, j=7 gives 1.75+0.5 = 2.25, which truncates to 2, one past the
                        // last index, so it is pulled back to 1.
                        if (x>=m_hduWidth) 
                            x = m_hduWidth-1;
                        ntmp = tmp[i][x];
                        ntmp = ntmp*bscale+bzero;
                        // The comparison with BLANK is exact. A blank sample repeats the previous
                        // output value, or becomes 0 at the first column, and that replacement is
                        // what enters max and min.
                        if (ntmp==BLANK) {
                            ntmp = j>0?darr[i][j-1]:0;
                        }
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same resampling and blank handling as the byte case, for 16-bit samples.
            case BasicHDU.BITPIX_SHORT : {
                Object rawData = m_hdu.getData().getData();
                short[][] tmp;
                if (rawData instanceof short[][]) {
                    tmp = (short[][]) rawData;
                } else if (rawData instanceof short[]) {
                    tmp = new short[1][];
                    tmp[0] = (short[]) rawData;
                } else {
                    return null;
                }             
                
                // adjust the data
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int x = (int)(xratio*j+0.5);
                        if (x>=m_hduWidth) 
                            x = m_hduWidth-1;
                        ntmp = tmp[i][x];
                        ntmp = ntmp*bscale+bzero;
                        if (ntmp==BLANK) {
                            ntmp = j>0?darr[i][j-1]:0;
                        }
                        _max = _max<ntmp?ntmp:_max;
                        _min= _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same procedure for 32-bit integer samples.
            case BasicHDU.BITPIX_INT : {
                Object rawData = m_hdu.getData().getData();
                int[][] tmp;
                if (rawData instanceof int[][]) {
                    tmp = (int[][]) rawData;
                } else if (rawData instanceof int[]) {
                    tmp = new int[1][];
                    tmp[0] = (int[]) rawData;
                } else {
                    return null;
                }

                // adjust the data
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int x = (int)(xratio*j+0.5);
                        if (x>=m_hduWidth) 
                            x = m_hduWidth-1;
                        ntmp = tmp[i][x];
                        ntmp = ntmp*bscale+bzero;
                        if (ntmp==BLANK) {
                            ntmp = j>0?darr[i][j-1]:0;
                        }
                        _max = _max<ntmp?ntmp:_max;
                        _min= _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same procedure for single-precision float samples.
            case BasicHDU.BITPIX_FLOAT : {
                Object rawData = m_hdu.getData().getData();
                float[][] tmp;
                if (rawData instanceof float[][]) {
                    tmp = (float[][]) rawData;
                } else if (rawData instanceof float[]) {
                    tmp = new float[1][];
                    tmp[0] = (float[]) rawData;
                } else {
                    return null;
                }

                // adjust the data
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int x = (int)(xratio*j+0.5);
                        if (x>=m_hduWidth) 
                            x = m_hduWidth-1;
                        ntmp = tmp[i][x];
                        ntmp = ntmp*bscale+bzero;
                        if (ntmp==BLANK) {
                            ntmp = j>0?darr[i][j-1]:0;
                        }
                        _max = _max<ntmp?ntmp:_max;
                        _min= _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same procedure for double-precision samples.
            case BasicHDU.BITPIX_DOUBLE: {
                Object rawData = m_hdu.getData().getData();
                double[][] tmp;
                if (rawData instanceof double[][]) {
                    tmp = (double[][]) rawData;
                } else if (rawData instanceof double[]) {
                    tmp = new double[1][];
                    tmp[0] = (double[]) rawData;
                } else {
                    return null;
                }
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int x = (int)(xratio*j+0.5);
                        if (x>=m_hduWidth) 
                            x = m_hduWidth-1;
                        ntmp = tmp[i][x];
                        ntmp = ntmp*bscale+bzero;
                        if (ntmp==BLANK) {
                            ntmp = j>0?darr[i][j-1]:0;
                        }
                        _max = _max<ntmp?ntmp:_max;
                        _min= _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            default: {
                // Any other BITPIX yields no data, and getScaleImage returns null.
                return null;
            }
            }
            // width and height here are the output sizes, not the HDU's.
            return new DataArr(darr, width, height, _max, _min);
        } catch (FitsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Also turns runtime failures such as ClassCastException or
            // ArrayIndexOutOfBoundsException into a null result.
            e.printStackTrace();
        }  
        return null;
    }


    // get col spectra data array
    private DataArr getColSpectraDataArr(int width, int height) {
        // Indexed [column][sample]. getScaleImage passes width 1, so darr is one row of height
        // samples taken from raw column 0.
        double[][] darr = new double[width][height];
        // Raw rows per output sample: 500 rows over a requested 50 gives 10, so sample j reads raw
        // row 10*j.
        double yratio = m_hduHeight/(double)height;
        double _max = -Double.MAX_VALUE;
        double _min = Double.MAX_VALUE;
        double ntmp;
        double bscale = m_hdu.getBScale();
        double bzero = m_hdu.getBZero();
        
        try {
            switch (m_hdu.getBitPix()) {
            case BasicHDU.BITPIX_BYTE : {
                // The raw array is cast straight to 2-D. Any other shape throws
                // ClassCastException, which the generic catch below turns into null. Values are
                // used as read, with no comparison against BLANK.
                byte[][] tmp = (byte[][])m_hdu.getData().getData();
                for (int i=0; i<width; i++) {
                    for (int j=0; j<height; j++) {
                        // Nearest raw row, clamped to the last row as in the row path.
                        int y = (int)(yratio*j+0.5);
                        if (y>=m_hduHeight) 
                            y = m_hduHeight-1;
                        // Row y varies with the sample index j; column i stays fixed for the whole
                        // inner loop.
                        ntmp = tmp[y][i];
                        ntmp = ntmp*bscale+bzero;
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same column sampling for 16-bit samples.
            case BasicHDU.BITPIX_SHORT : {
                short[][] tmp = (short[][])m_hdu.getData().getData();
                for (int i=0; i<width; i++) {
                    for (int j=0; j<height; j++) {
                        int y = (int)(yratio*j+0.5);
                        if (y>=m_hduHeight) 
                            y = m_hduHeight-1;
                        ntmp = tmp[y][i];
                        ntmp = ntmp*bscale+bzero;
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp;
                    }
                }
                break;
            }
            // Same column sampling for 32-bit integer samples.
            case BasicHDU.BITPIX_INT : {
                int[][] tmp = (int[][])m_hdu.getData().getData();
                for (int i=0; i<width; i++) {
                    for (int j=0; j<height; j++) {
                        int y = (int)(yratio*j+0.5);
                        if (y>=m_hduHeight) 
                            y = m_hduHeight-1;
                        ntmp = tmp[y][i];
                        ntmp = ntmp*bscale+bzero;
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp;
                    }
                }
                break;
            }
            // Same column sampling for float samples.
            case BasicHDU.BITPIX_FLOAT : {
                float[][] tmp = (float[][])m_hdu.getData().getData();
                for (int i=0; i<width; i++) {
                    for (int j=0; j<height; j++) {
                        int y = (int)(yratio*j+0.5);
                        if (y>=m_hduHeight) 
                            y = m_hduHeight-1;
                        ntmp = tmp[y][i];
                        ntmp = ntmp*bscale+bzero;
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            // Same column sampling for double samples.
            case BasicHDU.BITPIX_DOUBLE: {
                double[][] tmp = (double[][])m_hdu.getData().getData();
                for (int i=0; i<width; i++) {
                    for (int j=0; j<height; j++) {
                        int y = (int)(yratio*j+0.5);
                        if (y>=m_hduHeight) 
                            y = m_hduHeight-1;
                        ntmp = tmp[y][i];
                        ntmp = ntmp*bscale+bzero;
                        _max = _max<ntmp?ntmp:_max;
                        _min = _min>ntmp?ntmp:_min;
                        darr[i][j] = ntmp; 
                    }
                }
                break;
            }
            default: {
                // An unsupported BITPIX gives null, as in the row reader.
                return null;
            }
            }
            // darr holds the samples as its single row, so that row is as wide as the canvas height.
            return new DataArr(darr, height, width, _max, _min);
        } catch (FitsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Casting and indexing failures end here and produce null.
            e.printStackTrace();
        }
        return null;
    }

    // get origin image data
    private DataArr getImageDataArr(int width, int height) {
        // Samples the HDU at width x height points by nearest neighbour and sharpens each sample
        // against its up to eight raw neighbours.
        double darr[][] = new double[height][width];
        double bscale = m_hdu.getBScale();
        double bzero = m_hdu.getBZero();
        double _max = -Double.MAX_VALUE;
        double _min= Double.MAX_VALUE;
        // Scale from output to raw pixels on each axis. For 512x512 raw data and a 64x64 request,
        // both ratios are 8, so output (i,j) reads raw (8i,8j).
        double xratio = m_hduWidth/(double)width;
        double yratio = m_hduHeight/(double)height; 
        double rnt;
        try {
            switch (m_hdu.getBitPix()) {
            case BasicHDU.BITPIX_BYTE : {
                byte[][] tmp = (byte[][])m_hdu.getData().getData();
                // Last valid raw row and column, used for clamping and for the neighbour bounds
                // checks.
                int _mh = m_hduHeight-1, _mw = m_hduWidth-1;
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        // hd is the raw row for output row i, and wd the raw column for output
                        // column j.
                        int hd = (int)(0.5+i*yratio), wd = (int)(0.5+j*xratio);
                        hd = hd>_mh?_mh:hd;
                        wd = wd>_mw?_mw:wd;
                        rnt = tmp[hd][wd];                      
                        // ntmp starts at the centre value and gains centre minus neighbour for
                        // each in-bounds neighbour, giving centre*(1+k) minus the neighbour sum
                        // for k neighbours. A flat area keeps its value; centre 10 with eight
                        // neighbours of 8 becomes 10+8*2 = 26. Neighbours come from the raw grid,
                        // not from the sampled one.
                        double ntmp = rnt;
                        // comp down-right
                        int _hd = hd+1, _wd = wd-1;
                        // Raw row below (hd+1): columns wd-1, wd and wd+1, with each side column
                        // only if it is inside the array.
                        if (_hd<=_mh) {
                            ntmp += (_wd>=0)?(rnt-tmp[_hd][_wd]):0;
                            ntmp += (rnt-tmp[_hd][wd]);                     
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // comp left-right
                        _wd = wd-1;
                        // Same raw row: left and right neighbours, each bounds-checked.
                        ntmp += ((_wd>=0)?(rnt-tmp[hd][_wd]):0);
                        _wd = wd+1;
                        ntmp += ((_wd<=_mw)?(rnt-tmp[hd][_wd]):0);
                        // comp up-down
                        _hd = hd-1;
                        // Raw row above (hd-1): the same three columns as for the row below.
                        if (_hd>=0) {
                            _wd = wd-1;
                            ntmp += (_wd>=0?(rnt-tmp[_hd][_wd]):0);
                            ntmp += (rnt-tmp[_hd][wd]); 
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // compute the values
                        rnt = ntmp*bscale+bzero;
                        // compute max, min
                        _max = _max<rnt?rnt:_max;
                        _min = _min>rnt?rnt:_min;
                        // Scaling comes after the filter, so max and min describe filtered
                        // physical values, which adjustImageDataArr stretches onto 0..255.
                        darr[i][j] = rnt;
                    }
                }
                break;
            }
            // Same sampling and neighbour filter for 16-bit samples.
            case BasicHDU.BITPIX_SHORT : {
                short[][] tmp = (short[][])m_hdu.getData().getData();
                int _mh = m_hduHeight-1, _mw = m_hduWidth-1;
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int hd = (int)(0.5+i*yratio), wd = (int)(0.5+j*xratio);
                        hd = hd>_mh?_mh:hd;
                        wd = wd>_mw?_mw:wd;
                        rnt = tmp[hd][wd];                      
                        double ntmp = rnt;
                        // comp down-right
                        int _hd = hd+1, _wd = wd-1;
                        if (_hd<=_mh) {
                            ntmp += (_wd>=0)?(rnt-tmp[_hd][_wd]):0;
                            ntmp += (rnt-tmp[_hd][wd]);                     
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // comp left-right
                        _wd = wd-1;
                        ntmp += ((_wd>=0)?(rnt-tmp[hd][_wd]):0);
                        _wd = wd+1;
                        ntmp += ((_wd<=_mw)?(rnt-tmp[hd][_wd]):0);
                        // comp up-down
                        _hd = hd-1;
                        if (_hd>=0) {
                            _wd = wd-1;
                            ntmp += (_wd>=0?(rnt-tmp[_hd][_wd]):0);
                            ntmp += (rnt-tmp[_hd][wd]); 
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // compute the values
                        rnt = ntmp*bscale+bzero;
                        // compute max, min
                        _max = _max<rnt?rnt:_max;
                        _min = _min>rnt?rnt:_min;
                        darr[i][j] = rnt;
                    }
                }
                break;
            }
            // Same sampling and neighbour filter for 32-bit integer samples.
            case BasicHDU.BITPIX_INT : {
                int[][] tmp = (int[][])m_hdu.getData().getData();
                int _mh = m_hduHeight-1, _mw = m_hduWidth-1;
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int hd = (int)(0.5+i*yratio), wd = (int)(0.5+j*xratio);
                        hd = hd>_mh?_mh:hd;
                        wd = wd>_mw?_mw:wd;
                        rnt = tmp[hd][wd];                      
                        double ntmp = rnt;
                        // comp down-right
                        int _hd = hd+1, _wd = wd-1;
                        if (_hd<=_mh) {
                            ntmp += (_wd>=0)?(rnt-tmp[_hd][_wd]):0;
                            ntmp += (rnt-tmp[_hd][wd]);                     
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // comp left-right
                        _wd = wd-1;
                        ntmp += ((_wd>=0)?(rnt-tmp[hd][_wd]):0);
                        _wd = wd+1;
                        ntmp += ((_wd<=_mw)?(rnt-tmp[hd][_wd]):0);
                        // comp up-down
                        _hd = hd-1;
                        if (_hd>=0) {
                            _wd = wd-1;
                            ntmp += (_wd>=0?(rnt-tmp[_hd][_wd]):0);
                            ntmp += (rnt-tmp[_hd][wd]); 
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // compute the values
                        rnt = ntmp*bscale+bzero;
                        // compute max, min
                        _max = _max<rnt?rnt:_max;
                        _min = _min>rnt?rnt:_min;
                        darr[i][j] = rnt;
                    }
                }
                break;
            }
            // Same sampling and neighbour filter for float samples.
            case BasicHDU.BITPIX_FLOAT : {
                float[][] tmp = (float[][])m_hdu.getData().getData();
                int _mh = m_hduHeight-1, _mw = m_hduWidth-1;
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int hd = (int)(0.5+i*yratio), wd = (int)(0.5+j*xratio);
                        hd = hd>_mh?_mh:hd;
                        wd = wd>_mw?_mw:wd;
                        rnt = tmp[hd][wd];                      
                        double ntmp = rnt;
                        // comp down-right
                        int _hd = hd+1, _wd = wd-1;
                        if (_hd<=_mh) {
                            ntmp += (_wd>=0)?(rnt-tmp[_hd][_wd]):0;
                            ntmp += (rnt-tmp[_hd][wd]);                     
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // comp left-right
                        _wd = wd-1;
                        ntmp += ((_wd>=0)?(rnt-tmp[hd][_wd]):0);
                        _wd = wd+1;
                        ntmp += ((_wd<=_mw)?(rnt-tmp[hd][_wd]):0);
                        // comp up-down
                        _hd = hd-1;
                        if (_hd>=0) {
                            _wd = wd-1;
                            ntmp += (_wd>=0?(rnt-tmp[_hd][_wd]):0);
                            ntmp += (rnt-tmp[_hd][wd]); 
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // compute the values
                        rnt = ntmp*bscale+bzero;
                        // compute max, min
                        _max = _max<rnt?rnt:_max;
                        _min = _min>rnt?rnt:_min;
                        darr[i][j] = rnt;
                    }
                }
                break;
            }
            // Same sampling and neighbour filter for double samples.
            case BasicHDU.BITPIX_DOUBLE: {
                double[][] tmp = (double[][])m_hdu.getData().getData();
                int _mh = m_hduHeight-1, _mw = m_hduWidth-1;
                for (int i=0; i<height; i++) {
                    for (int j=0; j<width; j++) {
                        int hd = (int)(0.5+i*yratio), wd = (int)(0.5+j*xratio);
                        hd = hd>_mh?_mh:hd;
                        wd = wd>_mw?_mw:wd;
                        rnt = tmp[hd][wd];                      
                        double ntmp = rnt;
                        // comp down-right
                        int _hd = hd+1, _wd = wd-1;
                        if (_hd<=_mh) {
                            ntmp += (_wd>=0)?(rnt-tmp[_hd][_wd]):0;
                            ntmp += (rnt-tmp[_hd][wd]);                     
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // comp left-right
                        _wd = wd-1;
                        ntmp += ((_wd>=0)?(rnt-tmp[hd][_wd]):0);
                        _wd = wd+1;
                        ntmp += ((_wd<=_mw)?(rnt-tmp[hd][_wd]):0);
                        // comp up-down
                        _hd = hd-1;
                        if (_hd>=0) {
                            _wd = wd-1;
                            ntmp += (_wd>=0?(rnt-tmp[_hd][_wd]):0);
                            ntmp += (rnt-tmp[_hd][wd]); 
                            _wd = wd+1;
                            ntmp += ((_wd<=_mw)?(rnt-tmp[_hd][_wd]):0);
                        }
                        // compute the values
                        rnt = ntmp*bscale+bzero;
                        // compute max, min
                        _max = _max<rnt?rnt:_max;
                        _min = _min>rnt?rnt:_min;
                        darr[i][j] = rnt;
                    }
                }
                break;
            }
            default: {
                // An unsupported BITPIX gives null, and getScaleImage returns null too.
                return null;
            }
            }
            // The result keeps the requested size, so the final image is exactly width x height.
            return new DataArr(darr, width, height, _max, _min);
        } catch (FitsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // A raw array of another shape, or an indexing failure, ends here and gives null.
            e.printStackTrace();
        }
        return null;
    }
    
    // image array, lbound represent low boundary, hbound represent high boundary.
    private ByteArr adjustImageDataArr(DataArr dataArr, int lbound, int hbound) {
        // A failed read yields no bytes, and getScaleImage returns null.
        if (null==dataArr) {
            return null;
        }
        final int w = dataArr.width;
        final int h = dataArr.height;
        int len = w*h;
        // Three bytes per pixel, R, G, B, row-major.
        byte[] data = new byte[len*3];
        double max = dataArr.max;
        double min = dataArr.min;
        // s maps min..max onto 0..hbound, so with hbound 255 a value halfway between them gives tv
        // 127.5. When max equals min, s is infinite and each tv becomes NaN. The byte cast turns
        // NaN into 0, and the inversion then makes every byte 0xFF.
        double s = hbound/(max-min);
        
        // Contrast curve breakpoints in tv units: values below nl are compressed, values from nl
        // to nh are stretched by hr from 80, and values above nh are stretched by hr from 180.
        int nl = 100;
        int nh = 150;
        double hr = 3;
        // fr = (255-150)/(255-50) = 105/205, about 0.51, so tv below 100 maps to about 0..51.
        double fr = (255-hr*(nh-nl))/(255-(nh-nl));
        
        // adjust data
        int index = 0;
        // Rows are walked from last to first and data row i is written to image row h-1-i, so raw
        // row 0 ends up at the bottom of the picture.
        for (int i=h-1; i>=0; i--) {
            for (int j=0; j<w; j++) {
                double tv = s*(dataArr.data[i][j]-min);
                // Worked values: tv 50 gives about 25.6, tv 120 gives 3*20+80 = 140, tv 160 gives
                // 3*10+180 = 210, and any tv above 175 exceeds 255 and is clamped below.
                if (tv<nl) {
                    tv = fr*tv;
                } else if (tv>nh) {
                    tv = hr*(tv-nh)+180;
                } else {
                    tv = hr*(tv-nl)+80;
                }
                // Destination pixel index in the flipped row, multiplied by 3 for the RGB bytes.
                index = (h-i-1)*w+j;
                index *= 3;
                // Values above 255 are clamped before the byte cast. The value is then inverted,
                // so high values turn dark, and copied to all three channels to give grey in RGB.
                data[index] = (byte)Math.min(tv, 255);
                data[index] = (byte)~data[index];
                data[index+1] = data[index+2] = data[index];                
            }
        }  
        // Image output keeps the sampled size.
        return new ByteArr(data, w, h);
    }
    
    /**
     * Carries data from the readers to the adjust methods. data is indexed [row][column] with
     * height rows of width values, and max and min are the extremes of the stored values, used for
     * scaling.
     */
    class DataArr {
        public double[][] data;
        public int width;
        public int height;
        public double max;
        public double min;
        
        public DataArr(double[][] data, int width, int height, double max, double min) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.max = max;
            this.min = min;
        }
    }

    /**
     * Interleaved RGB bytes, width*height*3 long, top row first, in the layout the raster in
     * getScaleImage expects.
     */
    class ByteArr {
        public byte[] data;
        public int width;
        public int height;
        
        public ByteArr(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }
    
    // spectra image array, plotted as colored curves on a width x height canvas
    private ByteArr adjustSpectraDataArr(DataArr dataArr, int width, int height) {
        // verify 
        if (null==dataArr) {
             // A failed read yields no canvas, and getScaleImage returns null.
             return null;
        }
        // parameters
        double max = dataArr.max;
        double min = dataArr.min;
        double d;
        int index;
        // data
        byte[] data = new byte[width*height*3];
        
        // adjust data
        d = Math.log1p(max-min);
        // Each value v goes to row round((height-1)*log1p(v-min)/log1p(max-min)), counted from the
        // bottom, so min sits on the bottom row and max on the top. For min 0, max 99 and height
        // 64, v 9 gives ln 10 / ln 100 = 0.5; 31.5 rounds to 32, giving row 63-32 = 31.
        int _mh = height-1;
        for (int i=0; i<dataArr.height; i++) {
            for (int j=0; j<dataArr.width; j++) {
                // If max equals min, d is 0 and iv becomes NaN, which the int cast turns into 0,
                // so every point lands on the bottom row.
                double iv = Math.log1p(dataArr.data[i][j]-min);
                iv /= d;
                iv = iv*_mh;
                int hd = (int)(0.5+iv);
                hd = _mh-hd;
                // Color is chosen by data row and wraps around the table.
                int index2 = i%scolors.length;
                // j runs over the data width: the requested width for a row spectrum, the requested
                // height for a column spectrum.
                index = hd*width+j;
                index *= 3;  
                data[index] = scolors[index2][0];
                data[index+1] = scolors[index2][1];
                data[index+2] = scolors[index2][2];
                // Each point is drawn as a plus shape: the centre plus its left, right, upper and
                // lower neighbours, each only when inside the canvas. Later points overwrite
                // earlier ones where the shapes overlap.
                if (j>0) {
                    index = hd*width+j-1;
                    index *= 3;
                    data[index] = scolors[index2][0];
                    data[index+1] = scolors[index2][1];
                    data[index+2] = scolors[index2][2]; 
                }
                if (j<width-1) {
                    index = hd*width+j+1;
                    index *= 3;
                    data[index] = scolors[index2][0];
                    data[index+1] = scolors[index2][1];
                    data[index+2] = scolors[index2][2]; 
                }
                // The upper arm is skipped on the top row.
                if (hd>0) {
                    index = (hd-1)*width+j;
                    index *= 3;
                    data[index] = scolors[index2][0];
                    data[index+1] = scolors[index2][1];
                    data[index+2] = scolors[index2][2];
                }
                // The lower arm is skipped on the bottom row.
                if (hd<_mh) {
                    index = (hd+1)*width+j;
                    index *= 3;
                    data[index] = scolors[index2][0];
                    data[index+1] = scolors[index2][1];
                    data[index+2] = scolors[index2][2];
                }
            }
        } 
        // Pixels never drawn stay 0, so the background is black.
        return new ByteArr(data, width, height);
    }
}

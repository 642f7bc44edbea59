/*
 * Holds one stroked path as SVG path text plus a bounding box. The path is filled point by point
 * through pathMoveTo and pathLineTo, or by readFile, which parses the width, height and path data
 * out of an SVG file. getDocument wraps the path text in an SVG document, while getBitmap and
 * getPath parse the same text back into an Android Path. The bounds supply getWidth, getHeight and
 * the bitmap size, and use -1 to mean unset. State builds up across calls, so points added after
 * readFile extend the loaded path.
 */
package com.garrobex.mobilegrid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SVGStructure {
	/**
	 * Comma-terminated segments such as "M 10 20,L 110 5,"; the final comma leaves no empty piece
	 * when split, because String.split drops trailing empty strings.
	 */
	private StringBuffer m_strSVGPath = new StringBuffer(0);
	/**
	 * All four bounds start at -1, meaning unset, until the first point arrives; for example
	 * moveTo(10,20) then lineTo(110,5) leaves top 5, bottom 20, left 10 and right 110.
	 */
	private int m_iBottom = -1;
	private int m_iTop = -1;
	private int m_iLeft = -1;
	private int m_iRight = -1;
	/**
	 * Written only into the SVG group style; getBitmap draws with its own width of 12.
	 */
	private int m_iStrokeWidth = 1;
	
	public void pathMoveTo(int x, int y) {
		m_strSVGPath.append(String.format("M %d %d,", x, y));

		// The -1 check lets the first point set each bound; after that, top and left keep the
		// minimum and bottom and right keep the maximum.
		if ((m_iTop == -1)||(m_iTop > y)) m_iTop = y;
	    if ((m_iBottom == -1)||(m_iBottom < y)) m_iBottom = y;
	      
	    if ((m_iLeft == -1)||(m_iLeft > x)) m_iLeft = x;
	    if ((m_iRight == -1)||(m_iRight < x)) m_iRight = x;
	}

	public void pathLineTo(int x, int y) {
		m_strSVGPath.append(String.format("L %d %d,", x, y));
	      
		// Same bounds update as pathMoveTo, so line ends widen the box just as move targets do.
		if ((m_iTop == -1)||(m_iTop > y)) m_iTop = y;
	    if ((m_iBottom == -1)||(m_iBottom < y)) m_iBottom = y;
	      
	    if ((m_iLeft == -1)||(m_iLeft > x)) m_iLeft = x;
	    if ((m_iRight == -1)||(m_iRight < x)) m_iRight = x;
	}

	/**
	 * Builds the SVG from the bounding box. Width and height reach from the origin to the far
	 * bound, so points from x=10 to x=110 give width="110px".
	 */
	public String getDocument() {
		String strDocument;
		int iWidth = m_iRight;
	    int iHeight = m_iBottom;
	      
		strDocument = String.format("<svg xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://www.w3.org/2000/svg\" width=\"%dpx\" height=\"%dpx\" viewBox=\"0 0 %d %d\">\n", iWidth, iHeight, iWidth, iHeight);
		strDocument += String.format("<g style=\"stroke-linejoin: round; stroke-width: %d; stroke: black; fill: none;\">\n", m_iStrokeWidth);
		// The stored path text goes into the d attribute unchanged, trailing comma included;
		// getPathString reads this same layout back.
		strDocument += "<path d=\""+m_strSVGPath.toString()+"\"/>\n";
		strDocument += "</g>\n";
		strDocument += "</svg>";
		
		return strDocument;
	}

	public void readFile(String strFilePath) {
		File svgFile = null;
		FileInputStream fileInputStream = null;
		svgFile = new File(strFilePath);
		try {
			fileInputStream = new FileInputStream(svgFile);
			int iFileSize = (int)svgFile.length();
			byte[] xmlBuffer = new byte[iFileSize];
			// If the file is missing or unreadable, the stack trace is printed and the previous
			// path and bounds stay as they were.
			fileInputStream.read(xmlBuffer, 0, iFileSize);
			fileInputStream.close();
			fileInputStream = null;
			generateSVGStructure(xmlBuffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	private void generateSVGStructure(byte[] xmlBuffer) {
		String strDocument = null;

		strDocument = new String(xmlBuffer);		
		fillHeaderInfo(strDocument);

		// Clearing first makes a loaded file replace the current path rather than append to it.
		m_strSVGPath.setLength(0);
		m_strSVGPath.append(getPathString(strDocument));
    }

	public Bitmap getBitmap() {
	    String strPaths = m_strSVGPath.toString();
	    // The bitmap spans from the origin to the far bounds, so points are drawn at their own
	    // coordinates. createBitmap needs both sizes above zero, so at least one point or a loaded
	    // file must come first.
	    Bitmap bitmap = Bitmap.createBitmap(m_iRight, m_iBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setFilterBitmap(true);
        paint.setFlags(paint.getFlags() | Paint.FILTER_BITMAP_FLAG);
        
        Path path = new Path();
	    // Each piece splits on spaces into a command and two integers, for example "L 110 5" gives
	    // ["L","110","5"].
	    String[] parts = strPaths.split(",");
	    if(parts != null) {
	      for(int i = 0; i < parts.length; i++) {
	        // parts[i] contains: L 10 20 or M 10 20
	        String[] pathsTuple = parts[i].split(" ");
	        int x = Integer.parseInt(pathsTuple[1]);
	        int y = Integer.parseInt(pathsTuple[2]);
	        
	        if(pathsTuple[0].equalsIgnoreCase("M")) {
	          path.moveTo(x, y);
	        }
	        
	        if(pathsTuple[0].equalsIgnoreCase("L")) {
	          path.lineTo(x, y);
	        }
	      }
	      
	      canvas.drawPath(path, paint);
	    }
	    
	    return bitmap;
	}

	public Path getPath() {
	    String strPaths = m_strSVGPath.toString();
	    
	    // Unlike getBitmap, this only rebuilds the Path and leaves the drawing to the caller.
	    MobileGrid.gLogger.putt("svg path: %s\n", strPaths);
	    
        Path path = new Path();
	    String[] parts = strPaths.split(",");
	    if(parts != null) {
	      for(int i = 0; i < parts.length; i++) {
	        // parts[i] contains: L 10 20 or M 10 20
	        String[] pathsTuple = parts[i].split(" ");
	        int x = Integer.parseInt(pathsTuple[1]);
	        int y = Integer.parseInt(pathsTuple[2]);
	        
	        if(pathsTuple[0].equalsIgnoreCase("M")) {
	          path.moveTo(x, y);
	        }
	        
	        if(pathsTuple[0].equalsIgnoreCase("L")) {
	          path.lineTo(x, y);
	        }
	      }
	    }
	    
	    return path;
	}
	
	private void fillHeaderInfo(String strDocument) {
	    int iSVGTag = strDocument.indexOf("<svg");
	    int iEndSVGTag = strDocument.indexOf(">", iSVGTag);
	    // Only the opening svg tag is searched, so width and height are read from its attributes
	    // alone.
	    String strSVGTag = strDocument.substring(iSVGTag, iEndSVGTag);
	    int iWidthTag = strSVGTag.indexOf("width");
	    int iWidthEnd = strSVGTag.indexOf("px", iWidthTag);
	    // The offset 7 skips the text width=" and the value runs up to "px", so width="110px"
	    // gives 110; height uses 8 for height=" in the same way.
	    int iWidth = Integer.parseInt(strSVGTag.substring(iWidthTag + 7, iWidthEnd));
	    
	    int iHeightTag = strSVGTag.indexOf("height");
	    int iHeightEnd = strSVGTag.indexOf("px", iHeightTag);
	    int iHeight = Integer.parseInt(strSVGTag.substring(iHeightTag + 8, iHeightEnd));
	    // Left and top are reset to 0 so that getWidth and getHeight equal the declared document
	    // size.
	    m_iLeft = 0;
	    m_iRight = iWidth;
	    m_iTop = 0;
	    m_iBottom = iHeight;
	}

	private String getPathString(String strDocument) {
	    int iPathTag = strDocument.indexOf("<path");
	    int iEndPathTag = strDocument.indexOf("/>", iPathTag);
	    // The offset 9 skips the text <path d=" and the match stops before "/>"; trimming and
	    // removing quotes drops the closing quote, leaving text in the same form that pathMoveTo
	    // and pathLineTo build.
	    String strPathTag = strDocument.substring(iPathTag + 9, iEndPathTag);
	    return strPathTag.trim().replace("\"", "");
	}
	
	public int getWidth() {
		return m_iRight;
	}
	
	public int getHeight() {
		return m_iBottom;
	}
}

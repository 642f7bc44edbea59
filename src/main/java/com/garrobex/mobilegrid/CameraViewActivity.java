/*
 * Lets a caller capture a photo through the device's camera app and get back the file name and the
 * grid cell it belongs to. onCreate reads the target file, size limit and row/column from the
 * launching intent, then starts the capture with a FileProvider URI so the camera app writes
 * straight into that file. onActivityResult works out the photo's rotation from EXIF data, falling
 * back to the MediaStore. With a size given it shrinks and rotates the saved file in place;
 * without one it stores the returned bitmap as a new MediaStore image. The activity finishes
 * whenever the camera returns.
 */
package com.garrobex.mobilegrid;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraViewActivity extends MainBroadcastActivity {

	/**
	 * File name inside m_strPath that the camera writes to; it is also returned to the caller as
	 * the "image" extra.
	 */
	private String 	m_strName = "";
	/**
	 * Width and height (next field) bound the resized photo; resizing happens only when both are
	 * above zero, and both default to 0 when the extras are absent.
	 */
	private int 		m_iWidth = 0;
	private int 		m_iHeight = 0;
	/**
	 * Grid row and column are echoed back unchanged in the result so the caller knows which cell
	 * the photo belongs to.
	 */
	private int 		m_iRow = 0;
	private int 		m_iCol = 0;
	private String  m_strPath = "";
	/**
	 * Content URI of the target file, built in onCreate and handed to the camera app as
	 * EXTRA_OUTPUT.
	 */
	Uri uriFile;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Intent intent = getIntent();
    	m_strName = intent.getStringExtra("com.garrobex.mobilegrid.filename");

    	m_strPath = intent.getStringExtra("image_path");
    	m_iWidth = intent.getIntExtra("width", 0);
    	m_iHeight = intent.getIntExtra("height", 0);
    	m_iRow = intent.getIntExtra("row", 0);
    	m_iCol = intent.getIntExtra("col", 0);
    	
    	MobileGrid.gLogger.putt("CameraViewActivity.oncreate\n");
    	getWindow().setFormat(PixelFormat.TRANSLUCENT);
    	getWindow().setFlags(
    	          WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	          WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera_surface);
        
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {	// Ensure that there's a camera activity to handle the intent
	    	// A missing "image_path" extra falls back to the app's default picture folder, so the
	    	// file path is never built from null.
	    	if( m_strPath == null )
	    		m_strPath = MobileGridApp.MEDIA_PIC_TAKEN_PATH;

    		// The camera app runs in another process, so it gets a content URI granted through
    		// this FileProvider authority rather than a raw file path.
    		uriFile = FileProvider.getUriForFile(CameraViewActivity.this, "com.garrobex.mobilegrid.fileprovider", new File(m_strPath, m_strName));
	    	   
    		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
    		takePictureIntent.putExtra("mime_type", "image/jpeg");
    		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    		MobileGrid.gLogger.putt("try to launch default camera activity\n");
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(takePictureIntent, 1);
        }    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	Intent intent = new Intent();
    	MobileGrid.gLogger.putt("got result from default camera activity: %d\n", resultCode);
    	// Cancelled is set first, so any path that does not reach the OK branch reports
    	// cancellation, whether the request code is not 1 or the user backed out of the camera.
    	setResult(RESULT_CANCELED, intent);

    	if (requestCode == 1) {
    		if (resultCode == RESULT_OK) {
    			MobileGrid.gLogger.putt("result is OK\n");

    			intent.putExtra("image", m_strName);
    			intent.putExtra("row", m_iRow);
    			intent.putExtra("col", m_iCol);
    			setResult(RESULT_OK, intent);

    			// EXIF orientation is read first; a result of 0 (the read failed or the tag holds
    			// 0) falls back to the MediaStore row, which yields -1 when no row can be found or
    			// made.
    			int orient = getRotationForImage(m_strPath + "/" + m_strName);
    			if( orient == 0 )
    				orient = this.getOrientationFromMediaStore(m_strPath + "/" + m_strName);
    			MobileGrid.gLogger.putt("orient: %d\n", orient);

    			if( (m_iWidth > 0) && (m_iHeight > 0) )
    				resizeImage(m_strPath + "/" + m_strName, m_iWidth, m_iHeight, orient);
    			else {
    				// Without a size the photo file is left as the camera wrote it. Only the
    				// bitmap in the "data" extra, if the camera app supplied one, is rotated and
    				// stored as a PNG MediaStore entry.
    				if(data != null && data.getExtras() != null && data.getExtras().get("data") != null) {	//if no size was set for image, store the returned bitmap in the media store
    					Bitmap finalbmp = (Bitmap) data.getExtras().get("data");

    					finalbmp = applyOrientation(finalbmp, orient);

    					ContentValues values = new ContentValues();
    					values.put(MediaStore.Images.Media.TITLE, "title");
    					values.put(MediaStore.Images.Media.BUCKET_ID, "test");
    					values.put(MediaStore.Images.Media.DESCRIPTION,
    							"test Image taken");
    					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

    					Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    					OutputStream outstream;
    					try {
    						outstream = getContentResolver().openOutputStream(uri);
    						finalbmp.compress(Bitmap.CompressFormat.PNG, 70, outstream);
    						outstream.close();
    					} catch (IOException e) {
    					}
    				}
    			}
    		}
    	}
    	// Runs for every outcome, so the caller always gets control back.
    	finish();
    }

	@Override
	public void onDestroy() {
		MobileGrid.gLogger.putt("CameraViewActivity.onDestroy\n");
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		MobileGrid.gLogger.putt("CameraViewActivity.onBackPressed\n");
		super.onBackPressed();
	}
	
	/**
	 * Only the three EXIF rotation constants turn into 90, 180 or 270 degrees; any other value,
	 * such as ORIENTATION_NORMAL or -1, returns the same bitmap. A 90 or 270 rotation yields a
	 * copy with width and height swapped.
	 */
	private Bitmap applyOrientation(Bitmap bitmap, int orientation) {
		int rotate = 0;
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			    rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
			    rotate = 180;
			    break;
			case ExifInterface.ORIENTATION_ROTATE_270:
			    rotate = 270;
			    break;
		}
		if(rotate != 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Setting rotation
			Matrix mtx = new Matrix();
			mtx.postRotate(rotate);
			// Rotating Bitmap
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx,
			        true);
		}
		return bitmap;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the path. If there is none but the file
	 * exists, a new row is inserted for it; with neither, the result is null.
	 */
	private Uri getImageContentUri(String strPath) {
		final String[] IMAGE_PROJECTION = {MediaStore.Images.Media._ID};

		Uri uri = null;
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_PROJECTION,
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{strPath}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		} else if (new File(strPath).exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, strPath);
			uri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else
			uri = null;

		return uri;
	}
	/**
	 * Returns -1 when no MediaStore row can be found or created, or when the orientation query
	 * yields no row.
	 */
	private int getOrientationFromMediaStore(String strPath) {
		Uri imageUri = getImageContentUri(strPath);
		if( imageUri == null )
			return -1;
		String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
		int orientation = -1;
		Cursor cur = getContentResolver().query(imageUri, orientationColumn, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
			cur.close();
		}
		return orientation;
	}
	/**
	 * A missing tag yields ORIENTATION_NORMAL; an unreadable file yields 0, which the caller
	 * treats as "ask the MediaStore".
	 */
	private int getRotationForImage(String strPath) {
		int rotation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(strPath);
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		    		 																	 ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotation;
	}
    
    /**
     * Decodes only the header first to learn the stored size, then decodes again at a reduced
     * sample size and overwrites the original file with a rotated JPEG at quality 70.
     */
    private void resizeImage(String path, int reqWidth, int reqHeight, int rotation)
    {
    	MobileGrid.gLogger.putt("resizeImage\n");
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
    	float h = (float)options.outHeight/reqHeight;
    	float w = (float)options.outWidth/reqWidth;
        int height = (int)Math.ceil(h);
        int width = (int)Math.ceil(w);
        // The larger of the two ceiling ratios becomes the sample size. For example, a 4000x3000
        // photo with a 1000x1000 limit gives ratios 4.0 and 3.0, so inSampleSize is 4. If both
        // ratios round up to at most 1, the image is decoded at full size.
        if (height > 1 || width > 1) {
            if (height > width) {
                options.inSampleSize = height;
            } else {
                options.inSampleSize = width;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap resized = BitmapFactory.decodeFile(path, options);

        // Rotate bitmap
        resized = applyOrientation(resized, rotation);
		MobileGrid.gLogger.putt("image rotated\n");

        try {
        	// Writes to the same path it decoded from, replacing the camera's file.
        	resized.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(path));
        	MobileGrid.gLogger.putt("image compressed\n");
		} catch (FileNotFoundException e) {
        	MobileGrid.gLogger.putt("unable to compress image: %s\n", e.toString());
			e.printStackTrace();
		}
    }
}

/*
 * Records the strokes drawn on a custom view twice: as a Path that the view paints, and as moves
 * and lines in an SVGStructure that save writes out. Clear replaces the structure and resets the
 * path, so both copies start over together. Save refuses a structure whose width or height is not
 * positive, writes the file under the fixed folder, and returns the file name with the row and
 * column the screen was launched for.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature capture (REQUEST 24): the strokes drawn are kept as an SVGStructure and saved into the
 * taken-pictures folder as "com.garrobex.mobilegrid.filename", as the SVG document when "format"
 * is svg, else as its bitmap (png or jpg). Returns "image" (the file name), "row" and "col".
 */
public class SignatureViewActivity extends MainBroadcastActivity {
	/**
	 * Replaced rather than emptied on clear; the pad reads this field on each touch, so it writes
	 * into the current structure.
	 */
	private SVGStructure m_svg = new SVGStructure();
	private SignaturePad m_pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_view);
		setResult(Activity.RESULT_CANCELED);

		((TextView) findViewById(R.id.textConfirmation)).setText(getIntent().getStringExtra("confirmation"));
		m_pad = new SignaturePad(this);
		((FrameLayout) findViewById(R.id.layoutPad)).addView(m_pad);

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.buttonClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_svg = new SVGStructure();
				m_pad.clear();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void save() {
		// A width or height that is not positive stops the save with a toast, and no file is
		// written.
		if (m_svg.getWidth() <= 0 || m_svg.getHeight() <= 0) {
			Toast.makeText(this, "Please sign first", Toast.LENGTH_SHORT).show();
			return;
		}
		String strName = getIntent().getStringExtra("com.garrobex.mobilegrid.filename");
		String strFormat = getIntent().getStringExtra("format");
		File dir = new File(MobileGridApp.MEDIA_PIC_TAKEN_PATH);
		// The result of mkdirs is not checked; if the folder cannot be made, the open below throws
		// and the error toast is shown.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, strName));
			// Any format other than svg or png, including none, is saved as JPEG at quality 90.
			if ("svg".equalsIgnoreCase(strFormat))
				out.write(m_svg.getDocument().getBytes());
			else
				m_svg.getBitmap().compress("png".equalsIgnoreCase(strFormat) ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Signature not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
			// On failure the activity stays open so the user can try again.
			return;
		}
		Intent result = new Intent();
		result.putExtra("image", strName);
		// row and col are passed back unchanged, or -1 when the launch had none.
		result.putExtra("row", getIntent().getIntExtra("row", -1));
		result.putExtra("col", getIntent().getIntExtra("col", -1));
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/** The pad the user signs on: each stroke goes into the SVG structure and is drawn. */
	private class SignaturePad extends View {
		private final Path m_path = new Path();
		private final Paint m_paint = new Paint();

		SignaturePad(Context context) {
			super(context);
			m_paint.setColor(Color.BLUE);
			m_paint.setAntiAlias(true);
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(6);
		}

		void clear() {
			m_path.reset();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Coordinates are truncated to whole pixels before both copies record them.
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts a new subpath in both copies, so separate strokes are not
				// joined.
				m_svg.pathMoveTo(x, y);
				m_path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			// Lifting the finger also adds a line, so the last point of each stroke is kept.
			case MotionEvent.ACTION_UP:
				m_svg.pathLineTo(x, y);
				m_path.lineTo(x, y);
				break;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(m_path, m_paint);
		}
	}
}

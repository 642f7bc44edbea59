/*
 * Draws a scrollable, zoomable table as a custom Android view, with every cell's text, color, font
 * style and image supplied by a GridCallback. The recalculate methods measure that callback data
 * into per-row heights and per-column widths, and flags for hidden and merged rows sit alongside
 * them; the offset helpers and drawGrid turn those sizes into pixel positions. Gestures update the
 * scroll offsets mX and mY, or start the Scroller for flings, and onDraw reads the Scroller before
 * painting. A single tap opens an EditText dialog that writes the new text back through the
 * callback and remeasures the grid. The callback and the public iMgr field must be set before
 * measuring or editing, and row 0 and column 0 act as headers.
 */
package com.garrobex.mobilegrid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * GestureDetector delivers touch gestures to the listener methods below, and ZoomButtonsController
 * calls onZoom and onVisibilityChanged.
 */
public class Scroll extends View implements GestureDetector.OnGestureListener,
	ZoomButtonsController.OnZoomListener{

	/**
	 * Total grid size in pixels, computed by getGridWidth and getGridHeight. These fields are
	 * static, so every Scroll instance reads and writes the same two values.
	 */
	private static int mGridWidth = 0;
	private static int mGridHeight = 0;
	/**
	 * Scroll offsets in grid pixels. onScroll clamps them to the range from (view size minus grid
	 * size) up to 0, so they are zero or negative, and drawGrid receives them negated.
	 */
	private float mX;
	private float mY;
	
	/**
	 * Height of each row, indexed by row number, with one entry per row counted in mRowNumber.
	 */
	private ArrayList<Integer> mRowsHeights = new ArrayList<Integer>();
	/**
	 * Width and hidden flag of each column, both of length mColNumber; initGrid reallocates them.
	 */
	private int[] mColumnsWidth = null;
	private boolean[] mColumnsHidden = null;
	/**
	 * Only true entries are stored, and SparseBooleanArray.get returns false for an absent key, so
	 * unflagged rows need no entry.
	 */
	private SparseBooleanArray mRowsHidden = new SparseBooleanArray ();
	private SparseBooleanArray mRowsMerged = new SparseBooleanArray ();

	private int mRowNumber = 0;
	private int mColNumber = 0;
	
	/**
	 * -1 means no selection. onDown clears the selected row, and a long press sets the selection.
	 */
	private int mSelectedRow = -1;
	private int mSelectedCol = -1;
	/**
	 * The focused cell gets a blue outline in drawGrid; initGrid points it at the last row, column
	 * 1.
	 */
	private int mFocusedRow = -1;
	private int mFocusedCol = -1;
	
	private int mTextSize = 17;
	
	private Paint mGridPaint = null;
	private Paint m_BorderPaint = null;
	private Paint m_FocusPaint = null;
	private Paint m_SelectedRowPaint = null;
	private Paint m_MergedRowPaint = null;


	private TextPaint mTextPaint = null;
	private Paint.FontMetrics mTextFm = null;

	public InputMethodManager iMgr = null;

	AlertDialog mPopupWindow = null;
	private EditText mEdit = null;

	
	private boolean m_bAllowEditing = true;
	/**
	 * Height of one text line from the font metrics. New rows start at this height, and empty
	 * cells are measured with it.
	 */
	private int m_iRowHeight = 17;
	/**
	 * Widest cell measured in any merged row, plus 5. It widens the last column and the grid so
	 * merged text fits to the right of column 0.
	 */
	private int m_iMaxMergedRowWidth = 0;
	
	Context cntx;
	private GridCallback mGridCallback;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	Display m_Display = null;
	Rect m_DisplayRect = null;

	private ZoomButtonsController mZoomController;
	/**
	 * Zoom factor, kept between MIN_ZOOM and MAX_ZOOM by onZoom.
	 */
	private float mScale;
	private NumberFormat mZoomFormat;
	private TextView mZoomLabel;
	/**
	 * Holds the scaled scroll translation set in onDraw. The scrollbar offset methods map SRC
	 * through it into mDst to read that translation back.
	 */
	private Matrix mMatrix;
	private float[] mDst;
	private GradientDrawable mHeaderGrad;


	//Screen parameters
	private static final int DEFAULT_COL_WIDTH = 100;
	private static final int DEFAULT_TEXT_SIZE = 17;


	private static final int DEFAULT_PAD = 2;
	private static final int DEFAULT_TITLE_HEIGHT = 25;
	/**
	 * Static and changeable through setTitleHeight; drawGrid subtracts it from the display height.
	 */
	private static int mTitleHeight = 25;
	private static final int DEFAULT_GRID_WEIGHT = 1; //px
	/**
	 * The origin point; mapping it through mMatrix yields just the translation.
	 */
	private static float SRC [] = { 0.0f, 0.0f };
	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 3.0f;

	private static final String TAG = "Scroll";

	public void setGridCallback(GridCallback callback){
		this.mGridCallback = callback;
	}

	/**
	 * The order matters: paints come first because initGrid uses m_iRowHeight, mScroller must
	 * exist because initGrid calls startScroll, and mGridCallback must be set because
	 * recalculateGrid calls getRow on it.
	 */
	public Scroll(Context context, AttributeSet attrs, int rowNumber, int colNumber, GridCallback callback) {
		super(context, attrs);
		this.cntx = context;
		this.mGridCallback = callback;
		//Set the pointer to the screen, to find our screen size manually
		m_Display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScroller = new Scroller(context);
		
		initPaintComponents();
		
		initGrid(rowNumber, colNumber);

		mGridWidth = getGridWidth();
		mGridHeight = getGridHeight();

		mGestureDetector = new GestureDetector(context, this);
		mScale = 1f;

		mZoomController = new ZoomButtonsController(this);
		mZoomController.setAutoDismissed(true);
		mZoomController.setOnZoomListener(this);
		mZoomController.setZoomSpeed(25);
		// At the starting scale of 1, zoom-in is enabled and zoom-out is disabled.
		mZoomController.setZoomInEnabled(mScale < MAX_ZOOM);
		mZoomController.setZoomOutEnabled(mScale > MIN_ZOOM);

		// Creates mZoomLabel, so it must run before the label text is set.
		makeZoomLabel(context, mZoomController);

		// The percent format shows a scale of 1.0 as 100%.
		mZoomFormat = NumberFormat.getPercentInstance();
		mZoomLabel.setText("Zoom: "+mZoomFormat.format(mScale));

		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		TypedArray a = context.obtainStyledAttributes(R.styleable.Scroll);

		Method m = null;

		// Calls View's initializeScrollbars through reflection so that scrollbar state is
		// initialized from the styled attributes. Any failure is logged and construction
		// continues.
		try {
			m = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
		}
		catch (NoSuchMethodException e){
			MobileGrid.gLogger.putt("initializeScrollbars: %s\n", e.getMessage());

			e.printStackTrace();
		}

		try {
			if (m != null)
				m.invoke(this, a);
		} catch (IllegalAccessException e) {
			MobileGrid.gLogger.putt("2 initializeScrollbars %s\n", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			MobileGrid.gLogger.putt("3 initializeScrollbars %s\n", e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			MobileGrid.gLogger.putt("4 initializeScrollbars %s\n", e.getMessage());
			e.printStackTrace();
		}
		// The TypedArray is only needed for the reflective call, so it is released right after.
		a.recycle();

		mMatrix = new Matrix();
		mDst = new float[2];
		
		setMinimumHeight(mGridHeight); 
		setMinimumWidth(mGridWidth);
	}

	/**
	 * Passes DEFAULT_PAD, which is 2, as both the row count and the column count, giving a 2x2
	 * grid.
	 */
	public Scroll(Context context, AttributeSet attr, GridCallback callback){
		this(context, attr, DEFAULT_PAD, DEFAULT_PAD, callback);
	}

	public Scroll(Context context, GridCallback callback){
		this(context, null, DEFAULT_PAD, DEFAULT_PAD, callback);
	}

	public Scroll(Context context, int rowNumber, int colNumber, GridCallback callback) {
		this(context, null, rowNumber, colNumber, callback);
	}

    @Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mZoomController.setVisible(false);
	}

	/**
	 * Takes the zoom controls out of the controller's container and wraps them in a vertical
	 * layout with the zoom label above. It then re-adds them with their original layout params, so
	 * they keep their position.
	 */
	private void makeZoomLabel(Context context, ZoomButtonsController c) {
        ViewGroup container = c.getContainer();
        View zoomControls = c.getZoomControls();
        ViewGroup.LayoutParams params = zoomControls.getLayoutParams();
        container.removeView(zoomControls);
        
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        mZoomLabel = new TextView(context);
        mZoomLabel.setPadding(12, 0, 12, 0);
        mZoomLabel.setTypeface(Typeface.DEFAULT_BOLD);
        mZoomLabel.setTextColor(0xFF000000);
        PaintDrawable d = new PaintDrawable(0xEEFFFFFF);
        d.setCornerRadius(6);
        mZoomLabel.setBackgroundDrawable(d);
        mZoomLabel.setTextSize(20);
        mZoomLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        group.addView(mZoomLabel, labelParams);
        group.addView(zoomControls);
        container.addView(group, params);
	}

	/**
	 * Starts at 4 pixels and adds each visible column's width. If a merged row needs more room
	 * than column 0 plus the merged width, that total plus 5 wins. Example: visible widths 100 and
	 * 80 with a merged width of 250 give 184, then 100 + 250 = 350 > 184, so the result is 355.
	 */
	private int getGridWidth() {
		int wid =  4;
        for (int i = 0; i < mColNumber; ++i) {
            if (!mColumnsHidden[i])
                wid += mColumnsWidth[i];
        }
        if ((m_iMaxMergedRowWidth != 0) && ((mColumnsWidth[0] + m_iMaxMergedRowWidth) > wid)) {
            wid = mColumnsWidth[0] + m_iMaxMergedRowWidth + 5;
        }
        return wid;
	}

	/**
	 * Starts at 4 pixels and adds the height of every row that is not hidden.
	 */
	private int getGridHeight() {
        int hei = 4;
        for (int i = 0; i < mRowNumber; ++i) {
            if (!isRowHidden(i))
                hei += mRowsHeights.get(i);
        }
		return hei;
	}


	/**
	 * Sets up every paint used by drawGrid. The text paint's size is set before the font metrics
	 * are read, because m_iRowHeight is derived from them.
	 */
	private void initPaintComponents(){
		mGridPaint = new TextPaint();
		mGridPaint.setAntiAlias(false);
		mGridPaint.setStrokeWidth(DEFAULT_GRID_WEIGHT);
		mGridPaint.setColor(0x77000000);
		mGridPaint.setStyle(Paint.Style.STROKE);

		m_BorderPaint = new Paint();
		m_BorderPaint.setAntiAlias(true);
		m_BorderPaint.setColor(0xFF000000);
		m_BorderPaint.setStyle(Paint.Style.STROKE);
		m_BorderPaint.setStrokeWidth(2);

		m_FocusPaint = new Paint();
		m_FocusPaint.setAntiAlias(true);
		m_FocusPaint.setColor(0xFF0000FF);
		m_FocusPaint.setStyle(Paint.Style.STROKE);
		m_FocusPaint.setStrokeWidth(2);

		m_SelectedRowPaint = new Paint();
		m_SelectedRowPaint.setAntiAlias(false);
		m_SelectedRowPaint.setColor(0x9900FF00);
		m_SelectedRowPaint.setStyle(Paint.Style.FILL);
		m_SelectedRowPaint.setStrokeWidth(1);

		m_MergedRowPaint = new Paint();
		m_MergedRowPaint.setAntiAlias(false);
		m_MergedRowPaint.setColor(0xFFFFFF00);
		m_MergedRowPaint.setStyle(Paint.Style.FILL);
		m_MergedRowPaint.setStrokeWidth(1);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFF000000);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(1);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(mTextSize);
		mTextFm = mTextPaint.getFontMetrics();
		m_iRowHeight = getTextSize(mTextPaint);
		// All three gradient stops are the same translucent color, so header cells get a flat
		// tint.
		mHeaderGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x55000055, 0x55000055, 0x55000055 });

	}
	
	/**
	 * Line height as the absolute top plus bottom plus the absolute descent of the current font
	 * metrics.
	 */
	private int getTextSize(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int)(Math.abs(fm.top) + fm.bottom + Math.abs(fm.descent));
	}

	
	/**
	 * The parameters shadow the fields and hold positive offsets into the grid. The method paints
	 * in three passes: vertical lines, then cell contents, then horizontal lines over them. When
	 * the grid fits on the display in one direction, that offset is forced to 0.
	 */
	private void drawGrid(Canvas canvas, float mX, float mY){		
		int d_width = m_Display.getWidth();
		int d_height = m_Display.getHeight();
		int v_top = mGridCallback.getTop();
		
		if (mGridWidth < d_width)
			mX = 0;
		if (mGridHeight + v_top < d_height)
			mY = 0;
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(DEFAULT_PAD, DEFAULT_PAD, d_width - DEFAULT_PAD, d_height -
				mTitleHeight - DEFAULT_PAD, m_BorderPaint);

		// The first columns and rows visible at the current offsets, so drawing skips everything
		// scrolled off the top and left.
		int col0 = getColumnFromOffsetX(mX);
		int row0 = getRowFromOffsetY(mY);
		float xstart = mX;
		//draw the vertical grid
		for (int i = col0; i < mColumnsWidth.length; ++i) {
			boolean cellVisible = (!mColumnsHidden[i]);
            if (cellVisible) {
                float colOffset = getColumnOffset(i);
                if (colOffset <= xstart + d_width + DEFAULT_PAD){
                	colOffset -= xstart;
                	canvas.drawLine(colOffset+DEFAULT_PAD,  DEFAULT_PAD,
							colOffset+DEFAULT_PAD, Math.min(mGridHeight, d_height - 
							mTitleHeight) - DEFAULT_PAD, mGridPaint);
                }
            }
		}
		// Cell pass: rows whose callback data is null or that are hidden are skipped. The loop
		// ends at the first row whose bottom edge lies past the display.
		if(mGridCallback != null){
			int row1 = getRowFromOffsetY(mY);
			for(int row = row1; row < mRowsHeights.size(); ++row){
                if (isRowHidden(row))
                    continue;
				// This is the row's bottom edge; its top is newRow minus the row's height.
				int newRow = getRowOffset(row);
				String[] data = mGridCallback.getRow(row);
				if(data == null)
					continue;
				if( newRow <=  mY + d_height + mTitleHeight + DEFAULT_PAD){
					for(int col=col0; col<mColumnsWidth.length;++col){

						boolean cellVisible1 = !mColumnsHidden[col];
                        if (cellVisible1) {
                            // Left edge of the cell: the cumulative right edge minus the column's
                            // own width.
                            int newCol = getColumnOffset(col) - mColumnsWidth[col];
                            if (newCol <= xstart + d_width + DEFAULT_PAD){
                                // Header cells get the tinted gradient. With merged rows present,
                                // the last header cell's gradient runs from the previous column's
                                // right edge to the grid width, covering the widened last column.
                                if ((row == 0) || (col == 0)) {
                                    if ((row == 0) && (m_iMaxMergedRowWidth > 0) && (col == mColNumber - 1)) {
                                        newCol = getColumnOffset(col - 1);
                                        drawGradient(canvas, newCol - xstart + DEFAULT_PAD + 2, newRow - mRowsHeights.get(row) - mY + DEFAULT_PAD,
                                                mGridWidth - newCol - 2 - 2, mRowsHeights.get(row));
                                    }
                                    else {
                                        drawGradient(canvas, newCol - xstart + DEFAULT_PAD + 2, newRow - mRowsHeights.get(row) - mY + DEFAULT_PAD, 
                                                (int) mColumnsWidth[col] - 1, mRowsHeights.get(row));
                                    }
                                }

                                int textShift = 2;

                                int cellColor = mGridCallback.getCellColor(row, col);
                                mTextPaint.setColor(cellColor);

                                // Bit 0 of the callback's style value turns on fake bold;
                                // otherwise only anti-aliasing stays set.
                                int f = mGridCallback.getCellFontStyle(row, col);
                                int flags = Paint.ANTI_ALIAS_FLAG;
                                int fill = f & 1;

                                if(fill == 1){
                                    flags |= Paint.FAKE_BOLD_TEXT_FLAG;
                                }
                                else
                                    flags = Paint.ANTI_ALIAS_FLAG;

                                if(fill == 4){
                                    flags |= Paint.UNDERLINE_TEXT_FLAG;

                                }

                                mTextPaint.setFlags(flags);

                                // A cell image is drawn 32x32 at the cell's top-left, and the text
                                // is shifted to 37 pixels so it clears the image; the default
                                // shift is 2.
                                Drawable cellDr = mGridCallback.getCellImage(row, col);
                                if(cellDr != null){
                                    cellDr.setBounds((int)(newCol - xstart + DEFAULT_PAD), (int)(newRow - mRowsHeights.get(row) - mY + DEFAULT_PAD),
                                            (int)(newCol - xstart + DEFAULT_PAD) + 32, (int)(newRow - mRowsHeights.get(row) - mY + DEFAULT_PAD) + 32);
                                    cellDr.draw(canvas);
                                    textShift = 37;
                                }
                                // The selected row gets a translucent green fill cell by cell,
                                // headers included.
                                if (row == mSelectedRow) {
                                    canvas.drawRect(newCol + DEFAULT_PAD + DEFAULT_PAD - xstart, newRow + DEFAULT_PAD + DEFAULT_PAD - mY - mRowsHeights.get(row), newCol + mColumnsWidth[col] + DEFAULT_PAD - 1 - xstart, newRow + DEFAULT_PAD - 1 - mY, m_SelectedRowPaint);
                                }
                                // Only non-header cells can show the focus outline.
                                if (col != 0 && row != 0) {
                                    if ((row == mFocusedRow) && (col == mFocusedCol)) {
                                        canvas.drawRect(newCol + DEFAULT_PAD + DEFAULT_PAD - xstart, newRow + DEFAULT_PAD + DEFAULT_PAD - mY - mRowsHeights.get(row), newCol + mColumnsWidth[col] + DEFAULT_PAD - 1 - xstart, newRow + DEFAULT_PAD - 1 - mY, m_FocusPaint);
                                    }
                                }

                                String cellData = data[col];
                                if(cellData == null)
                                    cellData = "";
                                StaticLayout sl = null;
                                // In a merged row, column 1 is drawn on a yellow band, and its
                                // text is laid out over the grid width minus column 0. The break
                                // below then skips the rest of that row's columns.
                                if (isRowMerged(row) && (col != 0)) {
                                    canvas.drawRect(newCol + DEFAULT_PAD + DEFAULT_PAD - xstart, newRow + DEFAULT_PAD/2 + DEFAULT_PAD - mY - mRowsHeights.get(row), newCol + mGridWidth - mColumnsWidth[0] + DEFAULT_PAD - DEFAULT_PAD*2 - xstart, newRow + DEFAULT_PAD - mY, m_MergedRowPaint);
                                    sl = new StaticLayout(cellData, mTextPaint, mGridWidth-mColumnsWidth[0], Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                                }
                                else {
                                    sl = new StaticLayout(cellData, mTextPaint, mColumnsWidth[col], Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                                }
                                // Text origin: x is the cell's left edge plus the image shift plus
                                // 5. y starts at the row top, moves up by the descent and down by
                                // half the ascent, because ascent is negative.
                                float dx = newCol - xstart + textShift + 5;
                                float dy = newRow - mY - mRowsHeights.get(row) - mTextPaint.descent() - mTextPaint.ascent()/2;
                                // Saving and restoring around the translate keeps the next cell's
                                // coordinates untranslated.
                                canvas.save();
                                canvas.translate(dx, dy);
                                sl.draw(canvas);
                                canvas.restore();

                                if (isRowMerged(row) && (col != 0))
                                    break;
                            }
                            else {
                                // Columns only move further right, so the first one that starts
                                // past the right edge ends this row.
                                break;
                            }
                        }
					}
				}else{
					break;
				}
			}
		}
		// Draws a horizontal line at each visible row's bottom edge, stopping at the first row
		// past the display.
		for (int row = row0; row < mRowsHeights.size(); ++row) {
            if (isRowHidden(row))
                continue;
            float rowOffset = getRowOffset(row);
            if (rowOffset <= mY + d_height + mTitleHeight + DEFAULT_PAD) {
                rowOffset -= mY;
                canvas.drawLine(DEFAULT_PAD, rowOffset + DEFAULT_PAD, Math.min(mGridWidth, d_width) - DEFAULT_PAD, rowOffset + DEFAULT_PAD, mGridPaint);
            }
            else {
                break;
            }
		}
	}
	
	/**
	 * Returns at once when no row is merged. Otherwise it redraws the vertical lines from column
	 * col onward, exactly as the first pass of drawGrid does.
	 */
	private void hideLinesInMergedRows(Canvas canvas, int row, int col, float xstart, float ystart) {
        if (mRowsMerged.size() == 0)
            return;
        int d_width = m_Display.getWidth();
        int d_height = m_Display.getHeight();
        //draw the vertical grid
        for (int i = col; i < mColumnsWidth.length; ++i) {
            boolean cellVisible = !mColumnsHidden[i];
            if (cellVisible) {
                float colOffset = getColumnOffset(i);
                if (colOffset <= xstart + d_width + DEFAULT_PAD){
                    colOffset -= xstart;
                    canvas.drawLine(colOffset+DEFAULT_PAD,  DEFAULT_PAD,
                            colOffset+DEFAULT_PAD, Math.min(mGridHeight, d_height - 
                                    mTitleHeight) - DEFAULT_PAD, mGridPaint);
                }
            }
        }
	}

	/**
	 * Accumulates the heights of visible rows and returns the first row whose bottom edge exceeds
	 * the offset, or 0 past the end. Example: heights 30, 30, 30 and offset 45 give total 30 (not
	 * greater), then 60, so the result is row 1.
	 */
	private int getRowFromOffsetY(float offsetY){
		int total = 0;
		for (int i=0; i<mRowsHeights.size();i++){
            if (!isRowHidden(i)){
                total += mRowsHeights.get(i);

                if (offsetY < total){
                    return i;
                }
            }
		}
		return 0;
	}

	/**
	 * Works the same way with column widths. An offset past the last column gives 0, the header
	 * column, which the tap handlers ignore.
	 */
	private int getColumnFromOffsetX(float offsetX){
		int total = 0;
		for (int i=0; i<mColumnsWidth.length;i++){
            if (!mColumnsHidden[i]) {
                total += mColumnsWidth[i];
                
                if (offsetX < total){
                    return i;
                }
            }
		}
		return 0;	
	}
	
	//Utility functions: Get the row and column offset
	private int getRowOffset(int row){
        int yOffset = 0;
        for(int i=0; i<=row; i++){
            boolean rowVisible = !isRowHidden(i);
            if (rowVisible)
                yOffset += mRowsHeights.get(i);
		}
		return yOffset;
	}

	/**
	 * Right edge of a column, summed over the visible columns up to it. The last column is
	 * stretched to column 0 plus the merged width: widths 100 and 80 with merged width 250 give
	 * 180, which is raised to 350.
	 */
	private int getColumnOffset(int col){
		int xOffset = 0;
		for(int i=0; i<=col; i++){
            boolean cellVisible = !mColumnsHidden[i];
            if (cellVisible)
                xOffset += mColumnsWidth[i];
		}
        if ((col == mColumnsWidth.length - 1) && (m_iMaxMergedRowWidth > 0) && (xOffset < m_iMaxMergedRowWidth + mColumnsWidth[0])) {
            xOffset = m_iMaxMergedRowWidth + mColumnsWidth[0];
        }
		return xOffset;	
	}

	/**
	 * Width of the widest line after splitting on newlines; returns 0 for null or empty text.
	 */
	public int getTextWidth(String text) {
		if (null != text && text.length() > 0) {
			int width = 0;
			String[] arr = text.split("\n");
			for (int i = 0; i < arr.length; ++i) {
				int tmpW = (int) mTextPaint.measureText(arr[i]);
				if (tmpW > width)
					width = tmpW;
			}

			return width;
		}
		return 0;
	}
	
	/**
	 * Adds descent minus ascent for each line, then drops one descent. Null or empty text returns
	 * m_iRowHeight, so an empty cell still reserves one line.
	 */
	private int getTextHeight(String text) {
		if (null != text && text.length() > 0) {
			String[] arr = text.split("\n");
			Rect rect = new Rect();
            int height = 0;
            for(String s : arr){
                mTextPaint.getTextBounds(s, 0, s.length(), rect);
                height += (int) (mTextPaint.descent() - mTextPaint.ascent());
            }
            //the descent below the last line is not counted
            height -= mTextPaint.descent();
            return height;
		}
		return m_iRowHeight;
	}
	
	/**
	 * Tallest cell in the row. Null entries are handled, since getTextHeight gives them one line
	 * height.
	 */
	private int getRowHeight(String data[]) {
        int maxHeight = 0;
        for (int i = 0; i < data.length; ++i) {
        	int textHeight = getTextHeight(data[i]);
            if (textHeight > maxHeight)
                maxHeight = textHeight;
        }
        return maxHeight;
    }

	
	/**
	 * Remeasures every row and column at the new size but does not invalidate the view itself.
	 */
	public void setTextSize(int size){
		mTextSize = size;
		mTextPaint.setTextSize(size);
		recalculateGrid();
	}


	/**
	 * Targets the negated bottom edge of the row, then adds the view height so that edge lands at
	 * the bottom of the view. Example: row bottom 600, view height 400 and mY 0 give dy = -200.
	 * onDraw applies the animation on later draws.
	 */
	public void scrollToRow(int row){
        int newY = -(getRowOffset(row));
		mScroller.startScroll((int)mX, (int) mY, 0, newY - (int)mY + getHeight());
	}

	/**
	 * Ignores col and resets both offsets to the origin.
	 */
	public void scrollToCol(int col){
		mX = 0;
		mY = 0;
	}

	public void setTitleHeight(int height){
		mTitleHeight = height;
	}

	/*Initialize the grid with the default parameters
	 * 
	 */
	public void initGrid(int rowNumber, int colNumber){
		m_iMaxMergedRowWidth = 0;
		this.mRowNumber = rowNumber;
		this.mColNumber = colNumber;
        mFocusedRow = rowNumber - 1;
        mFocusedCol = 1;
		mRowsHeights.clear();
		
		mColumnsWidth = new int[this.mColNumber];
		mColumnsHidden = new boolean[this.mColNumber];
		mRowsHidden = new SparseBooleanArray ();
        mRowsMerged = new SparseBooleanArray ();

		
		int i;
		for(i=0; i<mRowNumber; i++){
			mRowsHeights.add(m_iRowHeight);
		}
		
		for(i=0; i<this.mColNumber; i++){
			mColumnsWidth[i] = DEFAULT_COL_WIDTH;
            mColumnsHidden[i] = false;
		}
		
		if(mRowNumber > 0) {
			recalculateGrid();
		} else {
			MobileGrid.gLogger.putt("can't recalculate grid with 0 rows\n");
		}

		mScroller.startScroll(0, 0, 0, 0);
	}

	/**
	 * Increments the count, then remeasures the previous last row and the new row. With 5 rows,
	 * the count becomes 6 and rows 4 and 5 are measured.
	 */
	public void addRow(){
		mRowsHeights.add(m_iRowHeight);
		recalculateRow(++mRowNumber - 2);
		recalculateRow(mRowNumber - 1);
		invalidate();
	}
	
	/**
	 * Appends quantity rows at the default line height; the row count is updated after the loop.
	 */
	public void addRows(int quantity) {
		for(int i = 0; i < quantity; i++) {
			mRowsHeights.add(m_iRowHeight);			
			recalculateRow(mRowNumber + i);	
		}
		mRowNumber += quantity;
		
		invalidate();
	}
	
	/**
	 * Clears only the row heights and the count; column widths and row flags stay as they were.
	 */
	public void removeRows() {
		mRowsHeights.clear();
		mRowNumber = 0;
	}

	/**
	 * Row 0, the header, is never removed. The hidden and merged flags are re-keyed so they stay
	 * with their rows, and the focus moves up when at or below the removed row.
	 */
	public void removeRow(int row) {
		if ((row < mRowNumber) && (row > 0)) {
			mRowsHeights.remove(row);
			mRowsHidden = shiftRowsUp(mRowsHidden, row);
			mRowsMerged = shiftRowsUp(mRowsMerged, row);
		}
		if (mFocusedRow >= row) {
			mFocusedRow--;
		}
		mRowNumber--;
		recalculateGrid();
	}
	
	/**
	 * Keys below row keep their index, keys above move down by one, and the key equal to row is
	 * dropped. Example: keys {2, 5} with row 3 become {2, 4}.
	 */
	private static SparseBooleanArray shiftRowsUp(SparseBooleanArray flags, int row) {
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < flags.size(); ++i) {
			int key = flags.keyAt(i);
			if (key < row)
				shifted.put(key, flags.valueAt(i));
			else if (key > row)
				shifted.put(key - 1, flags.valueAt(i));
		}
		return shifted;
	}

	//Update the grid dimensions
	public void recalculateGrid(){

		int i;
		
		for(i=0; i<mColumnsWidth.length; i++)
			mColumnsWidth[i] = 0;
		
		for(int j=0; j<mRowsHeights.size(); j++){
			String cellData[] = mGridCallback.getRow(j);
			
			if(cellData == null)
				break;

			//hidden columns are blanked so they are not measured
            for (i = 0; i < mColumnsHidden.length; i++) {
                if (mColumnsHidden[i]) {
                    cellData[i] = "";
                }
            }
            
            //get the hight of each cell
			int h = getRowHeight(cellData); // get max height of whole row
			// Adds DEFAULT_PAD * 8 = 16 pixels of padding: text 20 pixels tall gives a 36 pixel
			// row.
			mRowsHeights.set(j, h + DEFAULT_PAD*8);
			
			for (i = 0; i<mColumnsWidth.length; i++) {
				//calculate the widths of cells
				int w = getTextWidth(cellData[i]);
                if (mGridCallback.getCellImage(j, i) != null)
                    w += 35;
                // In a merged row only column 0 widens its column; the other cells feed
                // m_iMaxMergedRowWidth instead.
                if (!isRowMerged(j) || (i == 0)) {
                    if (mColumnsWidth[i] < w + 5) {
                        mColumnsWidth[i] = w + 5;
                    }
                }
                if (isRowMerged(j)) {
                    if (m_iMaxMergedRowWidth < w + 5) {
                        m_iMaxMergedRowWidth = w + 5;
                    }
                }
                // A width of exactly 5 means empty text and no image, so the column falls back to
                // DEFAULT_COL_WIDTH.
                if (mColumnsWidth[i] == 5) {
                	mColumnsWidth[i] = DEFAULT_COL_WIDTH; 
                }
			}
		}

        mGridWidth = getGridWidth();
        mGridHeight = getGridHeight();
	
	}
	
	/**
	 * Remeasures one row with the same rules as recalculateGrid, but widths only grow here. Rows
	 * at or past mRowNumber and rows with null data are only logged.
	 */
	public void recalculateRow(int row) {
		if(row >= mRowNumber){
			MobileGrid.gLogger.putt("recalculateRow [INTERRUPT]\n");
			return;
		}
		String cellData[] = mGridCallback.getRow(row);
		if(cellData == null) {
			MobileGrid.gLogger.putt("recalculateRow [INTERRUPT]\n");
			return;			
		}

		//get the hight of each cell
		int h = getRowHeight(cellData); // get max height of whole row
		mRowsHeights.set(row, h + DEFAULT_PAD*8);
		
		for (int i = 0; i<mColumnsWidth.length; i++) {
			//calculate the widths of cells
			int w = getTextWidth(cellData[i]);
            if (mGridCallback.getCellImage(row, i) != null)
                w += 35;
            if (!isRowMerged(row) || (i == 0)) {
                if (mColumnsWidth[i] < w + 5) {
                    mColumnsWidth[i] = w + 5;
                }
            }
            if (isRowMerged(row)) {
                if (m_iMaxMergedRowWidth < w + 5) {
                    m_iMaxMergedRowWidth = w + 5;
                }
            }
            if (mColumnsWidth[i] == 5) {
            	mColumnsWidth[i] = DEFAULT_COL_WIDTH; 
            }
		}

        mGridWidth = getGridWidth();
        mGridHeight = getGridHeight();
	}

	//Recalculates the width of the column of the given cell
	public void recalculateColumn(int row, int col) {
		String s = mGridCallback.getCellText(row, col);
		Drawable dr = mGridCallback.getCellImage(row, col);

		int w = 0;
		if (s != null)
			w = getTextWidth(s);
		if(dr != null)
			w += 32;
        if (!isRowMerged(row) || (col == 0)) {
            if (mColumnsWidth[col] < w + 5) {
                mColumnsWidth[col] = w + 5;
            }
        }
        if (isRowMerged(row)) {
            if (m_iMaxMergedRowWidth < w + 5) {
                m_iMaxMergedRowWidth = w + 5;
            }
        }
        if (mColumnsWidth[col] == 5) {
        	mColumnsWidth[col] = DEFAULT_COL_WIDTH; 
        }
		if (s != null && s.contains("\n")) {
			String[] arrStr = s.split("\n");
			mRowsHeights.set(row, arrStr.length * m_iRowHeight);
		}
        mGridWidth = getGridWidth();
	}

	public int getSelectedRow() {
		return mSelectedRow;
	}
	
	public int getSelectedCol() {
		return mSelectedCol;
	}

    public void setSelectedRow(int row) {
        mSelectedRow = row;
    }
    
    public int getFocusedRow() {
    	return mFocusedRow;
    }
    
    public void setFocusedRow(int row) {
        mFocusedRow = row;
    }

    public int getFocusedCol() {
    	return mFocusedCol;
    }
    
    /**
     * Unlike setFocusedRow, this setter also requests a redraw.
     */
    public void setFocusedCol(int col) {
        mFocusedCol = col;
        invalidate();
    }


	/**
	 * Returning true makes onTouchEvent consume ACTION_DOWN, so the later events of the gesture
	 * are delivered.
	 */
	public boolean onDown(MotionEvent e) {
		mSelectedRow = -1;
		mZoomController.setVisible(false);
		return true;
	}

	/**
	 * The minimums are view size minus grid size, negative when the grid is larger, and the
	 * maximums are 0, matching the range onScroll keeps.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        final int minX = getWidth() - mGridWidth;
        final int minY = getHeight() - mGridHeight;
        mScroller.fling((int)mX, (int)mY, (int)velocityX, (int)velocityY, minX, 0, minY, 0);
		invalidate();
		return true;
	}

	/**
	 * Converts raw screen coordinates to grid coordinates by subtracting the callback's top and
	 * adding the scaled scroll offset. Header rows and columns are ignored.
	 */
	public void onLongPress(MotionEvent e) {
		float xstart = -mX;
		float ystart = -mY;

		int v_top = mGridCallback.getTop();
		mSelectedRow = getRowFromOffsetY(e.getRawY() - v_top + ystart * mScale);
		mSelectedCol = getColumnFromOffsetX(e.getRawX() + xstart * mScale);
		if ((mSelectedRow != 0) && (mSelectedCol != 0)) {
			Log.d(TAG, "onLongPress column " + mSelectedCol);
			Log.d(TAG, "onLongPres row " + mSelectedRow);
			performLongClick();
		    invalidate();
		}
	}

	/**
	 * Divides the drag distance by the scale so content follows the finger at any zoom. Example: a
	 * 400 pixel view over a 1000 pixel grid clamps to [-600, 0], and a grid smaller than the view
	 * pins the offset to 0.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		mX -= distanceX / mScale;
		mY -= distanceY / mScale;

		mX = Math.max(getWidth() - mGridWidth, Math.min(0, mX));
		mY = Math.max(getHeight() - mGridHeight, Math.min(0, mY));

		if (getWidth() > mGridWidth)
			mX = 0;
		if (getHeight() > mGridHeight)
			mY = 0;

		invalidate();
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Opens the cell editor when editing is allowed, and returns false.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_bAllowEditing)
			startEdit(e.getRawX(), e.getRawY());
		return false;
	}
	
	public void onVisibilityChanged(boolean visible) {
	}
	
	/**
	 * Steps by 0.1 and clamps: 2.95 + 0.1 = 3.05 becomes 3.0, which disables the zoom-in button.
	 */
	public void onZoom(boolean zoomIn) {
        mScale = Math.min(MAX_ZOOM, Math.max(MIN_ZOOM, mScale += zoomIn ? 0.1 : -0.1));
        mZoomLabel.setText("Zoom: " + mZoomFormat.format(mScale));
        invalidate();
        mZoomController.setZoomInEnabled(mScale != MAX_ZOOM);
        mZoomController.setZoomOutEnabled(mScale != MIN_ZOOM);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }
	
    @Override
    protected void onDraw(Canvas canvas) {
        if (mScroller.computeScrollOffset()) {
            mX = mScroller.getCurrX();
            mY = mScroller.getCurrY();
            if (getWidth() > mGridWidth)
				mX = 0;
			if (getHeight() > mGridHeight)
				mY = 0;
            invalidate();
        }

        mMatrix.reset();
        mMatrix.preTranslate(mX * mScale, mY * mScale);

        drawGrid(canvas, -mX * mScale, -mY * mScale);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return Math.round(computeHorizontalScrollRange() * getWidth() / (mGridWidth * mScale));
    }

    /**
     * The mapped origin equals mX * mScale, so dividing by the scale gives -mX, the offset into
     * the grid, as a fraction of the grid width.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        mMatrix.mapPoints(mDst, SRC);
        float scroll = -mDst[0] / mScale;
        return Math.round(computeHorizontalScrollRange() * scroll / mGridWidth);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return Math.round(computeVerticalScrollRange() * getHeight() / (mGridHeight * mScale));
    }

    @Override
    protected int computeVerticalScrollOffset() {
        mMatrix.mapPoints(mDst, SRC);
        float scroll = -mDst[1] / mScale;
        return Math.round(computeVerticalScrollRange() * scroll / mGridHeight);
    }

    /**
     * Sets both the intrinsic size and the bounds, so the gradient fills exactly the given
     * rectangle.
     */
    private void drawGradient(Canvas canvas, float x, float y, int width, int height) {
        mHeaderGrad.setSize(width, height);
        mHeaderGrad.setBounds((int) x, (int) y, (int) x + width, (int) y + height);
        mHeaderGrad.draw(canvas);
    }
    
	public void allowEditing(boolean allow) {
		m_bAllowEditing = allow;
	}
	
	/**
	 * Maps the tap to a cell the same way as onLongPress and ignores header cells. It opens a
	 * dialog only when none is showing and both coordinates are not -1, and it requires iMgr to be
	 * set before use.
	 */
	private void startEdit(float rawX, float rawY) {
		int iStartRow;
		int iStartCol;
		int iTop;
		int iLeft;
		int iWidth;
		int iHeight;

		float tmpX = -mX;
		float tmpY = -mY;
		int v_top = mGridCallback.getTop();
		
		iStartRow = getRowFromOffsetY(rawY - v_top + tmpY * mScale);
		iStartCol = getColumnFromOffsetX(rawX + tmpX * mScale);
		if ((iStartRow == 0) || (iStartCol == 0))
			return;
		Log.d(TAG, "onEdit column " + iStartCol);
		Log.d(TAG, "onEdit row " + iStartRow);

		MobileGrid.gLogger.putt("startEdit %d, %d\n", iStartRow, iStartCol);

        iTop = getRowOffset(iStartRow) + v_top - mRowsHeights.get(iStartRow);
        iLeft = getColumnOffset(iStartCol);
        iWidth = mColumnsWidth[iStartCol];
        iHeight = mRowsHeights.get(iStartRow);

		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
		} else {
			if ((rawX != -1) && (rawY != -1)) {

				mEdit = new EditText(getContext());

				// The original text is kept so that only changed text is written back through the
				// callback.
				final String strOldText = mGridCallback.getCellText(iStartRow, iStartCol);

				mEdit.setText(strOldText);
				mEdit.setLongClickable(true);
				mEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                // Puts the cursor after the existing text.
                if ((strOldText != null) && (strOldText.length() > 0)) {
                    mEdit.setSelection(strOldText.length());
                }
                
                final int iStartRow_ = iStartRow;
                final int iStartCol_ = iStartCol;

				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setView(mEdit);
                // Done writes changed text to the callback, reports the edit, remeasures the whole
                // grid, then redraws.
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {

    					String newString = mEdit.getText().toString();
    					
    					if (strOldText == null || !strOldText.contentEquals(newString)){								

                           mGridCallback.setCellText(newString, iStartRow_, iStartCol_);
                           
                           mGridCallback.onEditFinish(iStartRow_, iStartCol_, newString);

                           recalculateGrid();
                           
    					}
    					invalidate();
    				}
                });
                builder.setNegativeButton("Cancel", null);
            	mPopupWindow = builder.create();
                mPopupWindow.show();
            	
		        // Asks the input method to show the soft keyboard for the new EditText.
		        iMgr.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
                iMgr.showSoftInputFromInputMethod(mEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED); 
                iMgr.toggleSoftInput(0,0);
            	
            	// Only the first ACTION_DOWN of a key acts. Volume keys close the dialog without
            	// saving and pass the key code to the callback; Enter commits like Done and
            	// closes. Returning false lets other keys reach the EditText.
            	mEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                            	mPopupWindow.dismiss();
                            	mGridCallback.onKeyDownPopup(keyCode);
                                return true;
                            }
                        }
                        else
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
    					
                            	String newString = mEdit.getText().toString();
    					
                            	if (strOldText == null || !strOldText.contentEquals(newString)){								

                            		mGridCallback.setCellText(newString, iStartRow_, iStartCol_);
                           
                            		mGridCallback.onEditFinish(iStartRow_, iStartCol_, newString);

                            		recalculateGrid();
                           
                            	}
                            	invalidate();
                            	mPopupWindow.dismiss();
                            }
                        }
                        return false;
                    }
            	});
			}
		}
	}
	
	/**
	 * Appends text only while the editor is on screen.
	 */
	public void insertIntoEditCell(String newString) {
		if ((mEdit != null) && mEdit.isShown()){
			mEdit.append(newString);
		}
	}

	/**
	 * Overrides View's layout-editor check to report whether the edit dialog is showing.
	 */
	@Override
	public boolean isInEditMode() {
		return((mPopupWindow != null) && mPopupWindow.isShowing());
	}

	public void stopEdit() {
		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

    /**
     * Returns false for a negative or out-of-range column; on success it remeasures and redraws.
     */
    public boolean setColumnHidden(int col, boolean hidden) {
        if (col < 0)
            return false;
        try {
            mColumnsHidden[col] = hidden;
        }
        catch (Exception ex) {
            return false;
        }
        recalculateGrid();
        invalidate();
        return true;
    }
    
    /**
     * Hiding stores the row as a key and unhiding deletes it, so the sparse array holds only
     * hidden rows.
     */
    public void setRowHidden(int row, boolean hidden) {
        if (hidden)
            mRowsHidden.put(row, true);
        else
            mRowsHidden.delete(row);
        recalculateGrid();
        invalidate();
    }

    private boolean isRowHidden(int row) {
    	return mRowsHidden.get(row);
    }

    /**
     * Merged rows draw column 1 across the grid width and feed m_iMaxMergedRowWidth when
     * remeasured.
     */
    public void setRowMerged(int row, boolean merged) {
        if (merged)
            mRowsMerged.put(row, true);
        else
            mRowsMerged.delete(row);
        recalculateGrid();
        invalidate();
    }

    private boolean isRowMerged(int row) {
    	return mRowsMerged.get(row);
    }
}

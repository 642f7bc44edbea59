/*
 * Builder gathers the drawable, color, gravity and margins, and create() draws a filled circle
 * background, applies 12 dp padding and adds the button to the activity's content frame. Each
 * create() call adds a new button.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A round action button floating over the activity's content, built with Builder. */
public class FloatingActionButtonCustom extends ImageView {
	public static class Builder {
		private final Activity activity;
		private Drawable drawable;
		/**
		 * Left at 0 the circle is fully transparent.
		 */
		private int color;
		/**
		 * The button wraps its content; gravity and margins are applied to these params.
		 */
		private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder withDrawable(Drawable drawable) {
			this.drawable = drawable;
			return this;
		}

		public Builder withButtonColor(int color) {
			this.color = color;
			return this;
		}

		public Builder withGravity(int gravity) {
			params.gravity = gravity;
			return this;
		}

		/** Margins in dp. */
		public Builder withMargins(int left, int top, int right, int bottom) {
			// dp to pixels. Example: density 2.0 turns a 16 dp margin into 32 px; the cast
			// truncates fractions.
			float density = activity.getResources().getDisplayMetrics().density;
			params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
			return this;
		}

		public FloatingActionButtonCustom create() {
			FloatingActionButtonCustom button = new FloatingActionButtonCustom(activity);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(color);
			button.setBackground(circle);
			button.setImageDrawable(drawable);
			// 12 dp of padding on every side, 36 px at density 3.0.
			int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
			button.setPadding(padding, padding, padding, padding);
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
			return button;
		}
	}

	public FloatingActionButtonCustom(Context context) {
		super(context);
	}
}

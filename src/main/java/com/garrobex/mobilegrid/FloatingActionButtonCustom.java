// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class FloatingActionButtonCustom extends View {
	public static class Builder {
		public Builder(Activity activity) {
		}

		public Builder withDrawable(Drawable drawable) {
			throw new UnsupportedOperationException("scaffold");
		}

		public Builder withButtonColor(int color) {
			throw new UnsupportedOperationException("scaffold");
		}

		public Builder withGravity(int gravity) {
			throw new UnsupportedOperationException("scaffold");
		}

		public Builder withMargins(int left, int top, int right, int bottom) {
			throw new UnsupportedOperationException("scaffold");
		}

		public FloatingActionButtonCustom create() {
			throw new UnsupportedOperationException("scaffold");
		}
	}

	public FloatingActionButtonCustom(Context context) {
		super(context);
	}
}

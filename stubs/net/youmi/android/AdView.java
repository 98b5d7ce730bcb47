/*
 * Stand-in for the ad SDK's banner view, which is not part of this project: a plain grey strip the
 * height of a banner, so that the footer that holds it shows as a band. It fetches and shows no ad.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private static final int BANNER_HEIGHT_DIP = 48;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF505050);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DIP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}

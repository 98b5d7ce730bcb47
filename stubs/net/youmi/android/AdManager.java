/*
 * Stand-in for the ad SDK's AdManager, which is not part of this project: only the member that
 * PicSee calls. No ad service is reached; init fetches and shows nothing.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String strAppId, String strAppSecret, int nRefresh, boolean bTest) {
	}
}

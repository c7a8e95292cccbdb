/*
 * Closes the web-info screen with the same close-enter and close-exit animation pair.
 */
package com.ellavel.setting;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.baseui.ShowWebInfo;

public class HwbShowWebInfo extends ShowWebInfo {
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}
}

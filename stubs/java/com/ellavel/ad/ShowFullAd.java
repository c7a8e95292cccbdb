package com.ellavel.ad;

import android.widget.TextView;

/**
 * Stand-in for the full-screen splash ad (ad service, not rebuilt): there is never an ad, so the
 * splash goes on at once.
 */
public class ShowFullAd {
	public boolean hasFullAd = false;
	public boolean isclick = false;

	public ShowFullAd(TextView init_logo) {
	}

	public void execute() {
	}
}

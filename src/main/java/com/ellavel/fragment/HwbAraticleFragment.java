/*
 * Shows a tapped picture in a zooming overlay for an article fragment that pages through an
 * ImageDetailViewPager. onCreate makes sure a shared image loader sits in ShareApplication before
 * showImage uses it. newInstance stores the number as the resId argument. showImage grows the
 * overlay, loads the picture once it has finished growing, and shrinks the overlay away when info
 * is tapped.
 */
package com.ellavel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.wb.R;

public class HwbAraticleFragment extends AraticleFragment {
	public static AraticleFragment newInstance(int res, ImageDetailViewPager pager, FragmentActivity activity) {
		return newInstance_2(res, pager, activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is shared by all fragments and built only by whichever one runs first; the
		// cache named images is found or created through ImageCache.
		if (ShareApplication.mImageWorker == null) {

			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("images");

			final ImageFetcher mImageWorker = new ImageFetcher(getActivity(), 800);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
			ShareApplication.mImageWorker = mImageWorker;
		}
	}
	/** The system rebuilds the fragment through this one. */
	public HwbAraticleFragment() {
		setHasOptionsMenu(true);
	}
	/**
	 * The pager and activity are kept only in fields, not in the arguments, so a fragment the
	 * system recreates through the no-argument constructor has neither.
	 */
	public HwbAraticleFragment(ImageDetailViewPager pager,FragmentActivity activity) {
		mPager=pager;
		mActivity=activity;
		setHasOptionsMenu(true);
	}
	 public static HwbAraticleFragment newInstance_2(int imageNum, ImageDetailViewPager pager,FragmentActivity activity) {
		 HwbAraticleFragment f = new HwbAraticleFragment(pager,activity);
	        Bundle args = new Bundle();
	        args.putInt("resId", imageNum);
	        f.setArguments(args);
	        return f;
	 }
	@Override
	public void showImage(final String url,String title) {
		final View view = getActivity().findViewById(R.id.image_info);
		view.setVisibility(View.VISIBLE);
		// Grows from nothing to full size around the centre over 500 ms. The image loads only in
		// onAnimationEnd, so it appears after the overlay has opened.
		Animation scaleAnimation = new ScaleAnimation(
				0.0f ,1.0f, 0.0f, 1.0f, .5f, .5f);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView image = (ImageView) view.findViewById(R.id.imageview);
				ShareApplication.mImageWorker.loadImage(url, image);
			}
		});
		scaleAnimation.setFillEnabled(true);
        scaleAnimation.setDuration(500);
        view.setAnimation(scaleAnimation);
        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reverse scale, from full size to nothing; the overlay turns GONE only when
				// it ends, so it stays visible while shrinking.
				Animation scaleAnimation = new ScaleAnimation(
						1.0f ,0.0f, 1.0f, 0.0f, .5f, .5f);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.GONE);
					}
				});
		        scaleAnimation.setDuration(500);
		        view.setAnimation(scaleAnimation);
			}
		});
	}
}

/*
 * Shows one zoomable picture of a pager for PicInfoActivity, loaded from the server by the path
 * given in its resId argument. newInstance stores the path and keeps the pager and activity in
 * static fields. Because those fields are static, every instance uses the pager and activity
 * passed most recently. onCreateView links the gesture view to them, and onActivityCreated starts
 * the load through the activity's shared image worker.
 */
package com.ellavel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.PicInfoActivity;
import com.ellavel.wb.R;
import com.ellavel.zoom.GestureImageView;

@SuppressLint("ValidFragment")
public class PicDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";

	private String mImageNum;
	private GestureImageView mImageView;
	private static ImageDetailViewPager mPager;
	private ImageWorker mImageWorker;
	private static PicInfoActivity mActivity;

	public PicDetailFragment() {
		super();
	}

	public static PicDetailFragment newInstance(String imageNum,
			ImageDetailViewPager pager, PicInfoActivity activity) {
		final PicDetailFragment f = new PicDetailFragment(pager,activity);
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);

		return f;
	}
    
	@SuppressLint("ValidFragment")
	public PicDetailFragment(ImageDetailViewPager pager, PicInfoActivity activity) {
		super();
		mPager = pager;
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no arguments the path is empty, so only Urls.main itself is requested.
		super.onCreate(savedInstanceState);

		// Get image number from the passed in arguments
		mImageNum = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.draw_detail_fragment, container,
				false);
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		mImageView.setViewPager(mPager);
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading happens only when the host is PicInfoActivity; under any other host the view
		// stays empty.
		if (PicInfoActivity.class.isInstance(getActivity())) {
			// Get the ImageWorker from the PicInfoActivity.
			mImageWorker = PicInfoActivity.mImageWorker;
			
			System.out.println(Urls.main + mImageNum);
			// The request URL is Urls.main with the resId path appended directly.
			mImageWorker.loadImage(Urls.main + mImageNum, mImageView);

		}

		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity())
				&& Utils.hasActionBar()) {
			// Clicks reach the host only when it implements OnClickListener and
			// Utils.hasActionBar() is true.
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/**
	 * Cancels the asynchronous work taking place on the ImageVIew.
	 */
	public void cancelWork() {
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		// After this, any method that uses mImageView would hit null, so cancelWork has to be the
		// last call on this fragment's view.
		mImageView = null;
	}

}

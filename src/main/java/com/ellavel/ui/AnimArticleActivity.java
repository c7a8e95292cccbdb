/*
 * Shows the articles passed in the Intent as swipeable pages, one fragment per item, starting at
 * the tapped position. mCurrentItem follows the selected page and drives the favourite button,
 * read marking, comments and sharing. A share panel is shown and hidden with a 3D rotation, and a
 * double tap on a page slides the title bar in or out. Pop-up and fixed ads are requested two
 * seconds after creation.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.HwbAraticleFragment;
import com.ellavel.loadimage.Utils;
import com.ellavel.view.Rotate3dAnimation;

import java.util.List;

/**
 * @Description 内容部分的页面 ViewPager 的wrapContent
 */
public class AnimArticleActivity extends BaseArticleActivity implements ViewPager.OnPageChangeListener, ImageDetailViewPager.OnViewListener {
	ArticlePagerAdapter mAdapter;
	ImageDetailViewPager mViewPager;
	View fav_btn;
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	List<Listitem> items;
	int position = 0;
	/**
	 * Slides in from one own height above to its resting place; top_ta_out does the reverse, and
	 * the bottom pair does the same from below. initFragment sets every duration to 400 ms.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	TranslateAnimation top_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	TranslateAnimation botton_ta_in = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	TranslateAnimation botton_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
	/**
	 * FX is the share panel. Its visibility decides what the share, xl and tx buttons and the
	 * double tap do.
	 */
	View FX = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anim_article);
		FX = findViewById(R.id.fx_cont);
		initFragment();
		// The ads are requested once, 2000 ms after onCreate, through the shared Utils.h handler.
		Utils.h.postDelayed(new Runnable() {
			public void run() {
				new ClientShowAd().showAdPOP_UP(AnimArticleActivity.this, 6, "");
				new ClientShowAd().showAdFIXED_Out(AnimArticleActivity.this, 5, "");
			}
		}, 2000);
	}

	/**
	 * @Description 初始化函数：读取传入的列表数据，设置 ViewPager 以及收藏按钮的状态。
	 */
	public void initFragment() {
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);
		// items must be non-empty and position must be a valid index into it, since get(0) and
		// get(position) below are not checked.
		position = getIntent().getIntExtra("position", 0);
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		// A leading item whose nid is the empty string is dropped before the current item is
		// chosen, and position shifts down with it so it still points at the tapped item.
		if (items.get(0).nid != null && "".equals(items.get(0).nid)) { // 首项 nid 为空字符串时移除该项。
			items.remove(0);
			if (position != 0)
				position--;
		}
		// The trimmed list is shared through ShareApplication.items.
		ShareApplication.items = items;
		// The current item is picked before the ad entry is removed, so it is the tapped item as
		// the list stood before that removal.
		mCurrentItem = items.get(position);
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// The match depends on Listitem.equals, and only the first matching entry is removed. When
		// one is removed and position is nonzero, position drops by one; position 3 becomes 2.
		if (items.remove(aditem)) { // 若 items 中包含广告元素则删除广告
			if (position != 0) { // 若点击的不是第一个数据，则索引值自减1，达到列表和内容匹配的效果。
				position--;
			}
		}
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		System.out.println("  []  " + items.size());
		// The page count is the list size after both removals.
		mAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), items.size());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		// One page on each side stays alive; pages further away go through destroyItem.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnViewListener(this);
		fav_btn = findViewById(R.id.title_fav);
		// An item counts as a favourite when listitemfa holds a row with its n_mark.
		if (DBHelper.getDBHelper().counts("listitemfa", markClause(mCurrentItem.n_mark)) > 0) {
			((TextView) fav_btn).setText("已收藏");
		} else {
			((TextView) fav_btn).setText("收藏");
		}
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so the
	 * mark a'b gives n_mark='a''b'. A null mark becomes the text null through String.valueOf.
	 */
	private static String markClause(String mark) {
		return "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(mark));
	}

	/**
	 * 内容的adapter
	 */
	public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The count is fixed when the adapter is built and does not follow later changes to items.
		 */
		private final int mSize;

		public ArticlePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its index plus the pager and this activity. A new fragment is built
			// whenever the state adapter needs that page.
			return HwbAraticleFragment.newInstance_2(position, mViewPager, AnimArticleActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The fragment's work is cancelled before the page is removed. Any exception from the
			// superclass removal is printed and swallowed.
			AraticleFragment fragment = (AraticleFragment) object;
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = FX.getWidth() / 2.0f;
		final float centerY = FX.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0f, true);
		rotation.setDuration(400);
		rotation.setInterpolator(new AccelerateInterpolator());

		// 动画结束后切换分享面板的显示状态
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility flips only when the rotation ends. A hidden panel becomes visible
				// after its 90-to-0 turn, and a shown one is hidden after its 0-to-90 turn.
				if (FX.getVisibility() == View.GONE
						|| FX.getVisibility() == View.INVISIBLE) {
					FX.setVisibility(View.VISIBLE);
				} else {
					FX.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}

		});
		FX.startAnimation(rotation);
	}

	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_fav:
			// The check uses the escaped clause, while delete binds n_mark as an argument; both
			// match the same rows.
			if (DBHelper.getDBHelper().counts("listitemfa", markClause(mCurrentItem.n_mark)) > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				((TextView) v).setText("收藏");
			} else {
				try {
					// show_type is set to 0 on the current item before it is stored. If the insert
					// throws, the label change and the toast are skipped, so the button keeps its
					// unfavourited label.
					mCurrentItem.show_type = "0";
					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					((TextView) v).setText("已收藏");
					Utils.showToast("收藏成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_share: // 分享按钮利用旋转动画显示或隐藏分享面板
			// A hidden panel rotates from 90 to 0 degrees, and a shown one from 0 to 90.
			if (FX.getVisibility() == View.GONE || FX.getVisibility() == View.INVISIBLE) {
				applyRotation(90, 0);
			} else {
				applyRotation(0, 90);
			}
			break;
		case R.id.title_comment: // 打开评论列表
			Intent intent = new Intent();
			// The comment list receives the article's nid as id.
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(
					com.ellavel.wb.R.string.activity_article_comment_list));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter,
					R.anim.setting_close_exit);
			break;
		case R.id.xl:
			// The share buttons act only while the panel is visible. The panel is hidden, then the
			// share screen opens for sina with the link, article id, title, picture and
			// description; a null link or picture is sent as an empty string.
			if (FX.getVisibility() == View.GONE
					|| FX.getVisibility() == View.INVISIBLE) {

			} else {
				FX.setVisibility(View.GONE);
				Intent i1 = new Intent();
				i1.setAction(getResources().getString(
						com.ellavel.wb.R.string.activity_share));
				i1.putExtra("sname", "sina");
				i1.putExtra("shorturl", shorturl == null ? "" : shorturl);
				i1.putExtra("aid", mCurrentItem.nid);
				i1.putExtra("title", mCurrentItem.title);
				i1.putExtra("picurl", picurl == null ? "" : picurl);
				i1.putExtra("comment", mCurrentItem.des);
				startActivity(i1);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
			}
			break;
		case R.id.tx:
			// Works like the xl case, but opens the share screen for target qq.
			if (FX.getVisibility() == View.GONE
					|| FX.getVisibility() == View.INVISIBLE) {

			} else {
				FX.setVisibility(View.GONE);
				Intent i = new Intent();
				i.setAction(getResources().getString(
						com.ellavel.wb.R.string.activity_share));
				i.putExtra("sname", "qq");
				i.putExtra("shorturl", shorturl == null ? "" : shorturl);
				i.putExtra("aid", mCurrentItem.nid);
				i.putExtra("title", mCurrentItem.title);
				i.putExtra("picurl", picurl == null ? "" : picurl);
				i.putExtra("comment", mCurrentItem.des);
				startActivity(i);
				overridePendingTransition(R.anim.setting_close_enter,
						R.anim.setting_close_exit);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter,
				R.anim.xwbl_close_exit);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) { // 继承 viewpager 的页面切换接口方法，保证收藏按钮、阅读状态的实时更改。
		mCurrentItem = items.get(page);
		System.out.println("onPageSelected" + page + " " + mCurrentItem.title);
		if (DBHelper.getDBHelper().counts("listitemfa", markClause(mCurrentItem.n_mark)) > 0) {
			((TextView) fav_btn).setText("已收藏");
		} else {
			((TextView) fav_btn).setText("收藏");
		}
		DBHelper db = DBHelper.getDBHelper(); // 更改其阅读状态
		// The read flag is updated only for items that already have a row in readitem; no row is
		// inserted here.
		if (db.counts("readitem", markClause(mCurrentItem.n_mark)) > 0) {
			DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		}
	}

	@Override
	public void onDoubleTap() {
		// An open share panel is rotated away first.
		if (FX.getVisibility() == View.GONE
				|| FX.getVisibility() == View.INVISIBLE) {

		} else {
			applyRotation(0, 90);
		}
		final View view = findViewById(com.ellavel.wb.R.id.title);
		if (view.getVisibility() == View.VISIBLE) {
			// When hiding, GONE is set only after the slide-out ends, so the bar is seen leaving.
			// When showing, VISIBLE is set at once, so the slide-in is drawn. This listener is
			// attached to the shared out animation on every hide.
			top_ta_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					FX.invalidate();
				}
			});
			view.startAnimation(top_ta_out);
		} else {
			view.startAnimation(top_ta_in);
			view.setVisibility(View.VISIBLE);
			FX.invalidate();
		}
	}

	@Override
	public void onSingleTapConfirmed() {

	}

	@Override
	public void onLongPress() {

	}

	@Override
	public void onLeftOption(boolean isALike) {

	}

	@Override
	public void onRightOption(boolean isALike) {

	}

}

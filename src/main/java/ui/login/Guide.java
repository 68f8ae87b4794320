/*
 * Runs a three-page swipeable intro whose last page reveals a button to the login screen. The
 * adapter builds each page from the matching image and background entries, and the listener moves
 * the indicator while scrolling and toggles the button when a page settles.
 */
package ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import base.BaseActivity;

import com.example.sharedpraking.R;

import util.Indicatior;

public class Guide extends BaseActivity {
	private Indicatior ind;
	private ViewPager pager;
	private int[] color = { R.color.bg0_color, R.color.bg1_color,
			R.color.bg2_color };
	/**
	 * Indexed by pager position together with color, so both arrays need an entry for each of the
	 * getCount() pages.
	 */
	private int[] help = {R.drawable.bg0,
			R.drawable.bg1,
			R.drawable.bg2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ind = (Indicatior) findViewById(R.id.indicatior1);
		pager = (ViewPager) findViewById(R.id.pager);
		MyPagerAdapter adapter = new MyPagerAdapter();
		// With three pages, a limit of 2 on each side keeps every created page alive, so swiping
		// back does not rebuild one.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Guide.this, Login.class));
				finish();
			}
		});
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The position plus the fractional offset, e.g. 0 and 0.5 halfway between the first
			// and second page, lets the indicator follow the finger.
			ind.movePoint(position, positionOffset);
		}
		@Override
		public void onPageSelected(int page) {
			// Index 2 is the last of the three pages, so the button is shown only there.
			if (page == 2) {
				findViewById(R.id.button1).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			}
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			pager.removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is inflated fresh and added straight to the pager; destroyItem removes
			// that same view object.
			View view = getLayoutInflater().inflate(R.layout.viewpage, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			imageView.setImageResource(help[position]);
			imageView.setBackgroundResource(color[position]);
			pager.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}
	}
}

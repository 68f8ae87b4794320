/*
 * Adds a pull-down refresh header and a load-more footer to a ListView; loading more can be
 * started by a tap or an upward swipe. onTouchEvent follows the finger to size the header, and on
 * release it decides whether to call onRefresh or onLoadMore on the listener. The owner must then
 * call stopRefresh or stopLoadMore to reset the header or the footer. mPullRefreshing and
 * mPullLoading stop either action from starting twice while it runs, and loading more happens only
 * after setPullLoadEnable(true).
 */
package util.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sharedpraking.R;

/**
 * 下拉刷新、加载更多的ListView。
 * 头部固定在位置0（列表项从位置1开始），底部在setAdapter时加在页面自己的底部之后。
 */
public class XListView extends ListView {

	private View mHeaderContent;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded;

	private IXListViewListener mListener;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	/**
	 * -1 means no gesture is in progress; both values are reset when the finger lifts.
	 */
	private float mLastY = -1;
	private float mDownY = -1;
	private int mHeaderHeight;// 头部的可见高度
	private final int mTriggerHeight;// 松手时超过这个高度就刷新/加载

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 120 px at density 2.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is added in the constructor, before any adapter, so it is always at position
		// 0. The null data and false make it non-selectable.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer is another way to load more, guarded the same way as the swipe.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content starts hidden and stays hidden until the owner enables loading.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 自己的底部放在最后
		if (!mFooterAdded) {
			// The flag makes sure the footer is added only once, so later setAdapter calls do not
			// add duplicates.
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		// Disabling also clears any load in progress and resets the footer text, so a later enable
		// starts from a clean state.
		if (!enable) {
			mPullLoading = false;
			mFooterProgress.setVisibility(GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; otherwise it hides the spinner and collapses
		// the header to zero height.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(GONE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so pushing up on an open header can close it but not
		// go past closed.
		mHeaderHeight = height < 0 ? 0 : height;
		mHeaderContent.getLayoutParams().height = mHeaderHeight;
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// Ignored while loading is disabled or a load is already running, so the listener is not
		// called twice before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The raw screen Y is used, so a change in the header's height does not shift the measured
		// finger position.
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down, for example when the down went elsewhere, starts
			// tracking here with a delta of zero.
			if (mLastY == -1) {
				mLastY = y;
				mDownY = y;
			}
			float deltaY = y - mLastY;
			mLastY = y;
			// 在顶部下拉：拉出头部
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// Finger travel is damped by 1.8, so a 90 px drag grows the header by 50 px. Once
				// the header is open, upward moves shrink it through this same line.
				// setSelection(0) keeps the list pinned to the top while the header grows.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 1.8f));
				mHeaderHint.setText(mHeaderHeight > mTriggerHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:// 松手
			// An open header takes precedence. The load-more check runs only when no header is
			// showing or a refresh is already running. It needs the finger to have moved up more
			// than the trigger height since the down, with the last position in view; that count
			// includes the header and the footer.
			if (!mPullRefreshing && mHeaderHeight > 0) {
				// If released past the trigger height, the header stays at the trigger height with
				// the spinner while onRefresh runs. If released short of it, the header collapses.
				if (mHeaderHeight > mTriggerHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mTriggerHeight);
					mHeaderProgress.setVisibility(VISIBLE);
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mDownY != -1 && mDownY - y > mTriggerHeight
					&& getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉：加载更多
				startLoadMore();
			}
			// Reset so the next gesture starts fresh.
			mLastY = -1;
			mDownY = -1;
			break;
		}
		// The event is always passed on to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}

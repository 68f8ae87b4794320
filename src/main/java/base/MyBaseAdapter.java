/*
 * A base list adapter whose getItem always returns null and whose item id is the row position, so
 * subclasses supply only the count and the views.
 */
package base;

import android.widget.BaseAdapter;

/**
 * 列表适配器的父类，子类只需实现getCount和getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	public MyBaseAdapter() {
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

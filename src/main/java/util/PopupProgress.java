/*
 * Wraps a full-screen PopupWindow that shows the loading layout. Build it once, show it centered
 * over any view in the target window, and call dismiss when the work is done.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.sharedpraking.R;

public class PopupProgress 
{
	private PopupWindow mPopup;
	private Context mContext;
	public PopupProgress(Context context)
	{
		mContext = context;
		View popview = LayoutInflater.from(mContext).inflate(R.layout.popup_loading, null);
		mPopup = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public void show(View parent)
	{
		mPopup.showAtLocation(parent,Gravity.CENTER,0,0);
	}
	
	public void dismiss()
	{
		// The guard makes dismiss a no-op when the popup is not showing, so repeated calls are
		// harmless.
		if(mPopup.isShowing())
			mPopup.dismiss();
	}
}

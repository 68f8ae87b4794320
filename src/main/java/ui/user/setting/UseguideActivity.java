/*
 * Shows a two-row guide menu configured entirely by the launching intent: the header title and
 * both row labels come from extras, and the url code "1", "2" or "3" picks a pair of page
 * addresses under help_url. Tapping row 0 or 1 opens Web with that row's label and address, and
 * the back button finishes the screen.
 */
package ui.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import base.MyBaseAdapter;

import com.example.sharedpraking.R;

import ui.user.Web;

public class UseguideActivity extends Activity implements View.OnClickListener {

	private String[] Title;
	private String help_url="http://api.example/wechat/center/";
	private String[] guideurl;
	private String title;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useguide);
		// initdata must run first because initTitleBar sets the header from the title field it
		// fills.
		initdata();
		initTitleBar();
		initView();
	}
	
	private void  initdata() {
		Intent intent=getIntent();
		title=intent.getStringExtra("title");
		String subtitle1=intent.getStringExtra("subtitle1");
		String subtitle2=intent.getStringExtra("subtitle2");
		String url=intent.getStringExtra("url");
		// Each code yields two page paths under help_url, index-aligned with subtitle1 and
		// subtitle2, e.g. "2" gives parkMethod for row 0 and parkRule for row 1.
		if (url.equals("1")) {
			guideurl=new String[]{help_url+"carportBound",help_url+"carportCreate"};
		}
		else if (url.equals("2")) {
			guideurl=new String[]{help_url+"parkMethod",help_url+"parkRule"};
		}
		else if (url.equals("3")) {
			guideurl=new String[]{help_url+"hireMethod",help_url+"hireRule"};
		}
		// Title and guideurl share indices, so row i shows Title[i] and opens guideurl[i].
		Title = new String[] { subtitle1, subtitle2 };
	}
	
	private void initView() {
		ListView mListView= (ListView) findViewById(R.id.listView1);
		MyAdapter adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =null;
				// Only positions 0 and 1 exist, since getCount returns Title.length, which is
				// always 2 here.
				switch (position) {
				case 0:
					intent = new Intent(UseguideActivity.this,Web.class);
					intent.putExtra("title", Title[0]);
					intent.putExtra("url", guideurl[0]);
					break;
				case 1:
					intent = new Intent(UseguideActivity.this,Web.class);
					intent.putExtra("title", Title[1]);
					intent.putExtra("url", guideurl[1]);
					break;
				
				default:
					break;
				}
				if(intent!=null){
					startActivity(intent);
				}
			}
		});
	}

	class MyAdapter extends MyBaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.mycar_item, null);
				holder.num = (TextView) convertView.findViewById(R.id.mycar_tv_carnum);
				holder.title = (TextView) convertView.findViewById(R.id.mycar_tv_num);
				holder.view = convertView.findViewById(R.id.view1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the last of the two rows hides its divider, so no line is drawn under the
			// list's end.
			if (position==Title.length-1) {
				holder.view.setVisibility(View.INVISIBLE);
			}else {
				holder.view.setVisibility(View.VISIBLE);
			}
			// The number view of the shared row layout is hidden because guide rows show only a
			// label.
			holder.num.setVisibility(View.INVISIBLE);
			holder.title.setText(Title[position]);
			return convertView;
		}
		@Override
		public int getCount() {
			return Title.length;
		}
	}
	
	public class ViewHolder{
		TextView title,num;
		View view;
	}
	private void initTitleBar() {
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.useguide, menu);
		return true;
	}

}

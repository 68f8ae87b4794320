/*
 * Shows a web page inside the app. The caller's intent supplies the URL and a fallback title, the
 * title bar shows the page's own title as it arrives, and a progress bar tracks loading.
 * initWebView runs from onCreate and again from the retry button; it loads only when the network
 * is connected, and otherwise hides the view and switches to cache-first mode. The back key walks
 * the page history before leaving the screen.
 */
package ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;

import com.example.sharedpraking.R;

import util.NetUtils;
import util.ToastUtils;

@SuppressLint("SetJavaScriptEnabled")
public class Web extends BaseActivity implements View.OnClickListener {
	private ImageView btnleft;
	private TextView tv_title;
	// 定义加载webview的url
	private String url = "http://www.carport.example";
	private String Title = "示例停车";
	private WebView webView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		Title = intent.getStringExtra("title");
		// The title bar must be set up before initWebView, because the chrome client writes to
		// tv_title when a page title arrives.
		initTitleBar();
		initWebView();
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 改写物理按键——返回的逻辑
		boolean b;
		// Back steps to the previous page and consumes the key; only when there is no earlier page
		// does the normal back behaviour close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();// 返回上一页面
				b = true;
			} else {
				b = super.onKeyDown(keyCode, event);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void initWebView() {
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView1);
		if (NetUtils.isNetConnected(this)) {
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
			ToastUtils.show(this, "请连接网络。");
		}
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 扩大比例的缩放
		webSettings.setUseWideViewPort(true);
		// 以比例的形式显示
		webSettings.setLoadWithOverviewMode(true);
		// Clients are attached and the page loaded only on the connected path; offline, nothing is
		// loaded and only the cache mode is changed to prefer cached content.
		if (NetUtils.isNetConnected(this)) {
			// 加载需要显示的网页
			webView.loadUrl(url);
			// 设置Web视图
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e("setWebViewClient", "url" + url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// When the page reports this not-found title, the caller's title is shown
					// instead.
					if ("找不到网页".equals(title)) {
						tv_title.setText(Title);
					} else {
						tv_title.setText(title);
					}
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress 1 to 99 shows and updates the bar; 0 and 100 hide it, so a finished
					// load removes it.
					if (0 < newProgress && newProgress < 100) {
						mProgressBar.setVisibility(View.VISIBLE);// 显示进度条
						mProgressBar.setProgress(newProgress);// 设置加载进度
					} else {
						mProgressBar.setVisibility(View.GONE);// 隐藏进度条
					}
					super.onProgressChanged(view, newProgress);
				}
			});
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	private void initTitleBar() {
		tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setText(Title);
		btnleft = ((ImageView) findViewById(R.id.btn_left));
		btnleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.button1:
			// Retry re-checks the network and reloads the page, setting both clients again on each
			// call.
			initWebView();
			break;
		}
	}
}

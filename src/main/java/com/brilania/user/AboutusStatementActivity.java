/*
 * Loads one protocol or help page into a WebView, chosen by the "filepath" intent extra. That key
 * sets both the title text and the page name appended to Urls.URL + "/protocol/". The help page
 * gets a single-column layout; the other pages get zoom controls. The default zoom is set from
 * screen density, and a progress bar stays visible until the WebChromeClient reports 100 percent.
 */
package com.brilania.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;

/**
 * 关于路怒声明
 */
public class AboutusStatementActivity extends Activity {

	private TopTitleView topTitleView;
	private WebView webView;
	private ProgressBar load_progress;
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_aboutusstatement);
		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		webView = (WebView) findViewById(R.id.webview);

		// A missing extra makes equals throw here; an unrecognised value leaves the title not
		// shown and the filename empty.
		String sfile=getIntent().getStringExtra("filepath");
		String filename="";
		if(sfile.equals("agreement")){
			topTitleView.show("用户协议",true,"");
			filename="userregister";
		}else if(sfile.equals("private")){
			topTitleView.show("隐私声明",true,"");
			filename="disclaimer";
		}else if(sfile.equals("userillegal")){
			topTitleView.show("违法停车拍照服务协议",true,"");
			filename="userillegal";
		}else if(sfile.equals("userinfo")){
			topTitleView.show("用户使用协议",true,"");
			filename="userinfo";
		}else if(sfile.equals("lunuhelp")){
			topTitleView.show("路怒帮助",true,"");
			filename="lunuhelp";
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Only the help page is reflowed to one column to fit the screen; the other pages keep
		// their layout and can be zoomed instead.
		if(sfile.equals("lunuhelp")){
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setLoadWithOverviewMode(true);
		}else{
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(false);// 水平不显示
			webView.getSettings().setSupportZoom(true); // 支持缩放
			webView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放控件
			webView.setHorizontalScrollbarOverlay(true); // 水平滚动条覆盖在内容上
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scale = dm.densityDpi;
		// Matches only exact densities: 240 dpi gives FAR and 160 dpi gives MEDIUM; any other
		// value, such as 320 dpi, falls to CLOSE.
		if (scale == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		} else if (scale == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);// SET_DEFAULT_ZOOM_MEDIUM
		} else {
			webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE); // SET_DEFAULT_ZOOM_CLOSE
		}
		
		load_progress.setVisibility(View.VISIBLE);
		// For example, "private" gives Urls.URL + "/protocol/disclaimer".
		String sdisclaimer=Urls.URL+"/protocol/"+filename;
		// loadUrl returns at once, so the progress bar is hidden when the page has loaded instead.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					load_progress.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.loadUrl(sdisclaimer);
		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutusStatementActivity.this.finish();
			}
		});
	}

}

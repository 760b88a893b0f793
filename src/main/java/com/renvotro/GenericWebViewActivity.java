/*
 * Loads the URL passed in the url_to_load extra into a WebView with JavaScript enabled, and shows
 * a progress bar while pages load. Each link navigation inside the WebView raises a counter, and
 * Back steps through WebView history while that counter is positive before the key reaches the
 * activity.
 */
package com.renvotro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class GenericWebViewActivity extends Activity 
{

	public static final String URL_TO_LOAD = "url_to_load" ;
	protected WebView _webView = null;
	protected String _urlToLoad = null;
	protected int _numberOfHits = 0;
	protected ProgressBar _progressBar = null;
	protected Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_web_view);

		//rendering using webview
		_webView = (WebView) findViewById(R.id.webview);
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		_webView.canGoBack();

		_webView.setWebViewClient(new MyWebViewClient());
		_webView.setWebChromeClient(new MyChromeWebViewClient());
		_progressBar = (ProgressBar) findViewById(R.id.progressBar);

		WebSettings ws = _webView.getSettings();
		if(ws != null) 
		{
			ws.setJavaScriptEnabled(true);
		}
		Bundle bundle = getIntent().getExtras();

		if(bundle != null)
		{
			String urlToLoad = bundle.getString(URL_TO_LOAD);
			if(urlToLoad != null) 
			{
				_webView.loadUrl(urlToLoad);
			}
		}
	}

	public void onResume() 
	{
		super.onResume();
		// The counter restarts at -1 on every resume. After three link navigations it is 2, so two
		// Back presses go back inside the page and the third reaches the activity.
		_numberOfHits = -1;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean retVal = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (_numberOfHits > 0)) 
		{
			_numberOfHits--;
			_webView.goBack();
			retVal = true;
		} 
		else 
		{
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}


	private class MyWebViewClient extends WebViewClient 
	{

		/**
		 * Returning false lets the WebView load the URL itself; the counter only keeps count.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			_numberOfHits++;
			return false;
		}
	}

	private class MyChromeWebViewClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Any value below 100 shows the bar, and 100 hides it a second later. The Handler was
			// created with the activity on the main thread, so the hide runs there.
			if(progress != 100)
			{
				if(_progressBar.getVisibility() == View.INVISIBLE)
					_progressBar.setVisibility(View.VISIBLE);

			}
			else
			{
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						_progressBar.setVisibility(View.INVISIBLE);
					}
				}, 1000);
			}
			_progressBar.setProgress(progress);
		}
	}
}

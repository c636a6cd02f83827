/*
 * Shows a single news entry taken from the starting Intent: its title and, when links are given,
 * buttons that open the source or download address in a viewing app. All values are read once in
 * onCreate, and the buttons' click handlers read the stored URLs.
 */
package goko.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import goko.general.c.DeviceIdProvider;
import goko.ws2.R;

import java.util.Locale;

import org.json.JSONObject;

public class Activity_news extends ActionBarActivity {

	LinearLayout newsContainer;
	private Button sourceButton, downloadButton;
	private Toolbar toolbar;
	private String locale;
	private String deviceId;
	Context context = this;
	static JSONObject json = new JSONObject();
	int newsId; 
	String sourceUrl, downloadUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		// The device id is fetched once when the screen is created.
		DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
		deviceId = deviceIdProvider.getDeviceId();
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		    setSupportActionBar(toolbar);
		    toolbar.setBackgroundColor(getResources().getColor(R.color.wearwebsite));
		}

		// Get locale
		locale = String.valueOf(Locale.getDefault());
		
		Intent intent = getIntent();
		final String nameNews = intent.getStringExtra("name_news");
		// Falls back to 0 when the Intent carries no "id_news" extra.
		newsId = intent.getIntExtra("id_news", 0);
		sourceUrl = intent.getStringExtra("source_news");
		downloadUrl = intent.getStringExtra("url_download");
		
		
		sourceButton = (Button)findViewById(R.id.b_source);
		// The "source_news" extra must be present, since equals is called on it; the button is
		// made visible only for a non-empty URL, and otherwise keeps its layout visibility.
		if (!sourceUrl.equals(""))
			sourceButton.setVisibility(View.VISIBLE);
		sourceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL goes to whichever app handles ACTION_VIEW for it, such as a browser.
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl)));
			}
			
		});
		
		downloadButton = (Button)findViewById(R.id.b_download);
		// Same rule as the source button, applied to the "url_download" extra.
		if (!downloadUrl.equals(""))
			downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(downloadUrl)));
			}
			
		});

		// Set name
		TextView name_news = (TextView)findViewById(R.id.tV_name_news);
		name_news.setText(nameNews);
		
		// News container
		newsContainer = (LinearLayout)findViewById(R.id.lL_news);

	}
	
 

	 
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	 
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Up closes this screen and returns to whatever screen is below it in the back stack.
	        switch (item.getItemId()) {
          case android.R.id.home:
              // Respond to the action bar's Up/Home button
          	finish();
              break;
	        }
	        return true;
	    }
	
}

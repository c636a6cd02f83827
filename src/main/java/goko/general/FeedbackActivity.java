/*
 * Collects a user's feedback text and sends it as an email through whichever mail app the user
 * picks. The message body appends a block of diagnostics: stored user id, device name, language,
 * the ANDROID_ID setting, SDK level and app version code.
 */
package goko.general;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import goko.general.c.DeviceInfo;
import goko.ws2.R;

public class FeedbackActivity extends AppCompatActivity {

	private FeedbackActivity activity;
	private EditText messageText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		activity = this;
		messageText = (EditText)findViewById(R.id.editText);
	}

	public void cancelClick(View view) {
		finish();
	}
	
	/**
	 * Builds the email only on confirm, so the diagnostics are read at send time.
	 */
	public void okClick(View view) {
		
		DeviceInfo info = new DeviceInfo();
		
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Falls back to 0 when no "id_user" preference has been stored.
		int userId = myPrefs.getInt("id_user", 0);
		
		
		// Both stay 0 if the package lookup throws, because sdkVersion is assigned only after
		// versionCode succeeds.
		int versionCode = 0;
		int sdkVersion = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	
	    Intent i = new Intent(Intent.ACTION_SEND);
	    // The message/rfc822 type limits the chooser to apps that handle email.
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
	    
	    String subject = "FEEDBACK - " + getResources().getString(R.string.app_name);
	    
	    // The run of newlines keeps the diagnostics well below the user's own text.
	    String message = messageText.getText() + "\n\n\n\n\n\n\n\n\n\n\n" + "DEVELOPER INFO: " + "\n";
	    message += "ID: " + userId+ "\n";
	    message += "Device: " + info.getDeviceName() + "\n";
	    message += "Language: " + info.getLanguage(activity) + "\n";
	    
	    // The device's ANDROID_ID secure setting is reported under the label "Hash".
	    message += "Hash: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "\n";
	    message += "SDK: " + sdkVersion + "\n";
	    message += "ADK: " + versionCode;
	    
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    i.putExtra(Intent.EXTRA_TEXT   , message);
	    try {
	        // A chooser lets the user pick the mail app; when no app can take the Intent, a short
	        // toast is shown instead.
	        startActivity(Intent.createChooser(i, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
}

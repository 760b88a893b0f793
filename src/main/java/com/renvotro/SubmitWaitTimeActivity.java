/*
 * Lets the user pick a wait time from a spinner and posts it to the server for a ride or for the
 * other place type, chosen by the "is_ride" extra. The spinner listener stores the chosen text in
 * waitTime. The submit button runs postData on a pool thread through SubmitWaitTimeAsyncTask,
 * which shows a progress dialog and then a success or failure dialog based on the returned HTTP
 * status.
 */
package com.renvotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubmitWaitTimeActivity extends Activity {

	private Button btnSubmit;
	
	private Spinner spinner1;
	private String waitTime; 
	private String id;
	/**
	 * The default is true when the extra is absent, so a missing flag posts to the ride endpoint.
	 */
	private boolean isRide = false;
	private Context mContext;
	private ProgressDialog submitWaitTimeDialog;

	/**
	 * The format slots are filled in order with the id and the selected wait time.
	 */
	private String rideSubmitWaitTimeUrl = "http://admin.parkservice.example/xml.php?method=setwait&rideid=%s&wait=%s";
	private String restSubmitWaitTimeUrl = "http://admin.parkservice.example/xml.php?method=setwaitrest&restid=%s&wait=%s";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.submit_wait_time_layout);

		Intent intent = getIntent();
		if(intent != null) {
			isRide = intent.getBooleanExtra("is_ride", true);
			id = intent.getStringExtra("park_id");
			String parkName = intent.getStringExtra("park_name");
			
			// parkName fills the placeholder in the message string; a missing extra is formatted
			// as "null".
			String message = String.format(getString(R.string.submit_screen_message), parkName);
			
			TextView submitMsg = (TextView) findViewById(R.id.submit_message);
			submitMsg.setText(message);
		}
		
		addListenerOnButton();
		addListenerOnSpinnerItemSelection();
	}
	
	public void addListenerOnSpinnerItemSelection(){
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner1.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}

	public void addListenerOnButton(){
		// Both setup methods look up the spinner, so calling them in either order leaves spinner1
		// set.
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Runs on the thread pool rather than the default serial executor, so it does not
				// wait behind other queued tasks.
				new SubmitWaitTimeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, 
				View view, int pos, long id) {
			// The item's display text is exactly what gets sent as the wait value.
			waitTime = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	private class SubmitWaitTimeAsyncTask extends AsyncTask<Void, Void, Integer> {


		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (submitWaitTimeDialog != null) {
				submitWaitTimeDialog.dismiss();
			}

			// Any status other than 200 shows the failure message, including the 0 that postData
			// returns when nothing was sent or the request threw.
			if(result == HttpStatus.SC_OK) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    		builder.setMessage("Successfully updated wait time");
	    		builder.setPositiveButton(android.R.string.ok, null);
	    		builder.create().show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    		builder.setMessage("Failed to update wait time");
	    		builder.setPositiveButton(android.R.string.ok, null);
	    		builder.create().show();
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitWaitTimeDialog = new ProgressDialog(mContext);
			submitWaitTimeDialog.setIndeterminate(true);
			submitWaitTimeDialog.setMessage("Submitting wait time");
			submitWaitTimeDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return postData();
		}
	}
	
	public int postData() {
		// Stays 0 when the id or wait time is missing or the request throws, and the caller
		// reports 0 as a failure.
		int status = 0;
	    HttpClient httpclient = new DefaultHttpClient();
	    
	    // waitTime stays null until the spinner reports its first selection.
	    if(id != null && waitTime != null) {
	    	HttpPost httppost;
	    	if(isRide) {
	    		httppost = new HttpPost(String.format(rideSubmitWaitTimeUrl, id, waitTime));    		
	    	} else {
	    		httppost = new HttpPost(String.format(restSubmitWaitTimeUrl, id, waitTime));
	    	}

		    // Execute HTTP Post Request
		    try {
		        HttpResponse response = httpclient.execute(httppost);
		        status = response.getStatusLine().getStatusCode();
		    } catch (ClientProtocolException e) {
		    } catch (IOException e) {
		    } finally {
		    	// A new client is created for each call, so its connection manager is shut down
		    	// after every post, whether it succeeded or failed.
		    	httpclient.getConnectionManager().shutdown();
		    }
	    }
	    
	    return status;
	}
}

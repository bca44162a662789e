/*
 * Shows a grid built from AppState.profileItems and decides what a tap does from the item's
 * position and from flags kept in UserPrefs. Depending on the tier, a tap opens the person's
 * Facebook profile, opens the store through PagerTabsActivity, starts a server update or publishes
 * a feed post through SimpleFacebook. Server updates run in UpdateTask, which calls updateServer
 * off the UI thread. The sharing field tells updateServer which action to report, so it must be
 * set before the task starts. After a rating update, rateApp opens the Play Store and rebuilds the
 * grid two seconds later.
 */
package com.cytalor.checker.who.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import profile.visitor.fb.fbook.stalker.R;

public class StalkersFragment extends android.support.v4.app.Fragment {
	View rootView;
	public GridView gridView;
	public ProfileGridAdapter adapter;
	PagerTabsActivity pagerActivity;
	RelativeLayout containerLayout;
	SimpleFacebook simpleFacebook;
	UserPrefs prefs;
	Dialog dialog;
	ProgressDialog progressDialog;
	
	boolean sharing = false;	
	/**
	 * The package lookup throws when the Facebook app is absent, and the catch then builds a web
	 * intent. Both branches append userId to the Uri text as it is.
	 */
	public  static Intent buildProfileIntent(Context context, String userId)
	{
	Intent intent;
	
	 Log.e("in intent", "id "+userId);
	    try
	    {
	        context.getPackageManager()
	                .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
	       intent = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("fb://profile/"+ userId));
	       
	     
	    } catch (Exception e)
	    {
	    	intent = new Intent(Intent.ACTION_VIEW,
		            Uri.parse("https://www.facebook.com/"+ userId)); //Falls back to the profile's web page
	    }
	    
	
	
	  return intent;
	}
	
	/**
	 * Runs after a feed publish completes. It stores the share flag, refreshes the grid on the UI
	 * thread so positions 15–19 see the new flag, then sets sharing to true before starting
	 * UpdateTask so updateServer reports a share.
	 */
	com.sromku.simple.fb.listeners.OnPublishListener shareListener = new com.sromku.simple.fb.listeners.OnPublishListener() {
        @Override
        public void onComplete(String response) {
        	// Set before the server call, so the share counts even if the request later fails.
        	prefs.setFacebookShare(true);
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 adapter.notifyDataSetChanged();
					
				}
			});
			sharing = true;
			new UpdateTask().execute();
          
        }

    };
	public void shareFeed()
	{
		String thePackageName = getActivity().getPackageName();
		Feed feed = new Feed.Builder()
	    .setMessage("Let's check Who Viewed Me On Facebook")
	    .setName("Let's check Who Viewed Me On Facebook")
	    .setCaption("Let's check Who Viewed Me On Facebook")
	    .setDescription("Let's check Who Viewed Me On Facebook")
	    .setPicture("https://lh3.googleusercontent.com/Ye8C-FgZoonQgh2wf4usin29Nx7-OTQEAcgLHQzQZS58qTHVul87ixSWOXEivkgyG1I=w300-rw")
	    .setLink("https://play.google.com/store/apps/details?id=" + thePackageName)
	    .build();
		
	    // The boolean and the listener are passed straight to SimpleFacebook. Only onComplete is
	    // overridden here.
	    simpleFacebook.publish(feed,true,shareListener);
	
	}
	public void rateApp()
	{
		// Returns early when the fragment is detached, since getActivity and startActivity need an
		// attached host.
		if(!isAdded()) return;
		String theAppPackageName = getActivity().getPackageName();
		// The market: scheme needs an installed store app. Without one, startActivity throws
		// ActivityNotFoundException and the web store page is opened instead.
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+theAppPackageName)));
		}
		catch(ActivityNotFoundException ex)
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + theAppPackageName)));
		}
		// The one-shot Timer runs the task once after 2000 ms on its own thread. The task cancels
		// the timer so that thread ends, then moves to the UI thread because the grid may only be
		// touched there.
		final Timer updateTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				updateTimer.cancel();
				pagerActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						prefs.setRateStar(true);
						// Setting a fresh adapter, instead of notifying the old one, makes the
						// grid rebind every cell from AppState.profileItems.
						adapter = new ProfileGridAdapter(pagerActivity, AppState.profileItems);
						gridView.setAdapter(adapter);
					}
				});
				
			}
		};
		updateTimer.schedule(timerTask, 2000);

	}
	public void loadMore()
	{
		// showErrorDialog only builds the dialog, so each failure path calls dialog.show
		// afterwards.
		if(!AppUtils.isNetworkAvailable(getActivity()))
		{
			showErrorDialog(getActivity().getResources().getString(R.string.no_connectivity));
			dialog.show();
			return;	
		}
		if(AppState.hasUsers)
		{
			// PagerTabsActivity.pageSizeC is static and shared with other code. Each call adds 10
			// while it is below 200, so 190 becomes 200, and after that the else branch shows the
			// dialog instead.
			if(PagerTabsActivity.pageSizeC<200)
			{
				PagerTabsActivity.pageSizeC+=10;
				adapter.notifyDataSetChanged();
				// Posted so the selection runs after the pending layout pass; getCount() - 1 then
				// selects the last row.
				gridView.post(new Runnable() 
				{
					
				    @Override
				    public void run() 
				    {
				        // Select the last row so it will scroll into view...
				       gridView.setSelection(adapter.getCount() - 1);
				    }
				});
			}
			else
			{
				showErrorDialog(getActivity().getResources().getString(R.string.no_connectivity));
				dialog.show();
			}
		}
		else
		{
			showErrorDialog(getActivity().getResources().getString(R.string.no_connectivity));
			dialog.show();
		}
		
	}
	public void showContent()
	{
		containerLayout.setVisibility(View.VISIBLE);
		AppState.contentShown = true;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The grid adapter wraps AppState.profileItems directly, so that list must be ready before
		// the view is built. The cast below requires the host activity to be a PagerTabsActivity,
		// or it throws ClassCastException.
		rootView = inflater.inflate(R.layout.layout5, null);
		prefs = new UserPrefs(getActivity());
		simpleFacebook = SimpleFacebook.getInstance();
		pagerActivity = (PagerTabsActivity)getActivity();
		gridView = (GridView)rootView.findViewById(R.id.player_list5);
		containerLayout = (RelativeLayout)rootView.findViewById(R.id.layout);
		
		adapter = new ProfileGridAdapter(pagerActivity, AppState.profileItems);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
				Intent intent;
				// Positions map to tiers 0–9, 10–14, 15–19, 20–24, 25–49, 50–99 and 100 and up,
				// and each tier checks its own flags. For example, a tap on position 30 calls
				// isStalkers50 and opens the store if the flag is false, or the profile if it is
				// true.
				if(position<=9)
				{
					// In the first ten positions, the isStalkers10 check applies only once
					// isTime24 is true. While isTime24 is false these positions open the profile
					// directly.
					if(prefs.isTime24())
					{
						if(!prefs.isStalkers10())
						{
							pagerActivity.showStalkersStore();
						}
						else
						{
							intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
							startActivity(intent);
						}
					}
					else
					{
						intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
						startActivity(intent);
					}
				}
				else if(position>=10 && position<=14)
				{
					Log.e("id", "id "+position);
					// Until the rate flag is set, a tap here reports a rating (sharing false)
					// instead of opening anything. After that, isStalkers25 decides.
					if(!prefs.isRateStar())
					{
						sharing = false;
						new UpdateTask().execute();
					}
					else
					{
						if(!prefs.isStalkers25())
						{
							pagerActivity.showStalkersStore();
						}
						else
						{
							intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
							startActivity(intent);
						}
					}
								}
				else if(position>=15 && position<=19)
				{
					// Until the share flag is set, a tap here publishes a feed. After that, the
					// same isStalkers25 check as positions 10–14 and 20–24 applies.
					if(!prefs.isFacebookShare())
					{
						shareFeed();
					}
					else
					{
						if(!prefs.isStalkers25())
						{
							pagerActivity.showStalkersStore();
						}
						else
						{
							intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
							startActivity(intent);
						}
					}
								}
				else if(position>=20 && position<=24)
				{
					Log.e("id", "id "+position);
					if(!prefs.isStalkers25())
					{
						pagerActivity.showStalkersStore();
					}
					else
					{
						intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
						startActivity(intent);
					}
				}
				else if(position>=25 && position<=49)
				{
					Log.e("id", "id "+position);
					if(!prefs.isStalkers50())
					{
						pagerActivity.showStalkersStore();
					}
					else
					{
						intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
						startActivity(intent);
					}
				}
				else if(position>=50 && position<=99)
				{
					Log.e("id", "id "+position);
					if(!prefs.isStalkers100())
					{
						pagerActivity.showStalkersStore();
					}
					else
					{
						intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
						startActivity(intent);
					}
				}
				else if(position>=100)
				{
					Log.e("id", "id "+position);
					if(!prefs.isStalkers200())
					{
						pagerActivity.showStalkersStore();
					}
					else
					{
						intent = buildProfileIntent(getActivity(), AppState.profileItems.get(position).getUserName());
						startActivity(intent);
					}
				}
				
				}
			
		});
		return rootView;
	}
	/**
	 * Does blocking network I/O, so it is called from UpdateTask's background thread. It picks the
	 * share or rate action from sharing, appends the stored user id, sends a POST with no body and
	 * reads the whole reply as UTF-8 text.
	 */
	public void updateServer()
	{
		URL url;
		String response;
		HttpURLConnection urlConnection = null;
		try {
			if(sharing)
			{
				url = new URL(
						"http://backend.example/profile.visitor.fb.fbook.stalker/action.php?do=update_share&face_id="+prefs.getUserId());
			}
			else
			{
				url = new URL(
						"http://backend.example/profile.visitor.fb.fbook.stalker/action.php?do=update_rate&face_id="+prefs.getUserId());
			}
		    Log.e("url", "url "+url);
	    
		   urlConnection = (HttpURLConnection) url
		                .openConnection();
		        // getResponseCode sends the request. For an error status, getInputStream then
		        // throws an IOException, which the catch turns into a null response.
		        urlConnection.setRequestMethod("POST");
		        System.out.println("Response Code: "
		                + urlConnection.getResponseCode());
		        BufferedInputStream in = new BufferedInputStream(
		                urlConnection.getInputStream());
		        response = org.apache.commons.io.IOUtils.toString(in, "UTF-8");
	        }
		   
		    catch (MalformedURLException e)
		    {
		            e.printStackTrace();
		            response = null;
		        } 
		    catch (ProtocolException e)
		  		{
		 			e.printStackTrace();
		 			response = null;
		  		} catch (IOException e)
		  		{
		  			e.printStackTrace();
		  			response = null;
		  		} finally
		  		{
		  			// The connection is released on every path before the response is examined.
		  			if (urlConnection != null) urlConnection.disconnect();
		  		}
		  		
		        // A null response means the request failed. The flag is still set, exactly as for
		        // a ResponseCode of 1 or 0, so failure and success lead to the same result.
		        if (response == null)
		        {
		            if(sharing)
			        {
		            	prefs.setFacebookShare(true);
			        }
			        else
			        {
			        	prefs.setRateStar(true);
			    		// rateApp starts activities and changes views, so it is posted to the UI
			    		// thread instead of being called from this background thread.
			    		pagerActivity.runOnUiThread(new Runnable() {
			    				
			    			@Override
			    			public void run() {
			    				rateApp();
			    				}
			    			});
			    		}
		        }
		        else
		        {
			        
		        	JSONObject json;
					try {
						json = new JSONObject(response);
						 // Only ResponseCode "1" or "0" sets a flag. Any other value, a missing
						 // key or unparseable text (JSONException) leaves the flags unchanged.
						 if(json.getString("ResponseCode").equals("1")){
					            if(sharing)
						        {
					            	prefs.setFacebookShare(true);
						        }
						        else
						        {
						        	prefs.setRateStar(true);
						    		pagerActivity.runOnUiThread(new Runnable() {
						    				
						    			@Override
						    			public void run() {
						    				rateApp();
						    				}
						    			});
						    		}

					         }
					        else if(json.getString("ResponseCode").equals("0"))
					         {
					        	 if(sharing)
							        {
						            	prefs.setFacebookShare(true);
							        }
							        else
							        {
							        	prefs.setRateStar(true);
							    		pagerActivity.runOnUiThread(new Runnable() {
							    				
							    			@Override
							    			public void run() {
							    				rateApp();
							    				}
							    			});
							    		}
					         }
		        	
						
						
					} catch (JSONException e) {
						// malformed responses are ignored
					}
		        	
		        }
	}
	/**
	 * Shows a progress dialog on the UI thread, runs updateServer in the background and dismisses
	 * the dialog when it returns. The dialog lives in the fragment's progressDialog field, not in
	 * the task.
	 */
	public class UpdateTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			updateServer();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}
		
	}
	public void showErrorDialog(String error)
	{
		// Builds a new dialog on each call and stores it in the dialog field for the caller to
		// show. With touch-outside and back cancelling both disabled, only the OK button closes
		// it.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		
		
		dialog.setContentView(R.layout.dialog_no_users);
		TextView errorText = (TextView)dialog.findViewById(R.id.dialog_text);
		errorText.setText(error);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

	}
}

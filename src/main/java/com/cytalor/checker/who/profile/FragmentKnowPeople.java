/*
 * Loads a page into a WebView with a set user agent, scrolls it on timers so more entries load,
 * then gets the page HTML through a JavaScript bridge and parses it on an AsyncTask into
 * ProfileItem2 entries. Those entries are appended to the shared Globals.profiles list behind the
 * grid, and numeric user names are then sent in two batches to an HTTP lookup with the stored
 * token to fill in display names. Control passes from setupWebView to PageLoadClient's timers,
 * HtmlBridge.processHTML, ParseFriendsTask.doInBackground, fetchFriendDetails and onPostExecute.
 * Flags such as pageStarted, pageFinished and reloadPending are shared by these steps and reset by
 * onCreateView and reset(). Grid taps open a detail dialog or a purchase prompt, depending on the
 * position and stored purchase flags.
 */
package com.cytalor.checker.who.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.DiamondImageView;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import profile.visitor.fb.fbook.stalker.R;

public class FragmentKnowPeople extends Fragment {
  View rootView;
  /**
   * Recreated in onCreateView and reset, and cleared before each load and on both logout paths in
   * the parser.
   */
  List<String> friendIds, friendNames;
  ScrollView scrollView;
  PagerTabsActivity pagerActivity;
  /**
   * Checked at the top of each fetchFriendDetails pass, so setting it stops the remaining lookups.
   */
  boolean searchStopped = false;
  public GridView gridView;
  public ProfileAdapter adapter;
  /**
   * parsing is raised when doInBackground starts on non-null HTML.
   */
  boolean dataLoaded = false, parsing = false;
  

  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's fields outlive its view, so every flag below is reset each time the view
		// is built.
		rootView=inflater.inflate(R.layout.layout_know_people, null);
	
		 dataLoaded = false;
		 searchStopped = false;
		 pageFinished = false;
		 parsing = false;
		  pageStarted = false;
		  reloadPending = false;
		 
		  friendIds = new ArrayList<String>();
		  friendNames   = new ArrayList<String>();
		     

		  
		  // settings, webView and pagerActivity must be assigned before setupWebView or reset
		  // runs, because the page client, the parser and the click handler all read them.
		  settings    = new UserPrefs(getActivity());
		  facebook   = SimpleFacebook.getInstance(getActivity());
		  webView      = (WebView) rootView.findViewById(R.id.webview_know);
		  parseTask = new ParseFriendsTask();
		  scrollView = (ScrollView)rootView.findViewById(R.id.scroll_facebook_friend);
		  pagerActivity=(PagerTabsActivity)getActivity();
		 
		  
		  
		  gridView  =  (GridView) rootView.findViewById(R.id.player_list5);
			
	       // The adapter reads the shared Globals.profiles list, so any change to that list needs
	       // a notifyDataSetChanged on the UI thread.
	       adapter = new ProfileAdapter(pagerActivity,
					Globals.profiles );
	       gridView.setAdapter(adapter);
	       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	               
					// Tiers by position: 0–2 are always open, 3–14 need isPurchasePeople, 15–24
					// need isPurchasePeople25 and 25 onward need isPurchasePeople50. For example,
					// position 20 shows the strangers dialog when only isPurchasePeople is set.
					if (position < 3) {
						showProfileDialog(Globals.profiles.get(position));

					} else if (position < 15) {
						if (settings.isPurchasePeople()) {
							showProfileDialog(Globals.profiles.get(position));

						} else {
							pagerActivity.showStrangersDialog();
						}
					} else if (position < 25) {
						if (settings.isPurchasePeople25()) {
							showProfileDialog(Globals.profiles.get(position));

						} else {
							pagerActivity.showStrangersDialog();
						}
					} else if (position >= 25) {
						if (settings.isPurchasePeople50()) {
							showProfileDialog(Globals.profiles.get(position));

						} else {
							pagerActivity.showStrangersDialog();
						}
					}

	           }
	       });

		return rootView;
	}
  
  
	

	  /**
	   * Restarts the load with fresh flags and lists. Globals.profiles is not cleared here, and
	   * the parse task adds to it with addAll.
	   */
	  public void reset() {
	   	 dataLoaded = false;
		 searchStopped = false;
		 pageFinished = false;
		 parsing = false;
		  pageStarted = false;
		  reloadPending = false;
		
		 adapter.notifyDataSetChanged();
		 
		 friendIds = new ArrayList<String>();
		  friendNames   = new ArrayList<String>(); 
		  
		  
    	  setupWebView();
      }
	  
	  
  
  /**
   * Builds a borderless dialog with a transparent background for one entry.
   */
  private void showProfileDialog(ProfileItem2 profileSelected) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_user);

		DiamondImageView img = (DiamondImageView) dialog.findViewById(R.id.image);

		img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TextView txt = (TextView) dialog.findViewById(R.id.text_alone);
		TextView txt2 = (TextView) dialog.findViewById(R.id.text_user);
		TextView txt3 = (TextView) dialog.findViewById(R.id.text_mutual);
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.layout);
		RelativeLayout layout2 = (RelativeLayout) dialog.findViewById(R.id.layout_mutual);

		// Enabled entries are those the parser found a mutual-friend name for, so they show the
		// mutual layout with that name as the hint.
		if (profileSelected.getEnabled()) {
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		}

		txt.setText(profileSelected.getLabel().toUpperCase());
		txt2.setText(profileSelected.getLabel().toUpperCase());
		txt3.setText(profileSelected.getHint().toUpperCase() + " IS MUTUAL FRIEND");

                // Glide shows the lock icon until the image at the entry's URL arrives as a
                // bitmap.
                Glide.with(getActivity()).load(profileSelected.getImageUrl()).asBitmap().placeholder(R.drawable.lock_icon).into(img);
  
		dialog.show();
	}



  /**
   * Runs on the parse task's background thread. It makes two passes over the field i: pass 0 looks
   * up ids1 and pass 1 looks up ids2. Returned names are written back into Globals.profiles by
   * position, counted from the start of that list.
   */
  private void fetchFriendDetails(String ids1, String ids2) {

	  for (i = 0; i < 2; i++) {

		    // A stop request is honoured only between passes, not during a request.
		    if (searchStopped) break;
                    
                    // With fewer profiles than the pass number, that pass is skipped.
                    if (i >= Globals.profiles.size()) continue;
		    
		    // Pass i checks the user name of the profile at index i, so pass 1 depends on
		    // Globals.profiles.get(1) being numeric.
		    if (!Globals.profiles.get(i).getUserName().matches(numberPattern)) continue;   
		    
		    // Gives 50 for pass 0 and 100 for pass 1.
		    final int percent = (i + 1) * 50;
		    pagerActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				   pagerActivity.showProgress(percent); 
			    }
			});
		    
		    
		    	// Each pass gets its own client, whose connection manager is shut down after a
		    	// successful read.
		    	HttpClient        httpClient = new  DefaultHttpClient();
		    	BasicHttpContext  localContext = new BasicHttpContext();
		    	
		   

		    	if (i < Globals.profiles.size()) {

		    		
                         HttpGet httpGet;
                         HttpResponse response;
           
  		         if (i == 0) {    
  		    	         // The request URL is built from the native prefix, the batch of ids, the
  		    	         // native middle part and the stored token.
  		    	         httpGet = new HttpGet(geturl() +
                                        ids1 + geturl1() + settings.getToken());
                         } else {
                         	httpGet = new HttpGet(geturl() +
 		                   ids2 + geturl1() + settings.getToken());
                         } 
           
		    		// A failed request skips the pass, so its entries keep the empty labels set by
		    		// the parser.
		    		try {
		    			response = httpClient.execute(httpGet, localContext);
		    		
		    		} catch (ClientProtocolException e) {
		    			e.printStackTrace();
		    			continue;
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    			continue;
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			continue;
		    		}
		    		// The whole body is gathered line by line, with a newline after each line,
		    		// before it is parsed as one JSON object.
		    		String result = "";
		    		BufferedReader reader;

		    		try
                                  {
		    			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        
                                        String line = null;
                        
		    			while ((line = reader.readLine()) != null)
		    			{
		    				result += line + "\n";
		    			}
		    			reader.close();
		    			httpClient.getConnectionManager().shutdown();

                                  
		    			if (result == null) continue;
		    		}
		    		catch (IllegalStateException e)
		    		{
		    			e.printStackTrace();
		    			continue;
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    			continue;
		    		}
				
		    		try {
		    			JSONObject object = null;
		    			// The split lists give each id's position in its batch, and that position
		    			// picks the profile whose label is set.
		    			String[] list = ids1.split(getsplit1());
		    			String[] list2 = ids2.split(getsplit1());
					
		    			// Inside these loops, i is the local id index, while this.i is still the
		    			// pass number kept in the field.
		    			if (i == 0) {
		    				for (int i = 0; i < list.length; i++) {
							
		    					object = new JSONObject(result);
		    					if (!object.has(list[i])) continue;
                                                        
		    					JSONObject jsonObject = object.getJSONObject(list[i]);
		    					// A missing name field yields null, which takes the branch that
		    					// clears the label.
		    					String name = jsonObject.optString(getconstant(), null);
							
		    					if (name != null) {
                   
		    						if (this.i < Globals.profiles.size()) {
		    							Globals.profiles.get(i).setLabel(name);
		    							String text;
		    							// Extra holds the first word of the name. For example,
		    							// "Ann Lee" gives "Ann", and "Ann" stays "Ann".
		    							if (name.contains(" ") && name.length() > 0) {

		    								text = name.substring(0, name.indexOf(" "));
		    								Globals.profiles.get(i).setExtra(text);					
		    							} else {
		    								text = name;
		    								Globals.profiles.get(i).setExtra(text);
		    							}
		    						}
		    					} else {
							
		    						System.out.println("result null");
		    						if (this.i < Globals.profiles.size())  {
		    							Globals.profiles.get(i).setLabel("");
		    						}
						
		    					}
		    				}
                   
		    			} else if (i == 1) {
					
		    				// Ids in the second batch follow the first batch's entries. With 50
		    				// ids in ids1, the third id of ids2 updates profile 52.
		    				int count = list.length;
					
                   
		    				for (int i = 0; i < list2.length; i++) {
							
		    					object = new JSONObject(result);
		    					if (!object.has(list2[i])) continue;
                                                        
		    					JSONObject jsonObject = object.getJSONObject(list2[i]);
		    					String name = jsonObject.optString(getconstant(), null);
							
		    					if (name != null) {
							
		    						if (i + count < Globals.profiles.size())  {
                                                        
		    							Globals.profiles.get(i + count).setLabel(name);
		    							String text;
								
		    							if (name.contains(" ") && name.length() > 0) {

		    								text = name.substring(0, name.indexOf(" "));
		    								Globals.profiles.get(i + count).setExtra(text);	
	
		    							} else {
										
		    								text = name;
		    								Globals.profiles.get(i + count).setExtra(text);	
		    							}
		    						}
		    					} else {
							
		    						if (i + count < Globals.profiles.size()) {
		    							Globals.profiles.get(i + count).setLabel("");	
		    						}
	
		    					}
		    				}
		    			}
		    		} catch (JSONException e) {
		    			// A JSON error ends the rest of this pass, but the names already written
		    			// stay.
		    			System.out.println("exception " + e.toString());
				
		    		} 	    
      }
	    }
  
	    // After both passes, the grid is refreshed and the scroll view used during loading is
	    // hidden on the UI thread.
	    pagerActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			  adapter.notifyDataSetChanged();
			  scrollView.setVisibility(View.GONE);
		    }
	    });  
  } 
  
  
	/**
	 * Logout finishes the whole activity task, clears stored settings and both global lists, then
	 * opens the login screen.
	 */
	public void logout(Context context) {
		SimpleFacebook facebook = SimpleFacebook.getInstance(getActivity());
	
		facebook.logout(new com.sromku.simple.fb.listeners.OnLogoutListener() {
			@Override
			public void onLogout() {
				settings.clear();
				getActivity().finishAffinity();
				
				Globals.pending.clear();
				Globals.stored.clear();
				
				Intent i = new Intent(getActivity(), LoginActivityPager.class);
				startActivity(i);
			}
		});
	}
	        
  

	UserPrefs settings;
	SimpleFacebook facebook;
	WebView webView;
	ParseFriendsTask parseTask;


	/**
	 * Drives the load with timers. Their TimerTasks run on timer threads, so each one hops to the
	 * UI thread before touching flags or views.
	 */
	private class PageLoadClient extends WebViewClient {
		Timer scrollTimer = new Timer();
		
		@Override
		public void onPageFinished(WebView view, final String url) {
			// pageFinished makes this block run only for the first finished page of a load cycle.
			if (!pageFinished) {

				pageFinished = true;

				// Three posted scrolls to the bottom are queued back to back on the scroll view.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});		
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});


				// Every 900 ms while reloadPending holds, it scrolls down again. Ticks at 0 ms
				// through 7200 ms make 9 scrolls, and the tick at 8100 ms cancels this timer and
				// scrollTimer.
				final Timer timer = new Timer();


				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						pagerActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (reloadPending) {
									if (scrollCount < 9) {
										scrollView.post(new Runnable() {
											@Override
											public void run() {
												scrollView.fullScroll(ScrollView.FOCUS_DOWN);
											}
										});
										scrollCount += 1;

									} else {
										timer.cancel();
										scrollTimer.cancel();
									}
								}
							}
						});
					}
				}, 0, 900);

				// At 8800 ms, if reloadPending is still set, it is cleared and the URL from
				// finalkey1() is loaded. Clearing it first keeps this from running twice.
				final Timer timerEnd = new Timer();
				timerEnd.schedule(new TimerTask() {
					@Override
					public void run() {
						pagerActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (reloadPending) {
									reloadPending = false;

									webView.loadUrl(finalkey1());
								}
							}
						});
					}
				}, 8800);
			}
		}

		/**
		 * Progress starts at 5 and is raised by 3 each second: 8, 11, and so on up to 41. That
		 * takes 12 ticks, and the next tick cancels the timer.
		 */
		int progress = 5;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// pageStarted keeps redirects and later loads from starting another progress timer
			// until setupWebView clears it.
			if (!pageStarted) {
				progress = 5;
				scrollTimer = new Timer();

				pageStarted = true;
				pagerActivity.showProgress(progress);

				scrollTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						pagerActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (progress < 40) {
									progress += 3;
									pagerActivity.showProgress(progress);
									scrollView.post(new Runnable() {
										@Override
										public void run() {
											scrollView.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});	
								} else {
									scrollTimer.cancel();
								}
							}
						});
					}
				}, 1000, 1000);
			}
		}

		int scrollCount = 0;

		/**
		 * Returning false lets the WebView follow every navigation itself instead of handing the
		 * URL to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	boolean pageFinished = false;
	boolean reloadPending = false;
	boolean pageStarted = false;

	/**
	 * Prepares the WebView for one load cycle. A new PageLoadClient is created each time, so its
	 * progress and scroll counters start fresh.
	 */
	public void setupWebView() {
		WebSettings webSettings = webView.getSettings();

		// Images are not loaded, which keeps the load light, because only the HTML text is parsed.
		webSettings.setUserAgentString(mainweb());
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(false);

		// JavaScript is needed for the page to reach the bridge registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Clearing the cache and history makes each load fetch a fresh page instead of a stored
		// copy.
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebViewClient(new PageLoadClient());
		// The bridge is exposed to page scripts under the name returned by getNativeKey33().
		webView.addJavascriptInterface(new HtmlBridge(), getNativeKey33());

		// The load starts only above API 10; on older versions this method only sets up the
		// WebView.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			friendIds.clear();
			friendNames.clear();


			pageStarted = false;
			reloadPending = true;

			webView.loadUrl(getNativeKey4());
		}
	}


	/**
	 * Receives the page HTML from page scripts. JavascriptInterface methods run on a WebView
	 * background thread, so UI calls are posted to the activity.
	 */
	class HtmlBridge {
		boolean processed = false;

		@JavascriptInterface
		public void  processHTML(String html) {
			if (!processed) {

				pagerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pagerActivity.showProgress(45);
					}
				});
				parseTask = new ParseFriendsTask();

				// executeOnExecutor on the thread pool keeps this task from queueing behind other
				// AsyncTasks on the default serial executor.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					parseTask.execute(html);
				} else {
					parseTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, html);
				}		
			}
		}
	}


	public native String geturl();
	public native String geturl1();
	public native String getstringvalue6();
	public native String getstringvalue7();
	public native String getsplit1();
	public native String getimage();
	public native String getimage1();
	public native String getNativeKey11();
	public native String getNativeKey9();
	public native String  getNativeKey10();
	public native String  finalkey1();
	public native String  mainweb();
	public native String  getNativeKeyl();
	public native String  getNativeKey4();
	public native String  getNativeKey33();
	public native String  getconstant();
	public native String  sign1();
	public native String  sign2();

        /**
         * Matches an optional minus sign, digits and an optional decimal part: "123" and "-3.5"
         * match, "abc" does not.
         */
        String numberPattern = "-?\\d+(\\.\\d+)?";
        /**
         * Pass counter for fetchFriendDetails; doInBackground declares its own local i, which
         * shadows this field.
         */
        int i = 0;

	@SuppressLint("DefaultLocale")
	public class ParseFriendsTask extends AsyncTask<String, Void, Void> {


	    @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	            
	    }

	   /**
	    * Cuts the HTML into blocks, each starting at the getNativeKey9() marker and ending at the
	    * getNativeKey10() marker. It takes a user name and an optional mutual-friend name from
	    * each block, keeps up to 100 numeric names, shows them, then looks up their display names.
	    */
	   @Override
	   protected Void doInBackground(String... params) {
		String html = params[0];
		if (html == null) return null;
				
		parsing = true;
		String start = "";

		start = getNativeKey9();

		int startIndex = html.indexOf(start);
		
                // A missing start marker logs the user out, and the empty result list is still
                // posted below.
                if (startIndex < 0)    getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				friendIds.clear();
				friendNames.clear();
				logout(getActivity());                           
			    }
                      });
                	        
		String ids1 = "";
		String ids2 = "";				
		final ArrayList<ProfileItem2> found = new ArrayList<ProfileItem2>();
                // A marker at index 0 is not parsed here; it takes the logout branch after the
                // loop.
                if (startIndex > 0) {

                boolean ended = false;
                int i = 0;
		do {
			if (startIndex > 0 && html.length() > startIndex) {
            
		   		String temp  = html.substring(startIndex);
                                String start2 = getNativeKey10();
                                // endIndex is measured within temp, so temp.substring(0, endIndex)
                                // is exactly one block.
                                int endIndex  = temp.indexOf(start2);
                                if (endIndex < 0) break; // a block cut off before its end is left out
                                  
                         
                                String middleName = temp.substring(0, endIndex);
                                

		   		start = getNativeKey11();
				int nameIndex = middleName.indexOf(start);

				String temp2 = "";
				// The name window lies at fixed offsets after the getNativeKey11() marker, taken
				// from getstringvalue6() and getstringvalue7() as integers.
				temp2 = middleName.substring(Integer.parseInt(getstringvalue6()) + nameIndex,
						nameIndex + Integer.parseInt(getstringvalue7()));
                       
				String userName = "";
				// The user name is the window's text up to one character before its first space.
				userName = temp2.substring(0, temp2.indexOf(" ") - 1);
	
				ProfileItem2 item    = new ProfileItem2();

			
				String mutualRegion = temp.substring(0,endIndex);
                         
				// When the block contains "is a mutual friend", the mutual name is searched in the
				// 70 characters before that phrase. For example, a phrase at index 100 gives
				// characters 30 to 99.
				int mutualStart = mutualRegion.indexOf("is a mutual friend");
			    
				if (mutualStart > 0) {
					int newStart = mutualStart - 70;
					String temp4 = mutualRegion.substring(newStart, mutualStart);
                              
                
					start = sign1();
					int firstIndex    = temp4.indexOf(start);   
                 
					start2 = sign2();
					int lastIndex = temp4.indexOf(start2);
                              
					// The hint is set and the item enabled only when both sign markers are found
					// past index 0. The hint runs from one character after sign1() up to sign2().
					if (firstIndex > 0 && lastIndex > 0) {
                                                  
						temp4 = temp4.substring(firstIndex + 1, lastIndex);
                                                  
						item.setHint(temp4);
						item.setEnabled(true);
					}
				} else {
					// Otherwise, the text after the block, up to the getNativeKeyl() marker, is
					// searched for "</a> and", and a window from 50 characters before it to 5
					// after it is used.
					mutualRegion = temp.substring(endIndex);
		   			String start4 = getNativeKeyl();
					String temp4 = mutualRegion.substring(0, mutualRegion.indexOf(start4));
					mutualStart = temp4.indexOf("</a> and");
								
					if (mutualStart > 0) {
						temp4  = temp4.substring(mutualStart - 50, mutualStart + 5);
						start = sign1();
						int firstIndex =  temp4.indexOf(start);
									
						start2 = sign2();
						int lastIndex =   temp4.indexOf(start2);
						if (firstIndex > 0 && lastIndex > 0)  {
                                                  
							temp4 = temp4.substring(firstIndex + 1, lastIndex);
							item.setHint(temp4);
							item.setEnabled(true);
						}
					}
							
				}
					
				item.setLevel(0);
				item.setUserName(userName);
				item.setLabel(""); 
				    
				// The first 50 accepted numeric names are joined into ids1 and the next 50 into
				// ids2.
				if (i < 50) {
					 if  (userName.matches("^[0-9]*$")) {
					 if (ids1.length() == 0)
				 		ids1 = userName;
				 	else
						ids1 = ids1 + "," + userName;
					 }
				 } else if (i < 100) {
					if  (userName.matches("^[0-9]*$")) {
					if (ids2.length() == 0)
						ids2 = userName;
					else
					ids2 = ids2 + getsplit1() + userName;
					}
			
				} 
				
				// The image URL wraps the user name between the getimage() and getimage1() parts.
				item.setImageUrl(getimage() +
						userName + getimage1());

				
		   		// Cutting html at the block's end makes the next indexOf find the following block.
		   		html = temp.substring(endIndex);
				
		   		startIndex = html.indexOf(getNativeKey9());

				// Here i equals the item's index in found. Items 0–2 are open, 3–4 need sharing,
				// 5–6 need a rating, and 7 onward get the lock icon and unlock tag.
				if (i < 3) {
					item.setSelected(true);
					
				} else if (i > 2 && i < 5) {

					if (settings.isFbSharing()) {
						item.setSelected(true);

					} else {
						item.setIcon(R.drawable.facebook_image);
						item.setTag(pagerActivity.getResources().getString(R.string.share_adapter));
						item.setSelected(false);
					}
				} else if (i > 4 && i < 7){

					if (settings.isRatingChanged()) {
						item.setSelected(true);	
					} else {
						item.setIcon(R.drawable.rate_white);
						item.setTag(pagerActivity.getResources().getString(R.string.rate1));
						item.setSelected(false);
					}
				} else {

					item.setIcon(R.drawable.lock_icon);
					item.setTag(pagerActivity.getResources().getString(R.string.unlock_adapter));

				}

				// These overrides come after the tiers: all items are opened by isAllItems, and
				// the first 20 by isPurchase.
				if (settings.isAllItems()) {
					item.setSelected(true);	
				}
				
				if (settings.isPurchase() && i < 20) {
					item.setSelected(true);	
				}
          
				// Only names of digits are kept and counted, so non-numeric blocks use no slot in
				// the 100.
				if  (userName.matches("^[0-9]*$")) {            
		    		found.add(item);
					i++;
				}			
			}        

			// The loop ends when no further start marker exists or 100 names have been kept.
			if (startIndex < 0)
		   		ended = true;
			if ((i > 99)) ended = true;

		} while (!ended);
              
                } else if (startIndex == 0)
	        getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				friendIds.clear();
				friendNames.clear();
				logout(getActivity());                           
			    }
                      }); 	
               
		// the grid's list changes on the UI thread only, before the names are looked up
		FutureTask<Void> shown = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				Globals.profiles.addAll(found);
				adapter.notifyDataSetChanged();
				pagerActivity.showProgress(50);
			}
		}, null);
		// get() blocks this background thread until the UI thread has added the items, so
		// fetchFriendDetails finds them in the list.
		pagerActivity.runOnUiThread(shown);
		try {
			shown.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
                 
		fetchFriendDetails(ids1, ids2);
					   
			return null;
		}

		/**
		 * Runs on the UI thread after the lookups. It hides progress, refreshes the grid and marks
		 * the global search as finished and not loading.
		 */
		@Override
		protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    pagerActivity.hideProgress();
			 adapter.notifyDataSetChanged();
			 Globals.finished = true;
			 Globals.searched = true;
			 Globals.loading = false;
                }
	}




	/**
	 * Forwards results to SimpleFacebook so its login and publish flows can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.facebook.onActivityResult(requestCode, resultCode, data);
	}





	/**
	 * On a completed publish, it records the call in settings and refreshes the grid on the UI
	 * thread, so items tied to that flag can redraw.
	 */
	com.sromku.simple.fb.listeners.OnPublishListener	publishListener = new com.sromku.simple.fb.listeners.OnPublishListener()
	{ 
		@Override
		public void onComplete(String userId)
		{
			Log.e("facebok","facebook call");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
			
						settings.setFacebookCalled(true);
					adapter.notifyDataSetChanged();
				}
			});
		}



	};

}

/*
 * Helper routines that load menu entries and posts from the network when a connection is up, or
 * from the local SQLite tables when it is not. Every network read is followed by a
 * background-thread write into those same tables, so the offline branches can return what was last
 * fetched. The class also toggles favorites, logs subscription users in and out through a form
 * POST whose credentials go into shared preferences, and inserts a banner ad. The HTML banner is
 * kept fresh by a timer that reloads it until its activity finishes.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.sqlite.PostsTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunctions {
	/**
	 * Returns true only when an active network exists and its state equals CONNECTED (compareTo of
	 * 0 means the same enum constant). It returns false when there is no active network or the
	 * network is in any other state, such as CONNECTING.
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();   
		if (netInfo != null)  
		{     
			NetworkInfo.State network = netInfo.getState();    
			if (network.compareTo(NetworkInfo.State.CONNECTED) == 0)   
				return true;    
		}
		return false;
	}
	/**
	 * Writes pages and categories on a new thread and returns at once, so the rows may not be
	 * stored yet when the caller continues. A null argument is ignored.
	 */
	public static void storeCatPageInDb(final CategoryPage cat_pages,final Context context){

		if(cat_pages != null) {
			Thread thread = new Thread(){    
				public void run(){
					PagesTable pagesTable = new PagesTable(context);
					CategoriesTable categoriesTable = new CategoriesTable(context);
					//store the new data
					Iterator<Page> pageIterator = cat_pages.getList_pages().iterator();
					pagesTable.open();
					while(pageIterator.hasNext()){
						Page page= pageIterator.next();
						// Pages with a null or empty title are skipped. Categories below are
						// inserted without that check.
						if(page.getTitle()!= null && !page.getTitle().equals(""))
							pagesTable.insertItemWithCheck(page);
					}
					pagesTable.close();
					Iterator<Category> categoryIterator = cat_pages.getList_categories().iterator();
					categoriesTable.open();
					while(categoryIterator.hasNext()){
						Category category = categoryIterator.next();
						categoriesTable.insertItemWithCheck(category);
					}
					categoriesTable.close();
				}
			};
			thread.start();
		}
	}


	/**
	 * Caches posts on a new thread so the caller is not blocked by the inserts. A null list starts
	 * no thread.
	 */
	public static void storePostInDb(Context context, List<Post> list_posts) {

		if(list_posts != null) 
			new Thread(){
				public void run(){
					Iterator<Post> iterator = list_posts.iterator();
					PostsTable postsTable = new PostsTable(context);
					postsTable.open();
					while(iterator.hasNext()){
						Post item= iterator.next();
						postsTable.insertItemWithCheck(item);
					}
					postsTable.close();
				}
			}.start();
	}

	/**
	 * Builds the left menu. With a connection, fixed menu entries are added first and then handed
	 * to WordpressRequests.getAllCategoriesPages, whose returned object is cached and returned.
	 * Without a connection, the result is read from the menu-type rows in the tables. Null is
	 * returned only when both the category and page tables hold no menu rows.
	 */
	public static CategoryPage getAllForLeftMenu(final Context context) {
		int count_cats_in_db = 0;
		int count_pages_in_db = 0;
		CategoryPage cat_pages = new CategoryPage();
		if(hasInternet(context)) {
			String cat_title_all_posts = context.getResources().getString(R.string.cat_title_all_posts); 
			String page_title_favorites = context.getResources().getString(R.string.page_title_favorites);
			String menu_email = context.getResources().getString(R.string.menu_email);
			String menu_settings = context.getResources().getString(R.string.action_settings);
			String logout = "Logout";
			// The "allposts" slug is the marker that getPostsByCategory checks in order to fetch
			// every post instead of a single category.
			cat_pages.list_categories.add(new Category(cat_title_all_posts,"allposts", null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
			cat_pages.list_pages.add(new Page(0,page_title_favorites,Page.POST_FIELDS.LIST_TYPE_MENU));
			cat_pages.list_pages.add(new Page(0,menu_email,Page.POST_FIELDS.LIST_TYPE_MENU));
			// The settings and logout entries are added only when their resource flags enable
			// them. With both flags off, the list holds the favorites and email pages.
			if(BaseApplication.getInstance().getResources().getBoolean(R.bool.show_settings))
				cat_pages.list_pages.add(new Page(0,menu_settings,Page.POST_FIELDS.LIST_TYPE_MENU));
			if(CommonFunctions.getSubscriptionsEnable()) {
				cat_pages.list_pages.add(new Page(0,logout,Page.POST_FIELDS.LIST_TYPE_MENU));
			}
			 cat_pages = WordpressRequests.getAllCategoriesPages(context,cat_pages);
	
			//store in the db
			storeCatPageInDb(cat_pages, context);
		} else {
			//if no internet return all categories from local db
			PagesTable pagesTable = new PagesTable(context);
			CategoriesTable categoriesTable = new CategoriesTable(context);	
			categoriesTable.open();
			// Counts are taken first so that each list is replaced only when rows exist. For
			// example, 3 menu categories and 0 menu pages replace the categories and leave the
			// pages as the fresh CategoryPage had them.
			count_cats_in_db = categoriesTable.checkIfHasData(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);		
			categoriesTable.close();
			
			pagesTable.open();
			count_pages_in_db = pagesTable.checkIfHasData(Page.POST_FIELDS.LIST_TYPE_MENU);
			pagesTable.close();
			
			boolean nothing_to_display = false;
			if(count_cats_in_db > 0){
				categoriesTable.open();
				cat_pages.setList_categories(categoriesTable.getWithType(Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
				categoriesTable.close();
			}
			if(count_pages_in_db > 0) {
				pagesTable.open();
				cat_pages.setList_pages(pagesTable.getByType(Page.POST_FIELDS.LIST_TYPE_MENU));
				pagesTable.close();
			}
			if(count_cats_in_db == 0 && count_pages_in_db == 0)
				nothing_to_display = true;
			
			cat_pages = nothing_to_display ? null : cat_pages;
		}
		return cat_pages;
	}
	
	/*
	 * Get posts for passed categories list
	 */
	public static CategoryPage getPostsForCategories(Context context,CategoryPage cat_pages,Integer offset) {
		
		// Mutates each category in place and returns the same object. Each category makes its own
		// fetch using the same offset.
		Iterator<Category> iterator = cat_pages.getList_categories().iterator();
		while(iterator.hasNext()){
			Category item = iterator.next();			
			item.setList_articles(getPostsByCategory(context, item.getSlug(),offset));
		}
		return cat_pages;
	}
	
	/**
	 * Loads articles only for the category at index 0, so the category list must not be empty. The
	 * loaded flag is set only when a connection exists, which means cached offline results never
	 * mark it.
	 */
	public static CategoryPage getPostsForHomepage(Context context,CategoryPage cat_pages,Integer offset) {
		//get the first cat_page
		Category item = cat_pages.getList_categories().get(0);
		item.setList_articles(getPostsByCategory(context, item.getSlug(),offset));
		if(hasInternet(context))
			item.loaded = true;
		// Null tells the caller that the homepage has nothing to show.
		if(!item.list_articles.isEmpty()) {
			return cat_pages;
		} else
			return null;	
	}
	
	/**
	 * Offline, the offset is ignored and the cached posts for the slug are returned, or an empty
	 * list if none are stored. Online, the offset is passed to the request, and the result is
	 * cached in the background before being returned.
	 */
	public static List<Post> getPostsByCategory(Context context,String cat_slug, Integer offset) {
		List<Post> list_posts = new ArrayList<Post>();
		if(!hasInternet(context)) {
			int count_articles_in_db = 0;
			PostsTable postsTable = new PostsTable(context);
			postsTable.open();
			count_articles_in_db = postsTable.checkIfHasDataForTab(cat_slug);
			if(count_articles_in_db > 0)
				list_posts = postsTable.getPostsByTab(cat_slug,context);
			postsTable.close();
			
		} else {
			if(cat_slug.equals("allposts"))
				 list_posts = WordpressRequests.getAllPosts(context, offset);
			else
				 list_posts = WordpressRequests.getPostsByCategory(context, cat_slug, offset);
			Log.i("posts", "list: "+list_posts);
			storePostInDb(context, list_posts);
		}
		return list_posts;
	}
	/**
	 * Search has no offline fallback. Null, as opposed to a list, signals that no connection was
	 * available.
	 */
	public static List<Post> getPostsBySearch(Context context,String search) {
		List<Post> list_posts = new ArrayList<Post>();
		if(hasInternet(context)) {
			 list_posts = WordpressRequests.getPostsBySearch(context, search);
		} else {
			 list_posts = null;
		}
		return list_posts;
	}
	/**
	 * is_favorite is the post's current state, so true removes the post and false adds it, which
	 * toggles it.
	 */
	public static void addFavoritePost(Context context,Post post,Boolean is_favorite){
		FavoritesTable favoritesTable = new FavoritesTable(context);
		if(is_favorite) {
			EventsTracker.getTracker().trackFavorite("OFF", post.url);
			favoritesTable.open();
			favoritesTable.removeFav(post.getId());
			favoritesTable.close();
		} else {
			EventsTracker.getTracker().trackFavorite("ON", post.url);
			favoritesTable.open();
			favoritesTable.insertFav(post.getId());
			favoritesTable.close();
		}
		
		// The post row is always upserted so that getFavorites can later resolve the favorite id
		// to a stored post.
		PostsTable postTable = new PostsTable(context);
		postTable.open();
		postTable.insertItemWithCheck(post);
		postTable.close();
		
	}
	/**
	 * Reads the favorite ids first and then looks up the matching posts. Null is returned when the
	 * favorites table yields no id list.
	 */
	public static List<Post> getFavorites(Context context) {
		FavoritesTable favoritesTable = new FavoritesTable(context);
		
		List<Integer> list_favorites_id = null;
		
		List<Post> list_posts = null;
		
		favoritesTable.open();
		
		list_favorites_id = favoritesTable.getAllFav();
		
		favoritesTable.close();
		
		if(list_favorites_id != null){
			PostsTable postsTable = new PostsTable(context);
			
			postsTable.open();
			
			list_posts = postsTable.getFavoritePosts(list_favorites_id,context);
			
			postsTable.close();
		}
		return list_posts;
	}
	public static boolean getSubscriptionsEnable() {
		return BaseApplication.getInstance().getResources().getBoolean(R.bool.subscriptions);

	}
	/**
	 * Performs blocking network I/O on the calling thread, so it must run off the main thread. Any
	 * failure in connecting, reading or parsing returns false rather than throwing.
	 */
	public static boolean subscriptionLogin(String username,String password) {
		
		String result = null;
		InputStream is = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		
		String plugin_url = BaseApplication.getInstance().getResources().getString(R.string.plugin_url);
		String subscriptions_path = BaseApplication.getInstance().getResources().getString(R.string.subscription_login);
		String url = plugin_url+subscriptions_path;
		
		
		//add the params
		nameValuePairs.add(new BasicNameValuePair("username",username));
		nameValuePairs.add(new BasicNameValuePair("password",password));
		
	    try{
	         // Each call uses a new client and its own cookie store, so no cookies carry over
	         // between logins.
	         HttpClient httpclient = new DefaultHttpClient();
	         HttpPost httppost = new HttpPost(url);
	         
	      // Create a local instance of cookie store
	         CookieStore cookieStore = new BasicCookieStore();

	         // Create local HTTP context
	         HttpContext localContext = new BasicHttpContext();
	         
	      // Bind custom cookie store to the local context
	         localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	         
	         httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

	         if(nameValuePairs != null)
	        	 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	         
	         HttpResponse response = httpclient.execute(httppost,localContext);

	         HttpEntity entity = response.getEntity();
	         is = entity.getContent();

	    }catch(Exception e){
	         Log.e("subscriptions", "Error in http connection "+e.toString());
	         return false;
	    }
	    //convert response to string
	    try{
	            // The body is decoded as ISO-8859-1, with a reader buffer of 8 characters. Each
	            // line gets a newline appended, which JSON parsing tolerates.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	            StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                    sb.append(line + "\n");
	            }
	            is.close();
	            result=sb.toString();
	    }catch(Exception e){
	            Log.e("subscriptions", "Error converting result "+e.toString());
	            return false;
	    }
	  //parsing data
	    try{
	    	JSONObject json_data = new JSONObject(result);
	    	// Success requires a non-empty "capabilities" array. For example,
	    	// {"capabilities":["read"]} stores the credentials and returns true, while
	    	// {"capabilities":[]} or a body without the key returns false.
	    	if(json_data.has("capabilities")) {
	    		JSONArray cap = json_data.getJSONArray("capabilities");
	    		if(cap!= null && cap.length() > 0 ) {
	    			MySharedPreferences pref_handler = new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
	    			pref_handler.setSubscriptionProfile(username, password);
	    			return true;
	    		}
	    			
    		}
    		return false;
	    }catch(Exception e){
	    	return false;
	    }
	}
	
	/**
	 * Logging out clears the saved profile by storing null for both the username and the password.
	 */
	public static void subscriptionLogout(){
		MySharedPreferences pref_handler = new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
		pref_handler.setSubscriptionProfile(null, null);
	}
	
	/**
	 * Does nothing unless show_ads is set. Otherwise it adds either an AdMob banner or a WebView
	 * showing an HTML ad to the given layout. The WindowManager parameter is not used.
	 */
	public static void insertAd(final Activity activity,final Context context, RelativeLayout relativeLayout,WindowManager wm){
	if(BaseApplication.getInstance().getResources().getBoolean(R.bool.show_ads)) {
		if(BaseApplication.getInstance().getResources().getBoolean(R.bool.admob_ads)) {
			 // Create the AdView and load a request.
			 String admob_id = BaseApplication.getInstance().getResources().getString(R.string.admob_id);
			 String device_id = BaseApplication.getInstance().getResources().getString(R.string.device_id);
		     AdView adView = new AdView(context);
		     adView.setAdUnitId(admob_id);
		     adView.setAdSize(AdSize.BANNER);
	
		     // The emulator and the configured device id are registered as test devices.
		     AdRequest adRequest = new AdRequest.Builder()
		     .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		     .addTestDevice(device_id)
		     .build();
	
		     adView.loadAd(adRequest);
		     relativeLayout.addView(adView);
		} else {
			final String url = BaseApplication.getInstance().getResources().getString(R.string.url_html_ads);
			WebView adWebView = new WebView(context);
			// 320x50 dp is converted to pixels for the screen density. For example, a density of
			// 2.0 gives 640x100 px.
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,BaseApplication.getInstance().getResources().getDisplayMetrics());
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,BaseApplication.getInstance().getResources().getDisplayMetrics());
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(width,height);
			adWebView.setLayoutParams(params);
			WebSettings webSettings = adWebView.getSettings();
		    adWebView.setWebViewClient(new WebViewClient() {
				@Override
		        public void onPageFinished(WebView view, String url) {
		        	// hack to allow target="_blank" to open on external browser
		        	view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
		        }
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String urls) { 
		            if (urls.startsWith("newtab:")) {
		                // "newtab:" is 7 characters long, so substring(7) recovers the original
		                // href, which is opened in an external app via ACTION_VIEW. Other URLs
		                // stay inside the ad view. Returning true stops the WebView from handling
		                // the URL itself.
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.substring(7)));
		                context.startActivity(intent);
		            } else {
		                view.loadUrl(urls);
		            }
		            return true;
		        }
	            
		    });
			adWebView.setWebChromeClient(new WebChromeClient());
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		    webSettings.setPluginState(WebSettings.PluginState.ON);
		    webSettings.setAllowFileAccess(false);
		    webSettings.setDefaultTextEncodingName("utf-8");
		    webSettings.setUseWideViewPort(false);
		    webSettings.setSupportMultipleWindows(true);
		    adWebView.setWebChromeClient(new WebChromeClient());
	
			relativeLayout.addView(adWebView);
			adWebView.loadUrl(url);
			int refresh_rate = BaseApplication.getInstance().getResources().getInteger(R.integer.html_ad_refresh_rate);
			// The task schedules itself on construction, so creating it is enough to start the
			// periodic reloads.
			new ReloadWebView(activity,refresh_rate,adWebView);
		}
	}
  }
	   /**
	    * A TimerTask that reloads the ad WebView every given number of seconds and cancels its own
	    * timer once the activity is null or finishing.
	    */
	   protected static class ReloadWebView extends TimerTask { 
	        Activity context; 
	        WebView wv;
	        Timer timer;
	        public ReloadWebView(Activity context, int time,WebView wv) {
	            this.context = context; 
	            this.wv = wv;
	            timer = new Timer();
	            // Seconds are converted to milliseconds for both the first delay and the period. A
	            // rate of 30 reloads after 30000 ms and every 30000 ms after that. A rate of 0 or
	            // less makes schedule throw IllegalArgumentException.
	            timer.schedule(this, time*1000, time*1000); 
	        }
	        @Override
	        public void run() {
	            if (context != null && !context.isFinishing()) { // The activity is not null and not finishing
	                   // The timer runs on its own thread, so the reload is posted to the UI
	                   // thread where the WebView must be used.
	                   context.runOnUiThread(new Runnable() {
	                       @Override
	                       public void run() {
	                           wv.reload();
	                       }
	                   });
	            } else { 
	                   // Cancelling the timer stops all further runs and ends the timer's thread,
	                   // so a finished activity's WebView is not reloaded again.
	                   timer.cancel(); // The activity is null or finishing, cancel the timer and its thread
	            } 
	        } 
	    }
}

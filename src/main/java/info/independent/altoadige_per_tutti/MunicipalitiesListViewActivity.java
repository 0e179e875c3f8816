/*
 * Shows a searchable, letter-indexed list of municipalities and, when one is tapped, sets the
 * app's location from it or switches to GPS. onCreate hands actualList and the handler to a web
 * request task that fills the list. handlesCode then adds a "current position" entry, sorts the
 * list, and attaches an adapter to the indexable list view. The search box in the action bar sends
 * its text to the adapter's filter. The filter replaces actualList with the matches, so click
 * positions always index the list that is on screen.
 */
package info.independent.altoadige_per_tutti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drabenix.android.util.StringMatcher;
import com.drabenix.android.widget.IndexableListView;

import info.independent.altoadige_per_tutti.json_models.Municipality;
import info.independent.altoadige_per_tutti.util.AllWebRequest;
import info.independent.altoadige_per_tutti.util.DimensionActivity;
import info.independent.altoadige_per_tutti.util.Utility;
import info.independent.altoadige_per_tutti.util.UtilityGPS;
import info.independent.altoadige_per_tutti.util.WebRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MunicipalitiesListViewActivity extends DimensionActivity {
	
	MenuItem searchMenu;
	EditText editText; 
	
	ContentAdapter adapter;
	UtilityGPS.GPSCoordinatesHandler mGPSCoordinatesHandler;
	private IndexableListView mListView;
	/**
	 * Filled by the web request task through this reference. After any search it is replaced by
	 * the filter's result list.
	 */
	private List<Municipality> actualList = new ArrayList<Municipality>();
	UtilityGPS.ToastAndProgressDialogHandler toastAndProgressDialogHandler = new UtilityGPS.ToastAndProgressDialogHandler(this);
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     this.initializeActionBar();
	
	    
		this.setContentView(R.layout.activity_municipality_list_view);
		
		// Emptied before it is passed to the task, so the task starts from an empty list.
		actualList.clear();
		
		AllWebRequest.WebRequestTaskMunicipalities webRequestTaskMunicipalities = new AllWebRequest.WebRequestTaskMunicipalities(MunicipalitiesListViewActivity.this, actualList, this.getResources(), this.handler);	    			   
		webRequestTaskMunicipalities.execute();		
	}
	
	@Override
     protected void onRestart() {
        super.onRestart();
               
		boolean needToReload=false;
		if(!needToReload){			
			this.dismissProgressDialog();			
		}
     }
	    
	    @Override
		protected void setHandler(DimensionActivity dimensionActivity) {
			handler=new DimensionActivity.MyHandler(this);		
			
		}
	    
	    @Override
	    protected void handlesCode(WebRequestTask.MessagesCode messageCode){
	    	//Entry for the current position, moved to the top of the sorted list
			Municipality currentPosition=new Municipality();
	    	// The tid -9999 marks this entry as "current position". doInBackground tests for the
	    	// same value to choose GPS instead of stored coordinates.
	    	currentPosition.name=getResources().getString(R.string.current_position);
		    currentPosition.tid=-9999;
		    actualList.add(currentPosition);
		    
		    Collections.sort(actualList);
		    // Sorting places the current-position entry by its name; moving it to index 0
		    // puts it first and leaves the rest of the list sorted.
		    actualList.add(0, actualList.remove(actualList.indexOf(currentPosition)));
		    
		    // ArrayAdapter keeps this list object as its backing store, so the adapter's clear()
		    // and add() later change it directly.
		    adapter = new ContentAdapter(this, android.R.layout.simple_list_item_1, actualList);
			
		    mListView = (IndexableListView) findViewById(R.id.municipality_listview);
		    mListView.setFastScrollEnabled(true);
			mListView.setAdapter(adapter);
			mListView.getLayoutParams().height=mListView.getHeight()+1;
		   
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {
					//Controllo se ho connettività
					Context context=MunicipalitiesListViewActivity.this;
					// With no connection only the error dialog appears. No progress bar or task is
					// started.
					if(!Utility.isConnected(context)){
						ErrorConnectionAlertDialogFragment.showError(getSupportFragmentManager());
						return;
					}
					
					
					// Checked against actualList rather than the adapter because publishResults
					// keeps both holding the same filtered items.
					if(actualList!=null && position<actualList.size()){
						final Municipality tmp=actualList.get(position);
						    
					// The progress dialog is created on the first tap only and reused after that.
					if(MunicipalitiesListViewActivity.this.mProgressDialog==null){
						MunicipalitiesListViewActivity.this.initProgressDialog();
					}
					
					MunicipalitiesListViewActivity.this.playProgressbar();
					
					// Each tap creates a new task. Its constructor also replaces the activity's
					// mGPSCoordinatesHandler.
					SearchGPSCoordinatesTask searchTask=new SearchGPSCoordinatesTask(MunicipalitiesListViewActivity.this, tmp, toastAndProgressDialogHandler);
					searchTask.execute();
					}
				}	
			});
	    	
	    }
	    
	   	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean onOptionsItemSelected;
			switch (item.getItemId()) {		
		        case android.R.id.home:
		        	// The home/up button is handled by the shared Utility helper. Every other item
		        	// falls back to the superclass.
		        	onOptionsItemSelected=Utility.onOptionsItemSelected(this, getSupportFragmentManager(), item);
		            break;           
		        default:
		        	onOptionsItemSelected=super.onOptionsItemSelected(item);
		    }
		    return onOptionsItemSelected;
		}

		
		private class SearchGPSCoordinatesTask extends AsyncTask<String, String, String>{
			Context context;
			Municipality municipality;
			
			
			public SearchGPSCoordinatesTask(Context context,Municipality municipality,UtilityGPS.ToastAndProgressDialogHandler toastAndProgressDialogHandler) {
				super();
				this.context = context;
				this.municipality= municipality;			
				
				// Replaced on every construction. The third argument is always true here.
				mGPSCoordinatesHandler = new UtilityGPS.GPSCoordinatesHandler(context, toastAndProgressDialogHandler, true);
			}
			
			@Override
			protected String doInBackground(String... arg0) {					
				
				// Current-position entry: the stored town is cleared, GPS mode is switched on, and
				// message 0 is sent so the handler works out the location.
				if(municipality.tid==-9999){
					UtilityGPS.currentTown="";
					UtilityGPS.setIsGPSUsing(context, true);		
					
					mGPSCoordinatesHandler.sendEmptyMessage(0);
				}
				else{
					UtilityGPS.setIsGPSUsing(context, false);		
					// position holds two comma-separated numbers, e.g. "46.5,11.3" gives 46.5 and
					// 11.3, passed in that order. A value with no comma or a non-number part
					// throws inside the try and is only logged.
					String[] arrayStr=municipality.position.split(",");
					try{	
						UtilityGPS.currentTown=municipality.name;
						UtilityGPS.setCoordinatesAndInverseGeocoding(context, Double.parseDouble(arrayStr[0]),Double.parseDouble(arrayStr[1]));
					}
					catch(Exception ex){
						Log.e("MyLog","",ex);
					}
					// Sent whether or not the coordinates parsed, so the progress dialog message
					// always follows a stored-coordinate tap.
					mGPSCoordinatesHandler.sendMessageProgressDialog(false);
				}		
				// The result is ignored, since onPostExecute does nothing.
				return "";
			}	
			
			@Override
			protected void onProgressUpdate(String... progress){
				
			}
			@Override
			protected void onPostExecute(String goTo){		
				
				
			}
		}
		
		
		
		/*
				    switching filter, I am basically using a custom filter which filters the underlying original list.
				*/
		private class ContentAdapter extends ArrayAdapter<Municipality> implements SectionIndexer,Filterable {	    	
	    	
	    	/**
	    	 * 26 index letters. In getPositionForSection, section 0 is matched against the digits
	    	 * 0 to 9 rather than against 'A'.
	    	 */
	    	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    	
	    	
	    	//This is the original list for the adapter. 
		    private final List<Municipality> originalList=new ArrayList<Municipality>();
		
		    protected MunicipalityFilter filter; //The filter class which can filter items from the original list
		
		    /**
		     * 
		     * Calls ArrayAdapter's constructor and creates an original items in original list.
		     * 
		     * @param list  : List which is used for further filtering
		     */ 
		    public ContentAdapter(Context context, int textViewResourceId, List<Municipality> list) {
		    	super(context,textViewResourceId,list);
		    	
		        // Copies of the items, so the original list doesn't share the adapter's list
		    	for(Municipality tmp:list){
		    		originalList.add(new Municipality(tmp));
		    	}
		    	
		    }
		    
		    public int getPositionForSection(int section) {
		        // Scans back from the requested section to earlier ones until an item's first
		        // character matches, and returns the first such index. If no section matches, it
		        // returns 0. Example: for section 3 ('D') with no names starting with D but some
		        // starting with C, it returns the index of the first C name.
		        int i=section;
		        while(i >= 0) {
		            for(int j = 0; j < getCount(); j++) {
		            	//Cifre da 0 a 9
		                if(i==0){
		                	for(int k=0;k<=9;k++){
		                		if( StringMatcher.match( String.valueOf(getItem(j).name.charAt(0)) , String.valueOf(k))) {
		                			return j;
				                }
		                	}
		                }
		                else{
			                if( StringMatcher.match( String.valueOf(getItem(j).name.charAt(0)) , String.valueOf(mSections.charAt(i)))) {
			                    return j;
			                }
		                }
		            }
		            i--;
		        }
		        return 0;
		    }
		    
		    public int getSectionForPosition(int position) {
		        // Every position reports section 0.
		        return 0;
		    }	
	    
	 
		    public Object[] getSections() {
		        // Each letter becomes a one-character string, giving the fast-scroll overlay 26
		        // labels.
		        String[] sections = new String[mSections.length()];
		        for(int i=0; i < mSections.length(); i++)
		            sections[i] = String.valueOf(mSections.charAt(i));
		        return sections;
		    }	    
	 
	   	public Filter getFilter() {
			// Created on first use, so every search reuses one filter instance.
			if(filter == null)
		       	filter = new MunicipalityFilter();
			return filter;
		}
	   	
	    /**
		 * Custom filter for place list
		 * Filter content in array adapter according to the search text
		 */
		@SuppressLint("DefaultLocale")
		protected class MunicipalityFilter extends Filter {
			private ArrayList<Municipality> filteredItems;
			Municipality municipalityTmp;
			FilterResults resultTmp;
			
			//The following method is the first which is called when the user strats to type something to the filter. 
		    //So called 'CharSequence constraint' is the main part which is searched for and 'FilterResults' contains the data after the search has been performed. 
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
			   // Lower-casing both the query and each name makes the match case-insensitive.
			   // Filter runs this method on a worker thread and publishResults on the UI thread.
			   constraint=constraint.toString().toLowerCase();
			   resultTmp = new FilterResults();
		       //if the constraints are not empty, we looks for the matches in the original list
			   if(constraint != null&& constraint.toString().length() > 0) {
					Log.i("MyLog","constraints :\"" + constraint+"\"" );
					
					filteredItems= new ArrayList<Municipality>();
					// The search always runs over originalList, the snapshot taken at
					// construction, never over the currently shown items.
					int l=originalList.size();
					for(int i=0;i<l;i++){
						municipalityTmp=originalList.get(i);
						if(municipalityTmp.name.toString().toLowerCase().contains(constraint))
							filteredItems.add(municipalityTmp);		
					}
					resultTmp.count = filteredItems.size();
					resultTmp.values = filteredItems;							
				} 
				else {	    	   
						synchronized(this){//Obtains the intrinsic lock of this filter
							filteredItems= new ArrayList<Municipality>();
							for(Municipality tmp:originalList){
								filteredItems.add(tmp);
							}
							resultTmp.values = filteredItems;
							resultTmp.count = filteredItems.size();
						}							
				}
				return resultTmp;		
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// From here on, item clicks index this filtered list.
				MunicipalitiesListViewActivity.this.actualList=(ArrayList<Municipality>) results.values;
				
				notifyDataSetChanged();	  		   	
				
				// Clears the adapter's backing list (the list actualList pointed to before) and
				// then refills it with the matches, one at a time.
				clear();
				
				int l=actualList.size();
				for(int i=0;i<l;i++){
					add(actualList.get(i));
				}
				// Tells the list view to rebuild from the refilled data.
				notifyDataSetInvalidated();	    	
			}	    
	  	} 	    
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	  // Creates a new menu item
	  searchMenu = menu.add(R.string.actionbar_search)
	      .setIcon(R.drawable.ic_search_inverse)
	      .setActionView(R.layout.collapsible_searchtext);
	  // The collapse flag makes the search field an expandable action view behind the icon.
	  searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

	  // Gets a link to the search action view
	  final View v=searchMenu.getActionView();
	  
	  searchMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Asks for the soft keyboard when the search item is tapped. Returning false leaves
			// the click unconsumed, so normal handling still runs.
			InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		    return false;
		}
	  });
	  
	  // Search text box inside the action view
	  editText = (EditText) v.findViewById(R.id.search_edit_text);
	  editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	  
	  ImageView imageView=(ImageView) v.findViewById(R.id.search_close_imageview);
	  imageView.setOnClickListener(new View.OnClickListener(){

		public void onClick(View v) {
			// Clearing the text and filtering with "" restores the full list before the field
			// collapses.
			editText.setText("");
			
			if(adapter!=null)
				adapter.getFilter().filter("");
			
			searchMenu.collapseActionView();
		}		  
	  });
	  
	  editText.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {					
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		@Override
		public void afterTextChanged(Editable s) {										
										
			// Every edit filters again, so results follow the typing. Until handlesCode has
			// created the adapter, typing does nothing.
			if(adapter!=null)
				adapter.getFilter().filter(s.toString());
		}

	  });
	  
	  editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {						
			boolean handled = false;
			
			// IME_NULL arrives for the hardware Enter key; it searches too, and the field keeps
			// its input type.
			if (actionId == EditorInfo.IME_NULL) {
				if(adapter!=null)
					adapter.getFilter().filter(v.getText());
				
				handled = true;
			}	
			else if (actionId == EditorInfo.IME_ACTION_SEARCH) {					
			
			Log.i("MyLog","IME_ACTION_SEARCH");
			
			if(adapter!=null)
				adapter.getFilter().filter(v.getText());
			
		    InputMethodManager inputManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputManager.hideSoftInputFromWindow(getCurrentFocus()
		                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			handled = true;								
		}	

		return handled;			
	  }	
	});
	  
	  // Returning true makes the menu display.
	  return true;
	}
}

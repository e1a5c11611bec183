/*
 * Catalogue picker that shows the goods vocabulary as a categorised list with checkboxes. Tapping
 * an item toggles its strike-out mark, tapping a category header toggles its collapsed flag in
 * Settings, and every change rebuilds the adapter rows from GroceryListManager. Add saves the
 * struck-out products as a one-list State captioned catalogue through LocalBase, Cancel saves the
 * same State without products, and both then finish. onCreate must run first, because it assigns
 * the static settings, options and imageLoader and the adapter that the listeners and onResume
 * read.
 */
package world.easysolution.myluggagechecklist;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tordelin.flurryapi.FlurryUtils;

import java.util.List;

import world.easysolution.myluggagechecklist.grocerylist.GroceryListAdapter;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListHeader;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListItem;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListManager;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListOptions;
import world.easysolution.myluggagechecklist.grocerylist.IGroceryListItem;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.vocabulary.GoodsVocabulary;

public class ChooseFromCatalogueActivity extends FragmentActivity {

	private GoodsVocabulary goods;	
    /**
     * Public static and reassigned on every onCreate, so readers see the Settings of the most
     * recently created instance.
     */
    public static Settings settings;
    private int editProductIndex = -1;
	private Product editProduct;
	public static ImageLoader imageLoader;
	GroceryListAdapter adapter;
	GroceryListManager listManager;
	
    public static DisplayImageOptions options;
    private GroceryListOptions itemOptions;
    private ListView lvShoppingList;
    private ImageView lockScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_from_catalogue);
		
        itemOptions = new GroceryListOptions();
        
        settings = new Settings(this);
		// Records install date and version, then applies the stored language before any list rows
		// are built.
		settings.setInstallDateAndVersion();
		settings.applyLanguage(settings.getLanguage());
        
        // The ImageLoader singleton must be initialised before the instance fetched next is used
        // to display images.
        initImageLoader(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        // Row behaviour: checkboxes are shown, no strike-through is drawn, struck items keep their
        // place, and headers can collapse.
        itemOptions.showCheckBox = true;
        itemOptions.showStrikeOut = false;
        itemOptions.strikedItemsNotMove = true;
        itemOptions.enableCollapse = true;
        
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes images at full resolution.
        decodingOptions.inSampleSize = 1;

		
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; images are cached in memory
        // only and decoded to match the target view size.
        options = new DisplayImageOptions.Builder()
    		.resetViewBeforeLoading(true)
    			.decodingOptions(decodingOptions)
    		    .cacheInMemory(true)
    		    .cacheOnDisk(false)
    		    .imageScaleType(ImageScaleType.EXACTLY)
    		    .bitmapConfig(Bitmap.Config.RGB_565)
    		    .considerExifParams(true)
    		    .build();
				
		goods = new GoodsVocabulary(getApplicationContext());		
		
		
		// An overlay that the menu key shows (see onKeyUp) and a tap on it hides.
		lockScreen = (ImageView)findViewById(R.id.lockScreen);
        lockScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                lockScreen.setVisibility(View.INVISIBLE);
        		FlurryUtils.logEvent("goToMainScreen");   
			}
        	
        });		
		
		lvShoppingList = (ListView) findViewById(R.id.lvShoppingList);		
		listManager = new GroceryListManager(getApplicationContext());
        // Initial rows come from the vocabulary's groceryList and honour the stored sort setting.
        adapter = new GroceryListAdapter(
        		this, 
        		listManager.getItems(goods.groceryList, settings.isGoodsSorted(), itemOptions));
		lvShoppingList.setAdapter(adapter);
		
	    View btnCancel = findViewById(R.id.btnCancel);		
	    btnCancel.setOnClickListener(new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) { 
	    		// Cancel writes the same single-list State as Add, but without assigning products,
	    		// then closes.
	    		State state = new State();
	    		state.groceryLists.add(new GroceryListInfo());
	    		state.groceryLists.get(0).caption = "catalogue";
				LocalBase localBase = new LocalBase();
				localBase.saveCatalogueChoosedItems(self(), state);
				finish();
	    	} 
	    });  		
	    
	    View btnAdd = findViewById(R.id.btnAdd);		
	    btnAdd.setOnClickListener(new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {  
	    		State state = new State();
	    		state.groceryLists.add(new GroceryListInfo());
	    		state.groceryLists.get(0).caption = "catalogue";
	    		// Struck-out rows are the user's picks, and they become the products of the single
	    		// list at index 0.
	    		List<Product> productList = listManager.getStrikeOutProducts(goods.groceryList);
	    		state.groceryLists.get(0).products = productList;
	    		LocalBase localBase = new LocalBase();
	    		localBase.saveCatalogueChoosedItems(self(), state);		    	
	    		finish();
	        } 
	    });  		
		
	    lvShoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, 
	        		final int position, final long id) {	
	        			    			
	    		// Rows are recomputed to read the type at this position; this matches the adapter
	    		// only because refreshAdapter rebuilds it from the same getItems call after each
	    		// change.
	    		List<IGroceryListItem> items = listManager.getItems(goods.groceryList, settings.isGoodsSorted(), itemOptions);		    		
	    		if (items.get(position).getViewType() == GroceryListAdapter.RowType.LIST_ITEM.ordinal()) {
	    			GroceryListItem item = (GroceryListItem) adapter.getItem(position);
	    			// The boolean result is logged as the text true or false.
	    			boolean res = listManager.strikeOutProduct(goods.groceryList, item.getUID());
	    			refreshAdapter();
	        		FlurryUtils.logEvent("strikeOut", Boolean.toString(res));   		    	    				    					    				    					        			
	    		} else 
	    			if (items.get(position).getViewType() == GroceryListAdapter.RowType.HEADER_ITEM.ordinal()) { 
	    			GroceryListHeader item = (GroceryListHeader) adapter.getItem(position);
	    			// Flips the stored collapsed flag for this category name; refreshAdapter then
	    			// rebuilds the rows so its items disappear or reappear.
	    			settings.setCategoryCollapsed(item.getName(), ! settings.isCategoryCollapsed(item.getName()));		   
	    			
	        		FlurryUtils.logEvent("collapse", item.getName());    
	        		refreshAdapter();
	    		}
	        }
	    });	        			


	}
	
	
    /**
     * From API 11 the four-argument overload, which receives the parent view, is used; older
     * versions fall back to the three-argument one, and TargetApi keeps lint from flagging the
     * newer call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public View onCreateView(View parent, String name, Context context,
            AttributeSet attrs)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                return super.onCreateView(parent, name, context, attrs);
        else
                return super.onCreateView(name, context, attrs);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	


	@Override
	protected void onStart() {
	    super.onStart();
		// The analytics session opened here is closed in onStop, pairing each start with one end.
		FlurryUtils.onStartSession(this);
		FlurryUtils.logEvent("GoodsEditor onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FlurryUtils.logEvent("onResume");
		// Reapplied on each resume, so the window flag matches the stored setting whenever the
		// screen returns.
		boolean isKeepScreenOn = settings.isKeepScreenOn();
		setKeepScreenFlags(isKeepScreenOn);	
		
    	// устанавливаем выбранную пользователем ориентацию экрана
    	MainActivity.setOrientation(this, settings);
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryUtils.logEvent("onStop");
		FlurryUtils.onEndSession(this);
	}	
	

	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Releasing the menu key shows the lock overlay and returns true, so the event counts as
    	// handled.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
            lockScreen.setVisibility(View.VISIBLE);
    		return true;
        } else {
        	return super.onKeyUp(keyCode, event);         
        }
    }	
    
    /**
     * Configures the global ImageLoader. LIFO queueing loads the most recently requested images
     * first, worker threads run at NORM_PRIORITY - 2 (5 - 2 = 3), and only one size of each image
     * is kept in the memory cache.
     */
    public static void initImageLoader(Context context) {
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    		.threadPriority(Thread.NORM_PRIORITY - 2)
    		.denyCacheImageMultipleSizesInMemory()
    		.tasksProcessingOrder(QueueProcessingType.LIFO)
    		.build();
    	// Initialize ImageLoader with configuration.
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	imageLoader.init(config);  	
    }
    
    /**
     * Rows are rebuilt from listManager because strike-out and collapse change the list's shape.
     */
    public void refreshAdapter() { // после изменения списка обновляем его
		// Clearing and re-adding keeps the adapter's rows in step with listManager.getItems, which
		// onItemClick relies on to map positions.
		adapter.clear();
		List<IGroceryListItem> items = listManager.getItems(goods.groceryList, settings.isGoodsSorted(), itemOptions);
		for (int i = 0; i < items.size(); i++) {
			adapter.add(items.get(i));
		}		
		adapter.notifyDataSetChanged();
    }    
    
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on this activity's window only.
	 */
	public void setKeepScreenFlags(boolean isKeepScreenOn) {
		if (isKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}	
	
    /**
     * Returns the activity for listener code, where this would refer to the listener instead.
     */
    private Context self() {
		return this;
	}	    
}

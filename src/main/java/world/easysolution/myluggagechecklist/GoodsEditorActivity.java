/*
 * Runs the screen where the user builds and edits a list of goods kept in
 * GoodsVocabulary.userGoodsList and shown in a ListView through GroceryListAdapter rows produced
 * by GroceryListManager.getItems. Typing a name looks the product up in the vocabulary and fills
 * the extra-info fields. Add, save and remove each change userGoodsList, persist it with
 * saveUserGoods, rebuild the rows with refreshAdapter, close the panel and rebuild the hint
 * adapters, in that order. A long-click on a row stores editProduct and editProductIndex, and the
 * save and remove buttons read that shared state later. Every view is looked up in onCreate before
 * any listener can fire, because the listeners read fields assigned further down in that method.
 */
package world.easysolution.myluggagechecklist;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tordelin.flurryapi.FlurryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.easysolution.myluggagechecklist.grocerylist.FocusItem;
import world.easysolution.myluggagechecklist.grocerylist.FocusOrder;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListAdapter;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListItem;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListManager;
import world.easysolution.myluggagechecklist.grocerylist.GroceryListOptions;
import world.easysolution.myluggagechecklist.grocerylist.IGroceryListItem;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.ProductInfo;
import world.easysolution.myluggagechecklist.utils.NumberCorrect;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.vocabulary.GoodsVocabulary;
import world.easysolution.myluggagechecklist.vocabulary.Hint;

public class GoodsEditorActivity extends FragmentActivity {		
	GroceryListAdapter adapter;
	GroceryListManager listManager;
	/**
	 * Static, so each onCreate replaces it with a Settings for the newest instance of this
	 * activity.
	 */
	public static Settings settings;
	
	/**
	 * Both statics are assigned in onCreate. The options decode at full size, cache in memory but
	 * not on disk, scale exactly and use RGB_565 bitmaps.
	 */
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	
	private ListView lvShoppingList;
	private LinearLayout llProductExtraInfo;
	private AutoCompleteTextView edProductName;
	private EditText edProductQuantity;
	private AutoCompleteTextView edProductUnit;
	private EditText edProductPrice;
	private EditText edProductComment;
	private CheckBox cbPriority;
	private Button btnAddProduct;
	private Button btnRemoveProduct;
	private Button btnSaveProduct;
	private AutoCompleteTextView edCategoryName;
	
	private NumberCorrect numberCorrect = new NumberCorrect();
	/**
	 * True from either openProductExtraInfo overload until closeProductExtraInfo. It stops the
	 * name watcher from reopening the panel and decides whether the back key closes the panel or
	 * goes to the default handling.
	 */
	private boolean isProductExtraInfoOpen = false;
	/**
	 * Passed to setFocusOrder as the category field's visibility flag; nothing in this class
	 * reassigns it.
	 */
	private boolean isShowingCategoryName = true;
	private UnconditionalArrayAdapter<String> categoryHintsAdapter;
	private SuggestionAdapter hintsAdapter;
	private LinearLayout llRemoveEdit;
	private GoodsVocabulary goods;
	private Product editProduct;
	/**
	 * -1 means no row has been long-clicked yet. Save and remove use this as a position in
	 * goods.userGoodsList, so they depend on a long-click having set it first.
	 */
	private int editProductIndex = -1;
	
	/**
	 * Passed to every getItems call, so rows show checkboxes, skip strike-out, and struck items
	 * are not pinned in place.
	 */
	private GroceryListOptions itemOptions = new GroceryListOptions();
	private ImageView lockScreen;
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_goods_editor);
		
		// Settings must exist before the language is applied and before the list is built, because
		// both read from it.
		settings = new Settings(self());
		
		settings.setInstallDateAndVersion();
		settings.applyLanguage(settings.getLanguage());
		
		// Configures the ImageLoader singleton before getInstance is stored below.
		initImageLoader(getApplicationContext());
	   	imageLoader = ImageLoader.getInstance();
	   	
	   	itemOptions.showCheckBox = true;
	   	itemOptions.showStrikeOut = false;
	   	itemOptions.strikedItemsNotMove = false;
	   	
	   	// INFO: image loader options
   		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
   		// A sample size of 1 decodes images at their full resolution.
   		decodingOptions.inSampleSize = 1;	   		
    			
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
	   	
	   	lockScreen = (ImageView) findViewById(R.id.lockScreen);
		// The overlay shown by the menu key in onKeyUp is hidden again by tapping it.
		lockScreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				lockScreen.setVisibility(View.INVISIBLE);	
				FlurryUtils.logEvent("goToMainScreen");
			}	   		
	   	});
	   	
		// INFO: shopping list
	    lvShoppingList = (ListView) findViewById(R.id.lvShoppingList);
	    
	    listManager = new GroceryListManager(getApplicationContext());	   
	    // The adapter starts with the rows getItems builds from the user's goods, sorted or not
	    // according to settings.
	    adapter = new GroceryListAdapter(
	    		self(),			    				
   				listManager.getItems(goods.userGoodsList, settings.isGoodsSorted(), itemOptions));
	    
	    lvShoppingList.setAdapter(adapter);
	    
	    lvShoppingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {		
			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View itemView, int position, long id) {	
				FlurryUtils.logEvent("shoppingListLongClick");
				
				// The rows are rebuilt here only to check the type of the row at position. Header
				// rows return false so the long-click is not consumed. This relies on getItems
				// giving the same order as the adapter.
				List<IGroceryListItem> shoppingList = listManager.getItems(goods.userGoodsList, settings.isGoodsSorted(), itemOptions);		
				if (shoppingList.get(position).getViewType() != GroceryListAdapter.RowType.LIST_ITEM.ordinal())
					return false;
				
				GroceryListItem item = (GroceryListItem)adapter.getItem(position);			
				
				List<Product> list = goods.userGoodsList;
				
				if (list == null)
					return true;		
				
				// Linear search by UID. If no product matches, the panel stays closed but the
				// click is still consumed.
				for (int i = 0; i < list.size(); i++)
					if (list.get(i).uid.equals(item.getUID())) {
						editProduct = list.get(i);
						editProductIndex = i;
						openProductExtraInfo(editProduct);
						break;
					}
				
				return true;	
			}		
		});
	    
	    llProductExtraInfo = (LinearLayout)findViewById(R.id.llProductExtraInfo);
	    
	    edCategoryName = (AutoCompleteTextView)findViewById(R.id.edCategoryName);
	    List<Hint> hints = new ArrayList<Hint>(Arrays.asList(goods.getGroceryHints()));
	    hintsAdapter = new SuggestionAdapter(self(), settings, R.layout.hintrow, hints);
	    	    
	    edProductName = (AutoCompleteTextView)findViewById(R.id.edProductName);
	    edProductName.setAdapter(hintsAdapter);
	    // Suggestions appear after three characters, the same length at which the watcher below
	    // opens the panel.
	    edProductName.setThreshold(3);
	    edProductName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty name enables adding; clearing the name disables it.
				if (s.toString().length() >= 1)
					btnAddProduct.setEnabled(true);
				else
					btnAddProduct.setEnabled(false);
				
				if (s.toString().length() >= 3 && !isProductExtraInfoOpen)
					openProductExtraInfo();
				
				// поиск продукта по имени в словаре
				ProductInfo productInfo = goods.searchByName(s.toString());

				if (productInfo != null) {
					Product product = productInfo.product;
					
					edCategoryName.setText(product.category);
					edProductUnit.setText(product.unit);
					edProductComment.setText(product.comment);
					// Float text always has a fractional part, so 2.0 becomes "2.0" and is trimmed
					// to "2", while 2.5 stays "2.5".
					String squantity = product.quantity+"";
					if (squantity.endsWith(".0")){
						squantity = squantity.substring(0, squantity.length()-2);						
					}
					
					// When the vocabulary entry has no defined quantity, the quantity field keeps
					// whatever it already holds.
					if (product.quantityDefined)
						edProductQuantity.setText(""+squantity);
					
					if (product.priceDefined) {
						// A negative stored price is shown as an empty field.
						if (product.price>=0)
							edProductPrice.setText(""+product.price);
						else
							edProductPrice.setText("");
					}
					
					cbPriority.setChecked(product.important);
				}
				else {
					// очистить поля продукта, так как он не найден в словаре
					edCategoryName.setText("");
					// With no match, every field is reset and the unit falls back to the default
					// string. This also runs whenever code elsewhere sets the name text.
					edProductUnit.setText(R.string.default_unit);
					edProductQuantity.setText("");
					edProductPrice.setText("");
					edProductComment.setText("");
				}															
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    // A threshold of 0 lets the dropdown open on focus or click with no text typed;
	    // showDropDown below triggers it.
	    categoryHintsAdapter = new UnconditionalArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, goods.getGroceryCategoryHints());
	    edCategoryName.setAdapter(categoryHintsAdapter);
	    edCategoryName.setThreshold(0);
	       
	    edProductQuantity = (EditText)findViewById(R.id.edProductQuantity);
	    // One NumberCorrect watcher instance is shared by the quantity and price fields.
	    edProductQuantity.addTextChangedListener(numberCorrect);
	    
	    edProductUnit = (AutoCompleteTextView)findViewById(R.id.edProductUnit);
	    UnconditionalArrayAdapter<String> unitHintsAdapter = new UnconditionalArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.units));
	    edProductUnit.setAdapter(unitHintsAdapter);
	    edProductUnit.setThreshold(0);
	    
	    edProductPrice = (EditText)findViewById(R.id.edProductPrice);
	    edProductPrice.addTextChangedListener(numberCorrect);
	    
	    edProductComment = (EditText)findViewById(R.id.edProductComment);
	    
	    cbPriority = (CheckBox)findViewById(R.id.cbPriority);
	    btnAddProduct = (Button)findViewById(R.id.btnAddProduct);
	    btnAddProduct.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				String name = edProductName.getText().toString();
				
				// ищем в словаре продукт с таким названием, если нет, то будет просто информация о том, что его нет
				ProductInfo productInfo = goods.searchByName(name);
				
				Product product = null;
				
				if (productInfo != null) {
					product = productInfo.product;
					
					// WARNING: Если товар нужно дублировать, то у него нужно сменить UID и время создания 	
					product.generateNewUID();
					product.updateTimeStamp();	
				}
				
				List<Product> list = goods.userGoodsList;
				// With no user list, nothing is added and the panel stays open.
				if (list == null)
					return;
		                
				int size = list.size();
				
				boolean important = cbPriority.isChecked();
				String category = edCategoryName.getText().toString();
				if (category.equals(""))
					category = getResources().getString(R.string.default_category);
				float quantity = 1;
				boolean quantityDefined = true;
				try {
					// Float.parseFloat throws on empty or non-numeric text. Example: a blank field
					// leaves quantity at 1 with quantityDefined false.
					quantity = Float.parseFloat(edProductQuantity.getText().toString());
				} catch (NumberFormatException ex) {
					quantityDefined = false;
				}			
				
				String unit = edProductUnit.getText().toString();
				if (unit.equals(""))
					unit = getString(R.string.default_unit);
				
				float price = 0;
				boolean priceDefined = true;
				try {
					// A blank price leaves price 0 with priceDefined false.
					price = Float.parseFloat(edProductPrice.getText().toString());
				} catch (NumberFormatException ex) {
					priceDefined = false;
				}
				
				String comment = edProductComment.getText().toString();
										
				if (product != null){ // select from vocabulary
					product = product.makeCopy();
					product.important = important;
					product.quantity = quantity; 
					product.unit = unit;
					product.category = category;
					product.price = price;
					
					product.quantityDefined = quantityDefined;
					product.priceDefined = priceDefined;
					
					product.comment = comment;
				}
				else {
					FlurryUtils.logEvent("AddProductToVocabulary", name);
					
					// The fifth argument is the struck-out state: false for a new row,
					// editingStricked in the save handler.
					product = new Product(name, category, "", important, false, quantity, unit, price, quantityDefined, priceDefined, comment);					
				}
				
				FlurryUtils.logEvent("btnAddProductToVocabularyClicked");
				
				// Appended at the end; the displayed position comes from getItems, which may sort.
				list.add(product);
					
				// запишем список покупок и добавим элемент в адаптер
				goods.saveUserGoods();
				
				// refreshAdapter also calls saveUserGoods before it rebuilds the rows.
				refreshAdapter();
				
				closeProductExtraInfo();	
				
				// The hint adapters are rebuilt from goods after every list change.
				updateGoodHints();
			}
		});
	    
	    btnRemoveProduct = (Button)findViewById(R.id.btnRemoveProduct);
	    btnSaveProduct = (Button)findViewById(R.id.btnSaveProduct);
	    llRemoveEdit = (LinearLayout)findViewById(R.id.llRemoveEdit);
	    
	    btnSaveProduct.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				FlurryUtils.logEvent("btnSaveProductClicked");
				
				List<Product> list = goods.userGoodsList;			
				if (list == null)
					return;		
				
				// Keeps the edited row's struck-out state. With editProductIndex still -1, this
				// get throws IndexOutOfBoundsException.
				boolean editingStricked = list.get(editProductIndex).strikedOut;			
				String name = edProductName.getText().toString();
				
				ProductInfo productInfo = goods.searchByName(name);
				
				Product product = null;
				
				// Unlike the add handler, no new UID or timestamp is set here before the copy.
				if (productInfo != null)
					product = productInfo.product;
				
				int index = editProductIndex;
				
				String category = edCategoryName.getText().toString();
				if (category.equals(""))
					category = getResources().getString(R.string.default_category);
				
				boolean important = cbPriority.isChecked();
				float quantity = 1;
				boolean quantityDefined = true;
				try {
					quantity = Float.parseFloat(edProductQuantity.getText().toString());
				} catch (NumberFormatException ex) {
					quantityDefined = false;
				}
				
				String unit = edProductUnit.getText().toString();
				if (unit.equals(""))
					unit = getString(R.string.default_unit);
				
				float price = 0;
				boolean priceDefined = true;
				try {
					price = Float.parseFloat(edProductPrice.getText().toString());
				} catch (NumberFormatException ex) {
					priceDefined = false;
				}
				
				String comment = edProductComment.getText().toString();
									
				if (product != null) { // select from vocabulary
					product = product.makeCopy();
					product.important = important;
					product.category = category;
					product.quantity = quantity;
					product.unit = unit;
					product.price = price;					
					product.strikedOut = editingStricked;
					
					product.quantityDefined = quantityDefined;
					product.priceDefined = priceDefined;
					
					product.comment = comment;
				}
				else {		
					FlurryUtils.logEvent("AddProductToVocabulary", name);
					product = new Product(name, category, "", important, editingStricked, quantity, unit, price, quantityDefined, priceDefined, comment);
				}
				
				// Replaces the row at its original index, so its place in userGoodsList is kept.
				list.set(index, product);
					
				// запишем список покупок и добавим элемент в адаптер
				goods.saveUserGoods();
					
				refreshAdapter();
				
				closeProductExtraInfo();	
				
				updateGoodHints();
			}
		});
	    
	    btnRemoveProduct.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				// remove a product
				FlurryUtils.logEvent("btnRemoveProductClicked");
				
				// GroceryListManager performs the removal at the stored index.
				listManager.remove(goods.userGoodsList, editProductIndex);
				
				goods.saveUserGoods();
			
				refreshAdapter();
				
				closeProductExtraInfo();
				
				updateGoodHints();
			}
		});
	    
	    // focus order
		setFocusOrder();
	    
	    // Both listeners are attached only to the unit and category fields, which are
	    // AutoCompleteTextViews, matching the cast in showDropDown.
	    View.OnFocusChangeListener changeFocusListener = new View.OnFocusChangeListener() {				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showDropDown(v, hasFocus);	
			}						
		};
		
		View.OnClickListener clickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDropDown(v, true);
			}
		};
		
	    edProductUnit.setOnFocusChangeListener(changeFocusListener);		
	    edProductUnit.setOnClickListener(clickListener);
		
	    edCategoryName.setOnFocusChangeListener(changeFocusListener);		
	    edCategoryName.setOnClickListener(clickListener);		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// On Honeycomb and later this calls the four-argument super method that takes a parent
		// view; older versions use the three-argument form.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.onCreateView(parent, name, context, attrs) :super.onCreateView(name, context, attrs);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    @Override
    protected void onStart()
    {
       super.onStart();
       // Opens the Flurry session that onStop closes.
       FlurryUtils.onStartSession(this);
       
       FlurryUtils.logEvent("GoodsEditor onStart");
    }

    @Override
    protected void onResume()
    {
      super.onResume();
            
      FlurryUtils.logEvent("onResume");
      
      // Screen-on and orientation are reapplied on every resume, so settings changed elsewhere
      // take effect when the user returns.
      final boolean bKeepScreenOn = settings.isKeepScreenOn();			
        setKeepScreenFlags(bKeepScreenOn);
        
        MainActivity.setOrientation(this, settings);
    }

    @Override
    protected void onPause()
    {
      super.onPause();
    }

    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryUtils.logEvent("onStop");
       FlurryUtils.onEndSession(this);
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		// The menu key shows the lock overlay and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU ) {
			lockScreen.setVisibility(View.VISIBLE);
			return true;		
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the panel open only closes the panel; otherwise default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isProductExtraInfoOpen) {
			closeProductExtraInfo();			
			
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public static void initImageLoader(Context context) {
        // Loader threads run below normal priority, queued requests run newest first (LIFO), and
        // only one size of each image is cached in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
	
	/**
	 * Add mode: the add button is shown and the remove/save row is hidden.
	 */
	private void openProductExtraInfo() {
		btnAddProduct.setVisibility(View.VISIBLE);
		
		isProductExtraInfoOpen = true;
		llProductExtraInfo.setVisibility(View.VISIBLE);
		
		llRemoveEdit.setVisibility(View.GONE);
	}
	
	/**
	 * Edit mode: the add button is hidden and the remove/save row is shown, filled from the given
	 * product.
	 */
	private void openProductExtraInfo(Product product) {			
		isProductExtraInfoOpen = true;
		llProductExtraInfo.setVisibility(View.VISIBLE);
		btnAddProduct.setVisibility(View.GONE);
		
		// The name is set first because that fires the name watcher, which overwrites the other
		// fields from the vocabulary. The lines below then replace those values with this
		// product's own.
		edProductName.setText(product.name);
		edProductName.dismissDropDown();
		
		// Same trimming as the watcher: 3.0 shows as "3". The price below is not trimmed and shows
		// as "3.0".
		String squantity = product.quantity+"";
		if (product.quantityDefined){
			if (squantity.endsWith(".0")){
				squantity = squantity.substring(0, squantity.length()-2);						
			}
			
			edProductQuantity.setText(squantity+"");
		}
		else
			edProductQuantity.setText("");
		
		edProductUnit.setText(product.unit);
		
		if (product.priceDefined)
			edProductPrice.setText(product.price+"");
		else
			edProductPrice.setText("");
		
		edCategoryName.setText(product.category+"");
		edProductComment.setText(product.comment);		
		
		cbPriority.setChecked(product.important);
		
		llRemoveEdit.setVisibility(View.VISIBLE);
	}
	
	private void closeProductExtraInfo() {
		isProductExtraInfoOpen = false;
		btnAddProduct.setVisibility(View.VISIBLE);
		llProductExtraInfo.setVisibility(View.GONE);
		
		// Clearing the name fires the watcher, which disables the add button and resets the
		// fields. The unit is then set to empty rather than left at the default the watcher wrote.
		edProductName.setText("");
		edProductQuantity.setText("");
		edProductUnit.setText("");
		edProductPrice.setText("");
		edCategoryName.setText("");
		cbPriority.setChecked(false);
		
		llRemoveEdit.setVisibility(View.GONE);
	}
	
	private void setFocusOrder() {
		// The order in which FocusItems are added is the focus sequence. The second argument
		// controls whether a field is included, and only the name field is always included.
		FocusOrder focusOrder = new FocusOrder();
		
		final boolean bShowQuantity = settings.isShowQuantity();
		final boolean bShowUnit = settings.isShowUnit();
		final boolean bShowPrice = settings.isShowPrice();
		final boolean bShowComment = settings.isShowComment();
		final boolean bShowCategory = isShowingCategoryName;
		final boolean bShowPriority = settings.isShowPriority();
		
		// последовательность фокусов элементов
		focusOrder.order.add(new FocusItem(edProductName, true, true));
		focusOrder.order.add(new FocusItem(edProductQuantity, bShowQuantity, true));
		focusOrder.order.add(new FocusItem(edProductUnit, bShowUnit, true));
		focusOrder.order.add(new FocusItem(edProductPrice, bShowPrice, true));
	    focusOrder.order.add(new FocusItem(edProductComment, bShowComment, true));
	    focusOrder.order.add(new FocusItem(edCategoryName, bShowCategory, true));
	    focusOrder.order.add(new FocusItem(cbPriority, bShowPriority, false));
	    focusOrder.btnAddProduct = btnAddProduct;
	    focusOrder.btnSaveProduct = btnSaveProduct;
	    
	    focusOrder.setFocusOrder();
	}
	
	/**
	 * Saves, empties the adapter and re-adds every row from a fresh getItems call, so the display
	 * always matches userGoodsList and the current sort setting.
	 */
	public void refreshAdapter() {
		goods.saveUserGoods();
		
		adapter.clear();
		
		List<IGroceryListItem> list = listManager.getItems(goods.userGoodsList, settings.isGoodsSorted(), itemOptions); 
		
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i));
		}
		
		adapter.notifyDataSetChanged();	
	}
	
	public void setKeepScreenFlags(final boolean bKeepScreenOn) {
		// The flag keeps the screen on only while this window is visible.
		if(bKeepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * New adapter instances are built because the existing ones hold hint data read when they were
	 * created.
	 */
	private void updateGoodHints() {
		// пересоздаём адаптеры подсказок после изменения словаря
		List<Hint> hints = new ArrayList<Hint>(Arrays.asList(goods.getGroceryHints()));
	    hintsAdapter = new SuggestionAdapter(self(), settings, R.layout.hintrow, hints);
	    edProductName.setAdapter(hintsAdapter);
	    
	    categoryHintsAdapter = new UnconditionalArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, goods.getGroceryCategoryHints());
	    edCategoryName.setAdapter(categoryHintsAdapter);
	}
	
	private void showDropDown(View v, boolean show) {
		// Only acts while the window is visible. The cast assumes the view is an
		// AutoCompleteTextView, which holds for the unit and category fields these listeners are
		// attached to.
		if (v.getWindowVisibility() == View.VISIBLE) 
			if (show)
				((AutoCompleteTextView)v).showDropDown();
			else
				((AutoCompleteTextView)v).dismissDropDown();	
	}
				
	// a little trick to get context
	private Context self() { return this; }
}

/*
 * Stores a State of grocery lists and their products as JSON and merges two States. The JSON goes
 * to a file named after the settings' state UID, to SharedPreferences under "info", or under
 * "catalogue" for catalogue picks. Saving goes through toJSON and loading through fromJSON, which
 * accepts only version "1.0" and returns null for any other version. When stored data is missing,
 * empty or fails to parse, both load methods return a new State with a single fresh list.
 * combineStates pairs lists and products by UID and, for each field or product, keeps the side
 * with the newer time stamp.
 */
package world.easysolution.myluggagechecklist.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tordelin.flurryapi.FlurryUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.utils.Utils;

public class LocalBase {

    /**
     * SharedPreferences file used by every method here; the state is kept under the key "info" and
     * catalogue picks under "catalogue".
     */
    public static final String PREFS_NAME = "prefsName";

    // Merges two states by list and product UID; for conflicts the newer time stamp wins.
    public State combineStates(State currState, State updateState){
        // With a null update the current State object itself is returned, not a copy; currState
        // must never be null, since its lists are read right away.
        if(updateState != null) {
            Log.d("state", "start combine states");
            State retState = new State();
            // Copied as is and checked against the merged lists at the end, because the merge can
            // drop lists and shift positions.
            retState.currentGroceryListIndex = currState.currentGroceryListIndex;
            for (int i = 0; i < currState.groceryLists.size(); i++) {
                GroceryListInfo currList = currState.groceryLists.get(i);
                // A list deleted on this side is kept with its deletion flag, whatever the update
                // holds for it, so a local delete always survives the merge.
                if (currList.deleted) {
                    retState.groceryLists.add(currList);
                } else {
                    String UID = currState.groceryLists.get(i).getUID();
                    GroceryListInfo updateList = searchListByUID(updateState, UID);
                    // Lists the update does not know are kept unchanged.
                    if (updateList == null) {
                        retState.groceryLists.add(currList);
                    } else {
                        // When the update marks the list deleted, nothing is added, so the list
                        // drops out of the result entirely.
                        if (!updateList.deleted) {
                            // The merged list carries color, caption, UID, products and this
                            // device's alarm. Other list fields start from a fresh GroceryListInfo.
                            GroceryListInfo newList = new GroceryListInfo();
                            // Ties go to the current side: with both color stamps at 100 the
                            // current color is kept; with 100 against 150 the update's color and
                            // stamp 150 are taken.
                            if (currList.getTimeStampListColor() >= updateList.getTimeStampListColor()) {
                                newList.listColor = currList.listColor;
                                newList.setTimeStampListColor(currList.getTimeStampListColor());
                            } else {
                                newList.listColor = updateList.listColor;
                                newList.setTimeStampListColor(updateList.getTimeStampListColor());
                            }
                            if (currList.getTimeStampCaption() >= updateList.getTimeStampCaption()) {
                                newList.caption = currList.caption;
                                newList.setTimeStampCaption(currList.getTimeStampCaption());
                            } else {
                                newList.caption = updateList.caption;
                                newList.setTimeStampCaption(updateList.getTimeStampCaption());
                            }
                            newList.setUID(currList.getUID());
                            newList.setAlarmId(currList.getAlarmId());
                            newList.alarmTime = currList.alarmTime;

                            // Only products of the current list are handled here, in their
                            // original order. A product missing from the update is kept, and one
                            // present on both sides is taken whole from the side with the newer
                            // timeStamp. For example, stamps 200 against 150 keep the current
                            // product, and equal stamps also keep it.
                            for (int j = 0; j < currList.products.size(); j++) {
                                Product currProduct = currList.products.get(j);
                                Product updateProduct = searchProductByUID(updateList, currProduct.uid);
                                if (updateProduct == null) {
                                    newList.products.add(currProduct);
                                } else {
                                    if (currProduct.timeStamp >= updateProduct.timeStamp) {
                                        newList.products.add(currProduct);
                                    } else {
                                        newList.products.add(updateProduct);
                                    }
                                }
                            }
                            retState.groceryLists.add(newList);
                        }
                    }
                }
            }
            // The second pass adds what the first pass could not see: lists that exist only in the
            // update, and products that exist only in an update list. Lists deleted in the update
            // are skipped here as well.
            for (int i = 0; i < updateState.groceryLists.size(); i++) {
                GroceryListInfo updateList = updateState.groceryLists.get(i);
                if(!updateList.deleted) {
                    GroceryListInfo currList = searchListByUID(currState, updateList.getUID());
                    // Whenever currList exists, the first pass has already put an entry with this
                    // UID into retState, either the deleted currList or the merged newList, so
                    // newList is not null where it is used below.
                    GroceryListInfo newList = searchListByUID(retState, updateList.getUID());
                    if (currList == null) {
                        // The update's own list object is added, with its products as they are,
                        // not a merged copy.
                        retState.groceryLists.add(updateList);
                    } else {
                        for (int j = 0; j < updateList.products.size(); j++) {
                            Product updateProduct = updateList.products.get(j);
                            Product currProduct = searchProductByUID(currList, updateProduct.uid);
                            if (currProduct == null) {
                                // Update-only products are appended after the current list's
                                // products, so they keep the update's relative order at the end of
                                // the list.
                                newList.products.add(updateProduct);
                            }
                        }
                    }
                }
            }
            // The copied index is replaced when it falls outside the merged lists or points at a
            // deleted list; for example, index 3 with only two merged lists is reset.
            if(retState.currentGroceryListIndex < 0 || retState.currentGroceryListIndex >= retState.groceryLists.size() ||
                retState.groceryLists.get(retState.currentGroceryListIndex).deleted ){
                retState.currentGroceryListIndex = retState.searchFirstExistListIndex();
            }

            return retState;
        }
        else{
            return currState;
        }
    }

    /**
     * Linear scan that returns the first list whose UID matches, or null when none does. UID must
     * not be null because equals is called on it.
     */
    private GroceryListInfo searchListByUID(State state, String UID){
        GroceryListInfo retListInfo = null;
        for(int i = 0; i < state.groceryLists.size(); i++){
            if(UID.equals(state.groceryLists.get(i).getUID())){
                retListInfo = state.groceryLists.get(i);
                break;
            }
        }

        return retListInfo;
    }
    /**
     * Same first-match scan over a list's products by uid, returning null when there is no match.
     */
    private Product  searchProductByUID(GroceryListInfo list, String UID){
        Product retProduct = null;
        for(int i = 0; i < list.products.size(); i++){
            if(UID.equals(list.products.get(i).uid)){
                retProduct = list.products.get(i);
                break;
            }
        }

        return retProduct;
    }

    /**
     * Overwrites the file at the given absolute path with the JSON, encoded in the platform
     * default charset. A JSON failure is reported to Flurry as "saveException"; file errors are
     * only printed, and the old file content may be lost if opening succeeded.
     */
    public void save(Context c, State info, String filename){
        try {
            String saveInfo = toJSON(info);
            Log.d("saver", saveInfo);

            try (FileOutputStream fos = new FileOutputStream(filename)) {
                fos.write(saveInfo.getBytes());
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("saveException", e.toString());
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * commit writes synchronously before returning; the catalogue State is stored as one JSON
     * string.
     */
    public void saveCatalogueChoosedItems(Context c, State info){
        try{
            SharedPreferences sPrefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPrefs.edit();
            String saveInfo = toJSON(info);

            editor.putString("catalogue", saveInfo);
            editor.commit();
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("saveException", e.toString());
        }
    }

    /**
     * When no catalogue was ever saved, the default is an empty string, which JSONObject cannot
     * parse. The exception is caught and the empty State created above is returned, with no lists.
     * A stored JSON with a version other than "1.0" gives null instead.
     */
    public State loadCatalogueChoosedItems(Context c){
        State retState = new State();

        try{
            SharedPreferences sPrefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String saveInfo = sPrefs.getString("catalogue", "");

            retState = fromJSON(c, saveInfo);
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("saveException", e.toString());
        }

        return retState;
    }

    /**
     * The same State is written twice: to <filesDir>/<stateUID>.txt and to the "info" preference.
     * It is serialized a second time for the preference. A JSON failure in the file step is caught
     * inside that call, so the preference write still runs.
     */
    public void save(Context c, State info){
        try {
            Settings settings = new Settings(c);
            Log.d("saver","save to " + c.getFilesDir() + "/" + settings.getStateUID() + ".txt");
            save(c, info, c.getFilesDir() + "/" + settings.getStateUID() + ".txt");

            SharedPreferences sPrefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sPrefs.edit();
            String saveInfo = toJSON(info);
            Log.d("saver", saveInfo);

            editor.putString("info", saveInfo);
            editor.commit();
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("saveException", e.toString());
        }
    }

    /**
     * Reads the whole file and parses it. A missing, empty or unparsable file falls through to the
     * default State below, while a parsed file with an unknown version returns null.
     */
    public State load(Context c, String filename){
        try(FileInputStream fis = new FileInputStream(filename)){
            ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];

            // Only the bytes read are kept, and they are decoded once at the end, so a character
            // split across two blocks stays whole.
            int count;
            while((count = fis.read(buffer)) != -1){
                fileContent.write(buffer, 0, count);
            }

            // Decodes with the platform default charset, matching the getBytes call used when
            // saving.
            String jsonData = fileContent.toString();
            if(!jsonData.equals("")) {
                State retState = fromJSON(c, jsonData);

                fis.close();
                return retState;
            }
            else{
                fis.close();
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("loadException", e.toString());
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }

        // Default State: one visible list at index 0, with a generated color and caption.
        State retState = new State();
        retState.currentGroceryListIndex = 0;
        GroceryListInfo info = new GroceryListInfo();
        info.listColor = Utils.generateNewColorList(c);
        info.caption = Utils.generateNewNameList(c);
        // Called for its effect: getUID() creates the list's UID while none is set.
        info.getUID();
        retState.groceryLists.add(info);

        return retState;
    }

    /**
     * Reads only the "info" preference, not the state file. A missing or empty value and a parse
     * failure lead to the same default single-list State as the file variant.
     */
    public State load(Context c){
        try
        {
            SharedPreferences sPrefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String jsonData = sPrefs.getString("info","");

            if(!jsonData.equals("")) {
                State retState = fromJSON(c, jsonData);
                return retState;
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            FlurryUtils.logEvent("loadException", e.toString());
        }

        State retState = new State();
        retState.currentGroceryListIndex = 0;
        GroceryListInfo info = new GroceryListInfo();

        info.listColor = Utils.generateNewColorList(c);
        info.caption = Utils.generateNewNameList(c);
        // Called for its effect of creating the list's UID, as in the file variant.
        info.getUID();
        retState.groceryLists.add(info);

        return retState;
    }

    /**
     * Deleted lists and products are written too, so their deletion flags and time stamps survive
     * a save and can take part in combineStates. The "version" value must stay "1.0" for fromJSON
     * to read the result back. The output is indented by three spaces.
     */
    private String toJSON(State state) throws JSONException{
        JSONObject stateJSON = new JSONObject();
        JSONArray lists = new JSONArray();

        stateJSON.put("version", "1.0");
        stateJSON.put("current_list", state.currentGroceryListIndex);

        for(int i = 0; i < state.groceryLists.size(); i++){
            JSONObject list = new JSONObject();
            GroceryListInfo info = state.groceryLists.get(i);
            list.put("caption", info.caption);
            list.put("color", info.listColor);
            list.put("uid", info.getUID());
            list.put("alarmId", info.getAlarmId());
            list.put("alarmTime", info.alarmTime);
            list.put("deleted", info.deleted);
            list.put("timeStampCaption", info.getTimeStampCaption());
            list.put("timeStampListColor", info.getTimeStampListColor());

            JSONArray products = new JSONArray();

            for(int j = 0; j < info.products.size(); j++){
                JSONObject product = new JSONObject();

                product.put("name",info.products.get(j).name);
                product.put("category",info.products.get(j).category);
                product.put("url",info.products.get(j).url);
                product.put("important",info.products.get(j).important);
                product.put("strikedout",info.products.get(j).strikedOut);
                product.put("quantity",info.products.get(j).quantity);
                product.put("price",info.products.get(j).price);
                product.put("unit",info.products.get(j).unit);
                product.put("comment", info.products.get(j).comment);
                product.put("uid", info.products.get(j).uid);
                product.put("timeStamp", info.products.get(j).timeStamp);
                product.put("deleted", info.products.get(j).deleted);

                products.put(product);
            }

            list.put("products", products);
            lists.put(list);
        }

        stateJSON.put("lists",lists);

        return stateJSON.toString(3);
    }

    /**
     * Required keys are version, lists and current_list at the top; caption, color and products
     * for each list; and name, category, important, strikedout, quantity and price for each
     * product. A missing required key throws JSONException to the caller. Every other key falls
     * back to a default.
     */
    private State fromJSON(Context c, String jsonData) throws JSONException{

        JSONObject stateJSON = new JSONObject(jsonData);
        String version = stateJSON.getString("version");

        if(version.equals("1.0")) {
            String defUnit = c.getString(R.string.default_unit);
            State retState = new State();

            JSONArray lists = stateJSON.getJSONArray("lists");

            for(int j = 0; j < lists.length(); j++) {
                GroceryListInfo info = new GroceryListInfo();
                JSONObject list = lists.getJSONObject(j);

                String caption = list.getString("caption");
                int color = list.getInt("color");
                // A list stored without a uid gets a new one from getUID, so each load of such
                // data gives it a different UID.
                String uid = list.optString("uid", "");

                info.caption = caption;
                info.listColor = color;
                if(uid.equals("")){
                    info.getUID();
                }
                else{
                    info.setUID(uid);
                }
                info.setAlarmId(list.optInt("alarmId",0));
                info.alarmTime = list.optLong("alarmTime",0);
                info.deleted = list.optBoolean("deleted",false);
                // Missing caption and color stamps default to the load time, so in a later merge
                // these fields count as just edited.
                info.setTimeStampCaption(list.optLong("timeStampCaption",System.currentTimeMillis()));
                info.setTimeStampListColor(list.optLong("timeStampListColor",System.currentTimeMillis()));

                JSONArray products = list.getJSONArray("products");


                for (int k = 0; k < products.length(); k++) {
                    JSONObject productJSON = products.getJSONObject(k);

                    String name = productJSON.getString("name");
                    String category = productJSON.getString("category");
                    String url = productJSON.optString("url", "");
                    boolean important = productJSON.getBoolean("important");
                    boolean strikedOut = productJSON.getBoolean("strikedout");
                    // Stored as doubles in JSON and narrowed to float here.
                    float quantity = (float) productJSON.getDouble("quantity");
                    float price = (float) productJSON.getDouble("price");
                    String unit = productJSON.optString("unit", defUnit);
                    String comment = productJSON.optString("comment", "");
                    // A product without a uid gets a random UUID on every load, so the same stored
                    // product cannot be paired by combineStates across two separate loads.
                    String productUid = productJSON.optString("uid", null);
                    if(productUid == null){
                        productUid = UUID.randomUUID().toString();
                    }

                    // A missing or zero stamp becomes the current time, like the list stamps
                    // above.
                    long timeStamp = productJSON.optLong("timeStamp",0);
                    if(timeStamp == 0){
                        timeStamp = (new GregorianCalendar()).getTimeInMillis();
                    }

                    boolean deleted = productJSON.optBoolean("deleted",false);

                    Product product = new Product(name, category, url, important, strikedOut, quantity, unit, price, true, true, comment);
                    product.uid = productUid;
                    product.timeStamp = timeStamp;
                    product.deleted = deleted;
                    info.products.add(product);
                }
                retState.groceryLists.add(info);
            }

            // The stored index is kept only if it is in range and names a list that is not
            // deleted; otherwise the first existing list is chosen, as in combineStates.
            int current_list = stateJSON.getInt("current_list");
            if(current_list >= 0 && current_list < retState.groceryLists.size()
                && !retState.groceryLists.get(current_list).deleted)
            {
                retState.currentGroceryListIndex = current_list;
            }
            else{
                retState.currentGroceryListIndex = retState.searchFirstExistListIndex();
            }

            return retState;
        }
        // Reached for any version other than "1.0". The null goes back unchanged through both load
        // methods and loadCatalogueChoosedItems.
        return null;
    }
}

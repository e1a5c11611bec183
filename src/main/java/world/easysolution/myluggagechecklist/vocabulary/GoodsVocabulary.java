/*
 * Holds two product vocabularies: a built-in one read from string-array resources, and the user's
 * own goods kept in the "goods" SharedPreferences file. The constructor fills both, and
 * saveUserGoods and loadUserGoods write and read the user list in a line-based format. That format
 * stores one newline-joined list of categories, plus one newline-joined block of fixed-size
 * records per category, keyed by the category name. Hint, category-hint and name lookups merge
 * both lists, consulting user goods first. createLocalizationStrings turns the built-in resources
 * into a strings XML file.
 */
package world.easysolution.myluggagechecklist.vocabulary;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.ProductInfo;

public class GoodsVocabulary
{
    public List<Product> groceryList = new ArrayList<>();
    public List<Product> userGoodsList = new ArrayList<>();
    private final String PREF_NAME = "goods";
    /**
     * Blank padding lines written after the 9 data fields of each stored record, so one record
     * spans 9 + 9 = 18 lines. The loader steps by the same 18.
     */
    private int additionalFields = 9;
    private Context context; //for accessing resources

    public GoodsVocabulary(Context a_context)
    {
        context = a_context;
        load();
        loadUserGoods();
    }

    public void loadUserGoods()
    {
        // Reloading replaces the list, so unsaved in-memory edits are lost.
        userGoodsList.clear();

        try
        {
            SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            String categoriesAll = sPref.getString("categories", "");
            // Data without a version key is treated as version 1, whose records have no comment
            // field.
            int version = sPref.getInt("version", 1);
            String[] categories = categoriesAll.split("\n");

            for (int i = 0; i < categories.length; i++)
            {
                if (categories.equals(""))
                    continue;

                String itemsAll = sPref.getString(categories[i], "");
                String[] items = itemsAll.split("\n");

                for (int j = 0; j < items.length; j += 9 + additionalFields)
                {
                    // An empty slot is skipped, e.g. a category whose stored string is empty
                    // splits into a single "".
                    if (items[j].equals(""))
                        continue;

                    String name = items[j];
                    String unit = items[j + 1];
                    String url = items[j + 2];
                    String squantity = items[j + 3];
                    String sprice = items[j + 4];
                    String squantityDefined = items[j + 5];
                    String spriceDefined = items[j + 6];
                    String simportant = items[j + 7];

                    String scomment = "";
                    if (version >= 2)
                    {
                        scomment = items[j + 8];
                        // "_" is the marker saveUserGoods writes for an empty comment in a
                        // category's last record. String.split drops trailing empty strings, so
                        // without it that comment line would vanish with the padding.
                        if (scomment.equals("_"))
                            scomment = "";
                    }

                    float quantity = Float.parseFloat(squantity);
                    float price = Float.parseFloat(sprice);
                    boolean quantityDefined = Boolean.parseBoolean(squantityDefined);
                    boolean priceDefined = Boolean.parseBoolean(spriceDefined);
                    boolean important = Boolean.parseBoolean(simportant);
                    if (unit.equals(""))
                        unit = context.getResources().getString(R.string.default_unit);

                    userGoodsList.add(new Product(name, categories[i], url, important, false, quantity, unit, price, quantityDefined, priceDefined, scomment));
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, such as an unparsable number or a short record, stops loading here;
            // records already added stay in the list.
            sendFlurryException(e, "loadUserGoodsError");
        }
    }

    /**
     * With no throwable only a named event is sent. Otherwise the message and full stack trace go
     * to FlurryAgent.onError. Errors from reporting itself are printed and swallowed.
     */
    private void sendFlurryException(Throwable e, String erorId)
    {
        try
        {
            if (e == null)
                FlurryAgent.onEvent(erorId);
            else
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                FlurryAgent.onError(erorId, "Message: " + e.getMessage() + ". Stacktrace: " + sw.toString(), e);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public void saveUserGoods()
    {
        SharedPreferences sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        // TreeSet both removes duplicates and sorts the category names. It includes categories
        // whose goods are all deleted, which are then saved with an empty string.
        Set<String> categoriesSet = new TreeSet<>();
        for (int i = 0; i < userGoodsList.size(); i++)
            categoriesSet.add(userGoodsList.get(i).category);
        String[] categories = categoriesSet.toArray(new String[categoriesSet.size()]);

        //Saving categories:
        {
            String categoriesAll = "";
            for (int i = 0; i < categories.length; i++)
                if (i != categories.length - 1)
                    categoriesAll += categories[i] + "\n";
                else
                    categoriesAll += categories[i];
            // Joined with "\n" and no trailing separator, matching the split in loadUserGoods.
            ed.putString("categories", categoriesAll);
            // Version 2 tells loadUserGoods that each record carries a comment field.
            ed.putInt("version", 2);
        }
        //Saving items
        for (int i = 0; i < categories.length; i++)
        {
            String itemsAll = "";

            //searching last item
            int lastPos = 0;
            // Finds the index of the last non-deleted item in this category, so that item can get
            // the "_" comment marker. Deleted items are not written, so they disappear on the next
            // load.
            for (int j = 0; j < userGoodsList.size(); j++)
                if (!userGoodsList.get(j).deleted && userGoodsList.get(j).category.equals(categories[i]))
                    lastPos = j;
            //itemsall
            for (int j = 0; j < userGoodsList.size(); j++)
            {
                if (!userGoodsList.get(j).deleted && userGoodsList.get(j).category.equals(categories[i]))
                {
                    if (j != lastPos)
                    {
                        // Newlines inside text fields become spaces, because each field must
                        // occupy exactly one line.
                        itemsAll += userGoodsList.get(j).name.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).unit.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).url.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).quantity + "\n";
                        itemsAll += userGoodsList.get(j).price + "\n";
                        itemsAll += userGoodsList.get(j).quantityDefined + "\n";
                        itemsAll += userGoodsList.get(j).priceDefined + "\n";
                        itemsAll += userGoodsList.get(j).important + "\n";
                        itemsAll += userGoodsList.get(j).comment.replace("\n", " ") + "\n";
                        // Nine blank padding lines complete the 18-line record.
                        for (int k = 0; k < additionalFields; k++)
                            itemsAll += "\n";
                    }
                    else
                    {
                        itemsAll += userGoodsList.get(j).name.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).unit.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).url.replace("\n", " ") + "\n";
                        itemsAll += userGoodsList.get(j).quantity + "\n";
                        itemsAll += userGoodsList.get(j).price + "\n";
                        itemsAll += userGoodsList.get(j).quantityDefined + "\n";
                        itemsAll += userGoodsList.get(j).priceDefined + "\n";
                        itemsAll += userGoodsList.get(j).important + "\n";
                        // The last record writes "_" for an empty comment so the comment line
                        // survives split's removal of trailing empty strings.
                        if (userGoodsList.get(j).comment.equals(""))
                            itemsAll += "_\n";
                        else
                            itemsAll += userGoodsList.get(j).comment.replace("\n", " ") + "\n";
                        // One fewer blank line for the last record; trailing empty lines are
                        // discarded by split anyway.
                        for (int k = 0; k < additionalFields - 1; k++)
                            itemsAll += "\n";
                    }
                }
            }
            // The category name itself is the preference key under which its records are stored.
            ed.putString(categories[i], itemsAll);
        }

        // commit writes synchronously and applies all the puts together.
        ed.commit();
    }

    private void load()
    {
        groceryList.clear();
        Random random = new Random();

        // R.array.categories lists names of other array resources. Each of those starts with the
        // display category name and is followed by name, unit, url triples.
        String[] categories = context.getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categories.length; i++)
        {
            int id = context.getResources().getIdentifier(categories[i], "array", context.getPackageName());
            // getIdentifier returns 0 when no array with that name exists; such an entry is
            // ignored.
            if (id == 0)
                continue;

            String[] items = context.getResources().getStringArray(id);
            if (items.length == 0)
                continue;

            String category = items[0];

            for (int j = 1; j < items.length; j += 3)
            {
                String name = items[j];
                String unit = items[j + 1];
                String url = items[j + 2];
                // Built-in products start with quantity 1, price 0 and no comment.
                int quantity = 1;
                float price = 0;
                if (unit.equals(""))
                    unit = context.getResources().getString(R.string.default_unit);
                groceryList.add(new Product(name, category, url, false, false, quantity, unit, price, false, false, ""));
            }
        }
    }

    /**
     * Writes localize_vocabulary.xml to the app's external files directory and returns the same
     * text. A failed write is only logged, and the string is still returned.
     */
    public String createLocalizationStrings()
    {
        String strName = "localize_vocabulary";
        String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        header += "<resources>\n";

        String body_categories = "";
        String body_items = "";

        String[] categories = context.getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categories.length; i++)
        {
            int id = context.getResources().getIdentifier(categories[i], "array", context.getPackageName());
            if (id == 0)
                continue;

            String[] items = context.getResources().getStringArray(id);
            if (items.length == 0)
                continue;

            // Keys are made from the text: spaces and hyphens become underscores, parentheses and
            // commas are removed, and the result is lowercased. For example, "Fruit (fresh)" gives
            // "fruit_fresh".
            String category = items[0].replace(" ", "_").replace("-", "_").replace("(", "").replace(")", "").replace(",", "").toLowerCase();
            body_categories += "<string name=\"category_" + category + "\">" + items[0] + "</string>\n";

            for (int j = 1; j < items.length; j += 3)
            {
                String name = items[j].replace(" ", "_").replace("-", "_").replace("(", "").replace(")", "").replace(",", "").toLowerCase();
                // Item keys are prefixed with the category key, e.g. "fruit_fresh_green_apple".
                body_items += "<string name=\"" + category + "_" + name + "\">" + items[j] + "</string>\n";
            }
        }

        String tail = "</resources>";

        String localization = header + body_categories + body_items + tail;
        try
        {
            try (FileOutputStream fos = new FileOutputStream(context.getExternalFilesDir(null) + "/" + strName + ".xml"))
            {
                fos.write(localization.getBytes());
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return localization;
    }

    public List<Product> getGroceryList()
    {
        return groceryList;
    }

    /**
     * Replaces the list reference used by later hints, searches and by Downloader.
     */
    public void setGroceryList(List<Product> value)
    {
        groceryList = value;
    }

    public Hint[] getGroceryHints()
    {
        // User goods are added first. Because TreeSet.add keeps an existing element, a built-in
        // hint that compares equal to a user hint is dropped. Deleted user goods are left out.
        Set<Hint> hints = new TreeSet<>();
        for (int i = 0; i < userGoodsList.size(); i++)
            if (!userGoodsList.get(i).deleted)
                hints.add(new Hint(userGoodsList.get(i).name, userGoodsList.get(i).url));
        for (int i = 0; i < groceryList.size(); i++)
            hints.add(new Hint(groceryList.get(i).name, groceryList.get(i).url));
        return hints.toArray(new Hint[hints.size()]);
    }

    public String[] getGroceryCategoryHints()
    {
        Set<String> hints = new TreeSet<>();
        for (int i = 0; i < groceryList.size(); i++)
            hints.add(groceryList.get(i).category);
        // Unlike getGroceryHints, categories of deleted user goods are included here.
        for (int i = 0; i < userGoodsList.size(); i++)
            hints.add(userGoodsList.get(i).category);
        return hints.toArray(new String[hints.size()]);
    }

    public ProductInfo searchByName(String name)
    {
        // User goods are matched ignoring case and win over built-in goods, which must match case
        // exactly. Returns null when neither list has the name.
        for (int i = 0; i < userGoodsList.size(); i++)
            if (!userGoodsList.get(i).deleted && userGoodsList.get(i).name.equalsIgnoreCase(name))
                return new ProductInfo(userGoodsList.get(i), ProductInfo.SOURCE_USER_VOCABULARY);
        for (int i = 0; i < groceryList.size(); i++)
            if (groceryList.get(i).name.equals(name))
                return new ProductInfo(groceryList.get(i), ProductInfo.SOURCE_APP_VOCABULARY);
        return null;
    }
}

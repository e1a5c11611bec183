/*
 * Turns the current grocery list held in state into display rows and edits that list's products in
 * place. getItems copies the stored products and groups them under category headers when the
 * category setting is on. It can sort them by name, and it moves struck-out products below a
 * separator unless the options keep them in place. It also caches the totals that getCartPrice,
 * getListPrice and getStrikedOutCount return. The strike-out, remove and restore methods change
 * the stored Product objects directly; they mark deletions with a flag and refresh timestamps
 * rather than removing entries. state must be assigned before any method that reads the current
 * list.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.content.Context;

import com.tordelin.flurryapi.FlurryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import world.easysolution.myluggagechecklist.grocerylist.model.Category;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.utils.Settings;

public class GroceryListManager
{
    /**
     * Holds every list and the index of the current one; getCurrentGroceryListInfo reads it
     * without a null check, so it has to be set after construction.
     */
    public State state;

    /**
     * getItems only refreshes these totals when a list exists, so after a call with a null list
     * they keep the previous call's values.
     */
    private double cartPrice = 0.0;
    private double listPrice = 0.0;
    private int strikedOutCount = 0;
    /**
     * Replaced on every getItems call; each row built there also receives the options directly.
     */
    private GroceryListOptions options;
    Context context;

    public GroceryListManager(Context context)
    {
        this.context = context;
    }

    /**
     * Builds rows from the current list, giving an empty result and unchanged totals when there is
     * no current list.
     */
    public List<IGroceryListItem> getItems(boolean sort, GroceryListOptions options)
    {
        List<Product> groceryList = getCurrentGroceryList();
        return getItems(groceryList, sort, options);
    }

    /**
     * Result order is, for each category (in first-seen order, or by name when sort is true), a
     * header followed by its visible products, then a separator and all held-back struck-out
     * products if there are any. Deleted products never produce rows. Example without categories
     * and with strikedItemsNotMove false: A (2 x 1.5, struck), B (1 x 3) and C (deleted) give rows
     * B, separator, A, a list price of 6.0, a cart price of 3.0 and a struck-out count of 1.
     */
    public List<IGroceryListItem> getItems(List<Product> groceryList, boolean sort, GroceryListOptions options)
    {
        this.options = options;

        double currentCartPrice = 0.0;
        double currentListPrice = 0.0;
        int currentStrikedOutCount = 0;
        List<IGroceryListItem> items = new ArrayList<IGroceryListItem>();
        boolean needSeparator = false;

        if (groceryList != null)
        {
            Settings settings = new Settings(context);

            // Work on copies so sorting and grouping never reorder or touch the Product objects
            // stored in the list.
            List<Product> products = new ArrayList<Product>();

            // copy list
            for (int i = 0; i < groceryList.size(); i++)
            {
                Product product = groceryList.get(i).makeCopy();
                products.add(product);
            }

            if (settings.isUseCategory())
            {
                List<Category> categories = new ArrayList<Category>();
                for (int i = 0; i < products.size(); i++)
                {
                    if (!products.get(i).deleted)
                    {
                        // Struck-out products are left out of their category and only flag that
                        // the trailing separator section is needed; with strikedItemsNotMove they
                        // stay in their category.
                        if (products.get(i).strikedOut && !options.strikedItemsNotMove)
                        {
                            needSeparator = true;
                            continue;
                        }

                        Category category = new Category(products.get(i).category);

                        // The linear search keeps categories in order of first appearance, and the
                        // match is an exact, case-sensitive string comparison.
                        int position = -1;
                        for (int j = 0; j < categories.size(); j++)
                        {
                            if (category.category.equals(categories.get(j).category))
                            {
                                position = j;
                                break;
                            }
                        }

                        if (position == -1)
                        {
                            categories.add(category);
                            Product product = products.get(i).makeCopy();
                            category.products.add(product);
                        }
                        else
                        {
                            Product product = products.get(i).makeCopy();
                            categories.get(position).products.add(product);
                        }
                    }
                }

                if (sort)
                    sortCategories(categories);

                for (int i = 0; i < categories.size(); i++)
                {
                    GroceryListHeader groceryListHeader = new GroceryListHeader(categories.get(i).category);
                    items.add(groceryListHeader);

                    // A collapsed category still shows its header but skips its products; they
                    // still count in the totals computed below.
                    if (options.enableCollapse)
                        if (settings.isCategoryCollapsed(categories.get(i).category))
                            continue;

                    if (sort)
                        sortProducts(categories.get(i).products);

                    for (int j = 0; j < categories.get(i).products.size(); j++)
                    {
                        Product product = categories.get(i).products.get(j);

                        // The row price is quantity times unit price, e.g. 3 x 0.5 gives 1.5.
                        GroceryListItem groceryListItem = new GroceryListItem(product.uid, product.name,
                                                                              product.comment, product.url,
                                                                              product.important, product.strikedOut,
                                                                              product.quantity, product.unit,
                                                                              product.quantity * product.price,
                                                                              options);
                        items.add(groceryListItem);
                    }
                }
            }
            else
            {
                // Without categories the whole copy is sorted here, and the separator section
                // below reuses that order.
                if (sort)
                    sortProducts(products);

                for (int i = 0; i < products.size(); i++)
                {
                    if (!products.get(i).deleted)
                    {
                        if (products.get(i).strikedOut && !options.strikedItemsNotMove)
                            needSeparator = true;
                        else
                        {
                            Product product = products.get(i);

                            GroceryListItem groceryListItem = new GroceryListItem(product.uid, product.name,
                                                                                  product.comment, product.url,
                                                                                  product.important, product.strikedOut,
                                                                                  product.quantity, product.unit,
                                                                                  product.quantity * product.price,
                                                                                  options);
                            items.add(groceryListItem);
                        }
                    }
                }
            }

            // Struck-out products follow the separator in the copied list's order, or by name when
            // sort is true, with no category headers even when categories are on.
            if (needSeparator)
            {
                items.add(new GroceryListSeparator());

                if (sort)
                    sortProducts(products);

                for (int i = 0; i < products.size(); i++)
                {
                    Product product = products.get(i);
                    if (product.deleted)
                        continue;

                    if (product.strikedOut)
                    {
                        // strike out
                        GroceryListItem groceryListItem = new GroceryListItem(product.uid, product.name,
                                                                              product.comment, product.url,
                                                                              product.important, true, product.quantity,
                                                                              product.unit,
                                                                              product.quantity * product.price,
                                                                              options);
                        items.add(groceryListItem);
                    }
                }
            }

            // The list price covers every non-deleted product, whether collapsed or moved below
            // the separator; the cart price sums only struck-out ones.
            for (int i = 0; i < products.size(); i++)
            {
                Product product = products.get(i);
                if (product.deleted)
                    continue;

                currentListPrice += product.quantity * product.price;

                if (product.strikedOut)
                {
                    currentStrikedOutCount++;
                    currentCartPrice += product.quantity * product.price;
                }
            }

            // The cached totals are replaced only after the full pass, so they all describe the
            // same call.
            strikedOutCount = currentStrikedOutCount;
            cartPrice = currentCartPrice;
            listPrice = currentListPrice;
        }

        return items;
    }

    /**
     * Sorts in place by String.compareTo, which is case-sensitive and puts uppercase before
     * lowercase, so "Zebra" precedes "apple". Collections.sort is stable, so equal names keep
     * their relative order.
     */
    public void sortProducts(List<Product> products)
    {
        Collections.sort(products, new Comparator<Product>()
        {
            @Override
            public int compare(Product lhs, Product rhs)
            {
                return lhs.name.compareTo(rhs.name);
            }
        });
    }

    /**
     * Same ordering rule as sortProducts, applied to category names.
     */
    public void sortCategories(List<Category> categories)
    {
        Collections.sort(categories, new Comparator<Category>()
        {
            @Override
            public int compare(Category lhs, Category rhs)
            {
                return lhs.category.compareTo(rhs.category);
            }
        });
    }

    /**
     * position indexes the stored list, deleted entries included, not the rows from getItems.
     * Returns the new strike-out state, or false when there is no current list.
     */
    public boolean strikeOutProduct(int position)
    {
        List<Product> groceryList = getCurrentGroceryList();
        boolean strikedOut = false;

        if (groceryList != null)
        {
            groceryList.get(position).strikedOut = !groceryList.get(position).strikedOut;
            groceryList.get(position).updateTimeStamp();

            strikedOut = groceryList.get(position).strikedOut;
        }

        return strikedOut;
    }

    /**
     * Returns the stored objects themselves, not copies, in list order, so changes to them affect
     * the list.
     */
    public List<Product> getStrikeOutProducts(List<Product> groceryList)
    {
        List<Product> products = new ArrayList<Product>();

        for (int i = 0; i < groceryList.size(); i++)
        {
            if (groceryList.get(i).deleted)
                continue;

            if (groceryList.get(i).strikedOut)
                products.add(groceryList.get(i));
        }

        return products;
    }

    /**
     * Toggles only the first product whose uid matches. A false result means either that the
     * product is now not struck out or that nothing matched.
     */
    public boolean strikeOutProduct(List<Product> groceryList, String uid)
    {
        boolean strikedOut = false;

        for (int i = 0; i < groceryList.size(); i++)
        {
            if (groceryList.get(i).uid.equals(uid))
            {
                groceryList.get(i).strikedOut = !groceryList.get(i).strikedOut;
                groceryList.get(i).updateTimeStamp();

                strikedOut = groceryList.get(i).strikedOut;
                break;
            }
        }

        return strikedOut;
    }

    /**
     * Same toggle as the overload above, applied to the current list, returning false when there
     * is no current list.
     */
    public boolean strikeOutProduct(String uid)
    {
        List<Product> groceryList = getCurrentGroceryList();
        boolean strikedOut = false;

        if (groceryList != null)
        {
            for (int i = 0; i < groceryList.size(); i++)
            {
                if (groceryList.get(i).uid.equals(uid))
                {
                    groceryList.get(i).strikedOut = !groceryList.get(i).strikedOut;
                    groceryList.get(i).updateTimeStamp();

                    strikedOut = groceryList.get(i).strikedOut;
                    break;
                }
            }
        }

        return strikedOut;
    }

    /**
     * Marks the product deleted instead of removing it, so the other entries keep their indexes. A
     * position at or past the size is logged as an analytics event through FlurryUtils and changes
     * nothing.
     */
    public void remove(List<Product> groceryList, int position)
    {
        if (groceryList != null)
        {
            if (position >= groceryList.size())
            {
                FlurryUtils.logEvent("ErrorRemoveWithLargePosition", "position = " + position + " size = " +
                                     groceryList.size());
            }
            else
            {
                groceryList.get(position).deleted = true;
                groceryList.get(position).updateTimeStamp();
            }
        }
    }

    public void remove(int position)
    {
        List<Product> groceryList = getCurrentGroceryList();
        remove(groceryList, position);
    }

    public GroceryListInfo getCurrentGroceryListInfo()
    {
        GroceryListInfo groceryListInfo = null;

        int size = state.groceryLists.size();

        // Returns null when there are no lists, when the index is -1 or when it is past the end;
        // e.g. three lists with index 3 give null.
        if (size != 0 && state.currentGroceryListIndex != -1 && state.currentGroceryListIndex < size)
            groceryListInfo = state.groceryLists.get(state.currentGroceryListIndex);

        return groceryListInfo;
    }

    public List<Product> getCurrentGroceryList()
    {
        GroceryListInfo groceryListInfo = getCurrentGroceryListInfo();
        if (groceryListInfo == null)
            return null;
        else
            return groceryListInfo.products;
    }

    /**
     * Price of the striked out products
     */
    public double getCartPrice()
    {
        return cartPrice;
    }

    /**
     * Price in grocery list
     */
    public double getListPrice()
    {
        return listPrice;
    }

    public int getStrikedOutCount()
    {
        return strikedOutCount;
    }

    /**
     * Clears the flag on every product, deleted ones included, and refreshes each timestamp even
     * where the flag was already false.
     */
    public void restoreAllStrikedItems()
    {
        List<Product> groceryList = getCurrentGroceryList();
        if (groceryList != null)
        {
            for (int i = 0; i < groceryList.size(); i++)
            {
                groceryList.get(i).strikedOut = false;
                groceryList.get(i).updateTimeStamp();
            }
        }
    }

    /**
     * Soft-deletes struck-out products; their strike-out flag stays set, but getItems and the
     * totals skip deleted entries.
     */
    public void removeAllStrikedItems()
    {
        List<Product> groceryList = getCurrentGroceryList();

        if (groceryList != null)
        {
            for (Product product : groceryList)
            {
                if (product.strikedOut)
                {
                    product.deleted = true;
                    product.updateTimeStamp();
                }
            }
        }
    }
}

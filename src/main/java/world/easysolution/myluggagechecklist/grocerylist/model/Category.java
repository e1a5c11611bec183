/*
 * Groups products under one category name; getItems fills it with product copies while building
 * headers and rows.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

import java.util.ArrayList;
import java.util.List;

public class Category
{
    public String category;
    public List<Product> products;

    public Category()
    {
        products = new ArrayList<Product>();
    }

    public Category(String category)
    {
        this.products = new ArrayList<Product>();
        this.category = category;
    }
}

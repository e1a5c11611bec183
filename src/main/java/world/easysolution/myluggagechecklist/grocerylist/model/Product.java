/*
 * Holds one grocery item with its quantity, unit price, strike-out and deleted flags, and a uid
 * that identifies it across copies. The constructor assigns a random uid and the current time, and
 * the manager's mutating methods call updateTimeStamp after each change.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class Product
{
    public String name;
    public String category;
    public String url;
    public boolean important;
    public boolean strikedOut;
    public float quantity;
    public String unit;
    public boolean collapsed;
    public String comment;
    public long timeStamp;
    public float price;
    public boolean deleted;
    public boolean quantityDefined;
    public boolean priceDefined;
    public String uid;

    public Product(String name, String category, String url, boolean important, boolean strikedOut, float quantity,
                   String unit, float price, boolean quantityDefined, boolean priceDefined, String comment)
    {
        this.important = false;
        this.strikedOut = false;
        this.quantity = 1;
        this.unit = "";
        this.comment = "";
        this.price = 0;
        this.priceDefined = true;
        this.quantityDefined = true;
        this.uid = UUID.randomUUID().toString();

        this.name = name;
        this.category = category;
        this.url = url;
        this.important = important;
        this.strikedOut = strikedOut;
        this.quantity = quantity;
        this.unit = unit;
        this.price = price;
        this.quantityDefined = quantityDefined;
        this.priceDefined = priceDefined;
        this.comment = comment;

        Calendar calendar = new GregorianCalendar();
        timeStamp = calendar.getTimeInMillis();
        this.deleted = false;
    }

    /**
     * Gives the product a new identity, so it no longer matches its copies or earlier lookups by
     * uid.
     */
    public void generateNewUID()
    {
        uid = UUID.randomUUID().toString();
    }

    public void updateTimeStamp()
    {
        Calendar calendar = new GregorianCalendar();
        timeStamp = calendar.getTimeInMillis();
    }

    /**
     * Keeps uid, timeStamp and deleted from this product, which the constructor would otherwise
     * set to a new UUID, the current time and false. This lets a copy still be matched to the
     * original by uid.
     */
    public Product makeCopy()
    {
        Product copyProduct = new Product(name, category, url, important, strikedOut, quantity, unit, price,
                                          quantityDefined, priceDefined, comment);
        copyProduct.uid = uid;
        copyProduct.timeStamp = timeStamp;
        copyProduct.deleted = deleted;

        return copyProduct;
    }
}

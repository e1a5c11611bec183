/*
 * Pairs a product with an int source code; the SOURCE constants name the codes 0, 1 and 2.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

public class ProductInfo
{
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_APP_VOCABULARY = 1;
    public static final int SOURCE_USER_VOCABULARY = 2;

    public Product product;
    public int source;

    public ProductInfo(Product product, int source)
    {
        this.source = SOURCE_NONE;
        this.product = product;
        this.source = source;
    }
}

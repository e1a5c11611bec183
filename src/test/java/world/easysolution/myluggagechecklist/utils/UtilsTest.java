/*
 * Checks Utils.formatCurrency: amounts lose trailing zeros and keep at most two decimals, and the
 * symbol sits before or after the amount with a space. When the third argument is true, the fourth
 * and fifth give the symbol and its place (0 before, 1 after) instead of the currency code's.
 */
package world.easysolution.myluggagechecklist.utils;

import static org.junit.Assert.assertEquals;

import java.util.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatCurrencyPlacesTheSymbolAndKeepsAtMostTwoDecimals() {
        assertEquals("$ 12.5", Utils.formatCurrency(12.50, "USD", false, "", 0));
        assertEquals("$ 3", Utils.formatCurrency(3.0, "USD", false, "", 0));
        assertEquals("$ 3.14", Utils.formatCurrency(3.14159, "USD", false, "", 0));
        // Without the custom flag the last argument is not used: EUR with 1 still puts its symbol
        // first.
        assertEquals(Currency.getInstance("EUR").getSymbol() + " 7.25", Utils.formatCurrency(7.25, "EUR", false, "", 1));
        assertEquals("12.5 " + Currency.getInstance("RUB").getSymbol(), Utils.formatCurrency(12.5, "RUB", false, "", 0));
        // The user's own symbol and position win over the code's.
        assertEquals("7.25 грн", Utils.formatCurrency(7.25, "USD", true, "грн", 1));
        assertEquals("¤ 7.25", Utils.formatCurrency(7.25, "RUB", true, "¤", 0));
        // An unknown code brings no symbol, and trim() lets the test ignore any spacing left
        // around the bare amount.
        assertEquals("12.5", Utils.formatCurrency(12.5, "XYZ", false, "", 1).trim());
    }
}

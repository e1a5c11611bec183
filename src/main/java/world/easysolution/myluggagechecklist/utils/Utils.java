/*
 * Stateless static helpers: one builds a default list title from a resource string and today's
 * date, one picks one of five list colors at random, one formats an amount with a currency symbol
 * on the left or right, and one reads a whole text file into a string. None of them keeps state
 * between calls.
 */
package world.easysolution.myluggagechecklist.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Random;

import world.easysolution.myluggagechecklist.R;

public class Utils {
    /**
     * Position codes for the currency symbol. formatCurrency compares the caller's
     * ownCurrencyPosition against these, so stored positions must use 0 for left and 1 for right.
     */
    private static final int CURRENCY_POSITION_LEFT = 0; //$ 256.2
    private static final int CURRENCY_POSITION_RIGHT = 1; //256.2 руб.
    
    
    /**
     * Generate a new name for a list.
     *
     */
    public static String generateNewNameList(Context context) {
        // Pattern "d MMM" uses the default locale, so in an English locale a list created on 5
        // March gets the name "<default name> (5 Mar)".
        SimpleDateFormat df = new SimpleDateFormat("d MMM");
        String formattedDate = df.format(Calendar.getInstance().getTime());
        StringBuilder str = new StringBuilder();
        str.append(context.getString(R.string.default_list_name));
        str.append(" (");
        str.append(formattedDate);
        str.append(")");
        return str.toString();
    }
    
    /**
     * Generate random color for a list.
     *
     */
    public static int generateNewColorList(Context context) {
    	Random r = new Random();
    	// nextInt(5) gives 0 to 4, so number is 1 to 5 and the color looked up is list_color1
    	// through list_color5. All five color resources must exist for getColor to succeed.
    	int number = r.nextInt(5) + 1;
    	int id = context.getResources().getIdentifier("list_color" + number, "color", context.getPackageName());
        return context.getResources().getColor(id);
    }
    
    
    /**
     * Returns on which side of the amount the currency symbol is placed.
     */
    public static int getCurrencySymbolPosition(String currencyCode) {
       int currencyPosition = CURRENCY_POSITION_LEFT;

       // Only RUB puts the symbol on the right; every other code, including null, gets the left.
       if ("RUB".equals(currencyCode)) {
    	   currencyPosition = CURRENCY_POSITION_RIGHT;
       }

       return currencyPosition;
    }
    
    public static String formatCurrency(double value, String currencyCode, boolean useOwnCurrency, String ownCurrencySymbol, int ownCurrencyPosition){
    	String currency = "";
        int currencySymbolPosition = ownCurrencyPosition;
        String currencySymbol = ownCurrencySymbol;
        
        // With useOwnCurrency set, the caller's symbol and position are used unchanged. Otherwise
        // both are derived from the code, and an unknown code falls back to no symbol on the left,
        // so 12.5 becomes " 12.5".
        if (!useOwnCurrency){
        	try {
				currencySymbolPosition = getCurrencySymbolPosition(currencyCode);
				
				Currency c = Currency.getInstance(currencyCode);
				currencySymbol = c.getSymbol();
			} catch (IllegalArgumentException e) {
				currencySymbolPosition = CURRENCY_POSITION_LEFT;
				currencySymbol = "";
				e.printStackTrace();
			}
        }
        
        // Formats with at most two fraction digits, half-even rounding, no trailing zeros and no
        // grouping: 3.0 prints as "3", and 29929.5 prints as "29929.5" or "29929,5" depending on
        // the locale's decimal separator.
        DecimalFormat maxDigitsFormatter = new DecimalFormat("#.##");
        
        StringBuilder str = new StringBuilder();
        str.append(maxDigitsFormatter.format(value));

        if(currencySymbolPosition == CURRENCY_POSITION_LEFT){
            currency = currencySymbol  + " " + str; //$ 29929,5
        }else{
            currency = str + " " + currencySymbol; //29929,5 руб.
        }
        
        return currency;
     }
    
    /**
     * Returns the file's contents with every line ending in "\n", so a final newline is added and
     * "\r\n" endings become "\n". Returns an empty string if the file does not exist or reading
     * fails partway. Text is decoded with the platform default charset.
     */
    public static String readTextFromFile(File file){

        FileReader fr = null;
        BufferedReader br = null;
        String s = "";
        StringBuilder strBuilder = null;

        try {
            if(file.exists()){
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                strBuilder = new StringBuilder();

                while (true){
                    String line = br.readLine();
                    if (line == null) break;
                    strBuilder.append(line + "\n");
                }

                strBuilder.trimToSize();
                s = strBuilder.toString();
                br.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on every path, including after an exception partway through
            // reading.
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return s;
    }
}

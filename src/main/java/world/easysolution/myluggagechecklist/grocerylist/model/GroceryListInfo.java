/*
 * Holds one grocery list's caption, color, products and alarm data, with separate timestamps for
 * the caption and the color. The UID and timestamps are created lazily: a getter that finds the
 * empty or zero default fills in a fresh UUID or the current time and keeps it, so later reads
 * return the same value. deleted marks the list as removed without taking it out of State.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class GroceryListInfo
{
    public String caption;
    public int listColor;
    public List<Product> products;
    private long timeStampCaption;
    private long timeStampListColor;
    private String UID;
    private long timeStamp;
    private int alarmId;
    public long alarmTime;
    public boolean deleted;

    public GroceryListInfo()
    {
        products = new ArrayList<Product>();
        timeStampCaption = 0L;
        timeStampListColor = 0L;
        UID = "";
        timeStamp = 0L;
        alarmId = 0;
        alarmTime = 0L;
        deleted = false;
    }

    public String getUID()
    {
        if (UID.equals(""))
        {
            UID = UUID.randomUUID().toString();
        }
        return UID;
    }

    public void setUID(String UID)
    {
        this.UID = UID;
    }

    public long getTimeStamp()
    {
        if (timeStamp == 0)
        {
            timeStamp = System.currentTimeMillis();
        }

        return timeStamp;
    }

    public long getTimeStampListColor()
    {
        if (timeStampListColor == 0)
        {
            Calendar calendar = new GregorianCalendar();
            timeStampListColor = calendar.getTimeInMillis();
        }

        return timeStampListColor;
    }

    public void setTimeStampListColor(long timeStampListColor)
    {
        this.timeStampListColor = timeStampListColor;
    }

    public long getTimeStampCaption()
    {
        if (timeStampCaption == 0)
        {
            Calendar calendar = new GregorianCalendar();
            timeStampCaption = calendar.getTimeInMillis();
        }

        return timeStampCaption;
    }

    public void setTimeStampCaption(long timeStampCaption)
    {
        this.timeStampCaption = timeStampCaption;
    }

    /**
     * Unlike the getter, this always replaces the caption timestamp with the current time.
     */
    public void updateTimeStampCaption()
    {
        Calendar calendar = new GregorianCalendar();
        timeStampCaption = calendar.getTimeInMillis();
    }

    public void updateTimeStampListColor()
    {
        Calendar calendar = new GregorianCalendar();
        timeStampListColor = calendar.getTimeInMillis();
    }

    public int getAlarmId()
    {
        return alarmId;
    }

    /**
     * Draws a random int and replaces 0 with 1, so a generated id never equals the constructor's
     * default of 0; negative draws are kept as they are.
     */
    public int generateNewAlarmId()
    {
        Random rnd = new Random();
        alarmId = rnd.nextInt();
        if (alarmId == 0)
        {
            alarmId = 1;
        }
        return alarmId;
    }

    public void setAlarmId(int alarmId)
    {
        this.alarmId = alarmId;
    }
}

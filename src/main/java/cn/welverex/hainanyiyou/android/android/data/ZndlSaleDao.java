/*
 * Hands out sale items from one list, in round-robin order. The constructor creates both lists
 * before it calls initData, so initData can fill them.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ZndlSaleDao {

    private static SQLiteDatabase mDb;
    private ArrayList<ZndlSaleItem> currCollection;
    private ArrayList<ZndlSaleItem> allDataCollection;
    /**
     * Static, so every instance shares and advances the same position.
     */
    static int nextIndex = 0;

    public ZndlSaleDao(SQLiteDatabase db) {
        mDb = db;
        currCollection = new ArrayList<ZndlSaleItem>();
        allDataCollection = new ArrayList<ZndlSaleItem>();
        initData();
    }


    /**
     * Returns the internal list itself, so changes by callers affect this DAO.
     */
    public ArrayList<ZndlSaleItem> getAllSales() {
        return allDataCollection;
    }

    /**
     * fetch sale nearby your location.
     * 
     * @return
     */
    public ArrayList<ZndlSaleItem> getSaleNearby() {
        // The same list object is cleared and reused, so a list returned by an earlier call
        // changes too.
        currCollection.clear();
        currCollection.add(getNextSale());
        return currCollection;
    }

    /**
     * choose the next sale in turn
     * 
     * @return
     */
    public ZndlSaleItem getNextSale() {
        // With 3 items, successive calls give indices 0, 1, 2, 0. If the list is empty, the
        // remainder divides by zero and throws ArithmeticException.
        return allDataCollection.get(nextIndex++ % allDataCollection.size());
    }


    private void initData() {

    };

}

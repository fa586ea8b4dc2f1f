/*
 * Adapts a list of SaleData items to rows that show a cached picture, a title and a price line.
 * setData swaps the backing list, and the count, item and view lookups each treat a null list as
 * empty. The price text depends on the concrete sale subtype.
 */
package cn.welverex.hainanyiyou.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.HotelSale;
import cn.welverex.hainanyiyou.android.android.data.RestaurantSale;
import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.SaleXmlDataHelper;
import cn.welverex.hainanyiyou.android.android.data.SpecialitySale;
import cn.welverex.hainanyiyou.android.util.FileUtils;

import java.util.ArrayList;

public class PushSaleListAdapter extends BaseAdapter {

    private LayoutInflater     inflater;
    private Context            context;
    private ArrayList<SaleData> itemList;

    public PushSaleListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given reference only. It does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<SaleData> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        // Zero rows while no data has been set.
        int count = 0;
        if (itemList != null) {
            count = itemList.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position while no data has been set.
        Object object = null;
        if (itemList != null) {
            object = itemList.get(position);
        }
        return object;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleViewHolder viewHolder;
        // Rows are inflated only when none is recycled. Their views are cached in the tag holder
        // so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_sale_item, null);
            viewHolder = new SaleViewHolder();
            viewHolder.pic         = (ImageView)convertView.findViewById(R.id.pic);
            viewHolder.title       = (TextView)convertView.findViewById(R.id.title);
            viewHolder.content1    = (TextView)convertView.findViewById(R.id.content1);
            viewHolder.content2    = (TextView)convertView.findViewById(R.id.content2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SaleViewHolder)convertView.getTag();
        }

        if (itemList != null) {
            SaleData saleData = itemList.get(position);
            // The picture is read by its file name from the sale cache directory, and when that
            // yields null the app logo is shown instead.
            Bitmap picture = FileUtils.readImageFromStorage(SaleXmlDataHelper.getCacheDir(), saleData.pic);
            if (picture != null) {
                viewHolder.pic.setImageBitmap(picture);
            } else {
                viewHolder.pic.setImageResource(R.drawable.logo);
            }
            viewHolder.title.setText(saleData.title);
            // Speciality sales fill the price format resource with the list and sale prices, and
            // hotel and restaurant sales show their mean price as is. Any other subtype leaves
            // price null.
            String price = null;
            if (saleData instanceof SpecialitySale) {
                price = String.format(context.getResources().getString(R.string.widget_sale_price),
                        ((SpecialitySale)saleData).listPrice,
                        ((SpecialitySale)saleData).salePrice);
            } else if (saleData instanceof HotelSale) {
                price = ((HotelSale)saleData).meanPrice;
            } else if (saleData instanceof RestaurantSale) {
                price = ((RestaurantSale)saleData).meanPrice;
            }
            viewHolder.content1.setText(price);
        }
        return convertView;
    }

    /**
     * Holds the row's views so getView looks them up once per inflated row.
     */
    public static class SaleViewHolder {
        public ImageView pic;
        public TextView  title;
        public TextView  content1;
        public TextView  content2;
    }
}

package net.bririvan.client.custom.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter
{
    // DataSetObserver
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Pass the same observer instance that was given to registerDataSetObserver, so the adapter
     * stops notifying it and no longer holds a reference to it once the wheel is done with this
     * adapter.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns view for specified item
     * @param index the item index	
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to	
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns items count
     * @return the items count	
     */
    int getItemsCount();

    /**
     * Returns view for uninitialized items
     * @param convertView the old view to reuse if possible	
     * @param parent the parent that this view will eventually be attached to	
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}

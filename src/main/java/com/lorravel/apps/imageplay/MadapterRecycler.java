/*
 * Shows a list of local image file paths as square thumbnails and lets the user toggle each one's
 * selection by tapping it. Selection lives in two structures: a sparse map from position to
 * selected flag, which sets each cell's dimmed alpha when it is bound, and a list of positions in
 * tap order, which getCheckedItems turns back into paths. The count in the action bar title is
 * recomputed by updateText after bulk changes and moved by one on each tap. getspare and setspare
 * copy the flags to and from a plain boolean array.
 */
package com.lorravel.apps.imageplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MadapterRecycler extends RecyclerView.Adapter<MadapterRecycler.MyViewHolder>{
    Context context;
    int size;
    private ArrayList<String> mlist;
    int countMain = 0;
    ArrayList<Object> selectionByClick;
    SparseBooleanArray mSparseBooleanArray;
    ActionBar actionBar;
    Drawable placeholderDrawable,errorDrawable;
    /**
     * The size parameter is the thumbnail edge in pixels; the placeholder and error images are
     * decoded once here and scaled to size by size, so every cell shows a square of the same
     * dimensions while loading or after a failure.
     */
    public MadapterRecycler(ArrayList<String> list, Context context,int s ,ActionBar actBar) {
        super();
        this.context = context;
        this.mlist = list;
        size = s;
        mSparseBooleanArray = new SparseBooleanArray();
        this.actionBar = actBar;
        selectionByClick = new ArrayList<>();

        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emptypic);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        placeholderDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emptyerror);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        errorDrawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Only positions within the current list are reset; the tap-order list is emptied, so the
     * title count that updateText writes comes from the cleared flags.
     */
    public void selectNone(){
        for (int i = 0; i < mlist.size(); i++) {

            if (mSparseBooleanArray.get(i)) {
                mSparseBooleanArray.put(i,false);
            }
        }//for end
        selectionByClick.clear();
        updateText();

    }

    public void selectAll(){
        // avoid duplicate entries for items that were already selected
        selectionByClick.clear();
        // Positions are added in index order, so getCheckedItems afterwards returns paths in list
        // order.
        for (int i = 0; i < mlist.size(); i++) {
            mSparseBooleanArray.put(i,true);
            selectionByClick.add(i);
        }
        updateText();
    }

    /**
     * The array length equals the list size; a position with no entry in the sparse map reads as
     * false.
     */
    public boolean[] getspare(){
        boolean mbool[] = new boolean[mlist.size()];

        for (int i = 0; i < mlist.size(); i++) {
            if(mSparseBooleanArray.get(i)){
                mbool[i] = true;
            }
            else{
                mbool[i] = false;
            }
        }

        return mbool;
    }

    /**
     * Positions past the array's length keep their previous flags, and true entries are appended
     * to selectionByClick without clearing it first.
     */
    public void setspare(boolean[] mbool){
        for ( int i = 0; i < mbool.length; i++ )
        {
            if ( mbool[i] )
            {
                mSparseBooleanArray.put(i,true);
                selectionByClick.add(i);
            }
            else{
                mSparseBooleanArray.put(i,false);
            }
        }
         updateText();
    }

    /**
     * Checks keys 0 up to the sparse map's entry count and stores the result in countMain, which
     * the click listener then moves up or down by one per tap.
     */
    public void updateText(){
        int count = 0 ;
        for ( int i = 0; i < mSparseBooleanArray.size(); i++ )
        {
            if ( mSparseBooleanArray.get(i) )
            {
                count += 1;
                Log.e("count------------------", String.format(":%d",count));
            }
        }
        countMain = count;
        actionBar.setTitle("Image Play  #" + count);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img;

        public MyViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.imageView1);
            img.setOnClickListener(clickListener);

        }
    }

    /**
     * An alpha of 0.3 marks a selected cell, and the tag holds the adapter position set in
     * onBindViewHolder.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getAlpha() == 0.3f)
            {
                mSparseBooleanArray.put((int)v.getTag(),false);
                // getTag returns an Object, so this is remove(Object): it removes the boxed
                // position by value, not by index; for example, tag 5 removes the entry 5 wherever
                // it sits in the list.
                selectionByClick.remove(v.getTag());
                countMain--;
                actionBar.setTitle("Image Play  #" + countMain);
                v.setAlpha(1);
            }
            else {
                mSparseBooleanArray.put((int)v.getTag(),true);
                selectionByClick.add(v.getTag());
                countMain++;
                actionBar.setTitle("Image Play  #" + countMain);
                v.setAlpha(0.3f);
            }
        }
    };

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArry = new ArrayList<>();
        // Follows tap order, so taps on positions 3 then 1 yield the paths at 3 and 1, in that
        // order.
        for(Object i : selectionByClick) {
            mTempArry.add(mlist.get((int)i));
        }
        return mTempArry;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new MyViewHolder(itemView); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // set the data in items
        Picasso.with(context).load("file://"+mlist.get(position)).placeholder(placeholderDrawable)
        .error(errorDrawable)
                .resize(size, size)
                .centerCrop()
                .into(holder.img);

        // Holders are recycled, so the tag and alpha must be set again on every bind; otherwise a
        // reused view would keep the position and dimming of the item it showed before.
        holder.img.setTag(position);
        if(mSparseBooleanArray.get(position)) {
            holder.img.setAlpha(0.3f);
        } else {
            holder.img.setAlpha(1f);
        }
    }

}

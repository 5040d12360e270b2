/*
 * ArrayAdapter over FileEntry items that inflates file_view2 rows. FileChooser uses it to map a
 * row's view id back to its entry through getItemAt. getView reuses convertView when given one,
 * sets the name text and picks one of three icons: folder, up or filehtml.
 */
package com.midatix.filechooser;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.pr.Logger;

import java.util.List;

public final class FileArrayAdapter extends ArrayAdapter{

    private final Context context;
    private final int layoutResourceId;
    /**
     * This is the same list passed to super, so getItemAt and the ArrayAdapter see the same
     * entries.
     */
    private final List items;

    public FileArrayAdapter(Context context, List data) {
        super(context, R.layout.file_view2, data);
        this.context = context;
        this.layoutResourceId = R.layout.file_view2;
        this.items = data;
    }

    /**
     * The id is a list index; FileChooser passes a row's view id, which showFolder sets to that
     * row's index in the same list. An index outside the list makes items.get throw
     * IndexOutOfBoundsException.
     */
    public FileEntry getItemAt(int id) {
        return (FileEntry) items.get(id);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View returnRow = convertView;

        if (returnRow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnRow = inflater.inflate(layoutResourceId, null);
        }

        FileEntry fileEntry = (FileEntry) items.get(position);
        if (fileEntry != null) {
            Resources res = getContext().getResources();
            // View and drawable ids are looked up by name at run time; getIdentifier returns 0
            // when no resource has that name.
            int resId = res.getIdentifier("TextView01", "id", getContext().getPackageName());
            TextView fileEntryView = (TextView) returnRow.findViewById(resId);
            if (fileEntryView != null) {
                fileEntryView.setText(fileEntry.getName());
            }
            int imId = res.getIdentifier("imageView1", "id", getContext().getPackageName());
            ImageView imv = (ImageView)returnRow.findViewById(imId);
            int drwId;
            // This compares by reference, so the match relies on the info being the same "Folder"
            // literal that FileChooser.showFolder stores.
            if (fileEntry.getInfo() == "Folder") {
                drwId = res.getIdentifier("folder", "drawable", getContext().getPackageName());
            } else if (fileEntry.getName() != "..") {
                Logger.logError("FileArrayAdapter getView >>>>> ");
                drwId = res.getIdentifier("filehtml", "drawable", getContext().getPackageName());
            } else {
                drwId = res.getIdentifier("up", "drawable", getContext().getPackageName());
            }
            imv.setImageResource(drwId);
        }
        return returnRow ;
    }
}

/*
 * List adapter over a list of strings, showing each one in a TextView that is inflated from
 * item_comment or reused when the list view passes one back.
 */
package com.lordara.ota.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotix.mos.ota.R;

import java.util.ArrayList;

/**
 * Release notes, one line per item.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> comments;

    public CommentAdapter(Context context, ArrayList<String> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no items.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes that item_comment's root is a TextView; a view recycled from this
        // adapter always is one.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        }
        view.setText(comments.get(position));
        return view;
    }
}

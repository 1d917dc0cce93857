/*
 * Binds search history rows from a cursor into item_search_history views. Each row shows the what
 * text, and also the where text unless the row has IsAresSearch equal to 1. The third constructor
 * argument turns on auto-requery when the content changes.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import cz.seltevex.sluzby.core.R;

public class SearchHistoryCursorAdapter extends CursorAdapter {

    final LayoutInflater layoutInflater;

    public SearchHistoryCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.item_search_history, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvWhereText = (TextView) view.findViewById(R.id.tvWhere);
        TextView tvWhatText = (TextView) view.findViewById(R.id.tvWhat);

        // A missing column makes getColumnIndex return -1, and the getter then throws. The
        // exception is only printed, so the row keeps whatever text it had before.
        boolean isAresSearch = false;
        try {
            isAresSearch = cursor.getInt(cursor.getColumnIndex("IsAresSearch")) == 1;

            tvWhatText.setText(cursor.getString(cursor.getColumnIndex("WhatText")));
            tvWhereText.setText(cursor.getString(cursor.getColumnIndex("WhereText")));
            tvWhereText.setVisibility(isAresSearch ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

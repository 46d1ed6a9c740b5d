/*
 * Binds each ANMTNMSG_DataModel at a row's position into a card with two text views. It keeps the
 * caller's list by reference, so later changes to that list show only after a notify call.
 */
package com.belnevio.addfacevideo.vid_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.addfacevideo.R;

import java.util.ArrayList;

/**
 * Shows each level's name and version; a tap goes to ANMTNMSG_Recycler_view_data.myOnClickListener.
 */
public class ANMTNMSG_CustomNewAdapter extends RecyclerView.Adapter<ANMTNMSG_CustomNewAdapter.Holder> {
    private final ArrayList<ANMTNMSG_DataModel> dataSet;
    private final Context context;

    public ANMTNMSG_CustomNewAdapter(ArrayList<ANMTNMSG_DataModel> dataSet, Context context) {
        this.dataSet = dataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.anmtnmsg_cards_layout, parent, false);
        // One shared static listener is attached when a card is created, not when it is bound. It
        // is read at each creation, so it must be set before the list lays out, and it has to tell
        // rows apart from the clicked view alone.
        view.setOnClickListener(ANMTNMSG_Recycler_view_data.myOnClickListener);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(dataSet.get(position).getName());
        holder.version.setText(dataSet.get(position).getVersion());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView version;

        Holder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textViewName);
            version = itemView.findViewById(R.id.textViewVersion);
        }
    }
}

/*
 * Builds one row per seat in finallist, each labelled with its seat number (position plus one) and
 * holding a spinner of every profile in playerlist. A seat's spinner starts at the index stored in
 * its finallist entry. Choosing an entry copies that profile's name and icon path into the seat's
 * entry and stores the chosen index, so finallist ends up as the seat assignment the caller reads
 * back. Both lists are held by reference.
 */
package com.drarodex.wwnotes.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarodex.wwnotes.Common.PlayerProfile;
import com.drarodex.wwnotes.R;

import java.util.List;

public class myRecyclerViewAdapter extends RecyclerView.Adapter<myRecyclerViewAdapter.myRecycleViewHolder> {
    private List<PlayerProfile> finallist;
    private List<PlayerProfile> playerlist;
    private final LayoutInflater mLayoutInflater;
    private Context mContext;


    public myRecyclerViewAdapter(Context context, List<PlayerProfile> finallist,List<PlayerProfile> playerlist) {
        mLayoutInflater=LayoutInflater.from(context);
        this.mContext=context;
        this.finallist=finallist;
        this.playerlist=playerlist;


    }

    /**
     * Inner rather than static because it reads mContext and playerlist from the adapter to build
     * one ArrayAdapter per holder; ArrayAdapter shows each item through PlayerProfile.toString.
     */
    public class myRecycleViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        private Spinner nameSpiner;
        private ArrayAdapter<PlayerProfile> adapter;

        public myRecycleViewHolder(View itemView) {
            super(itemView);
           textView=itemView.findViewById(R.id.tv_player_name);
           nameSpiner= itemView.findViewById(R.id.player_list_spinner);
            //实例化一个ArrayAdapter 设置下到Spinner中
            adapter = new ArrayAdapter<PlayerProfile>(mContext,android.R.layout.simple_spinner_dropdown_item, playerlist);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nameSpiner.setAdapter(adapter);
        }
    }

    @Override
    public myRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        myRecycleViewHolder holder=new myRecycleViewHolder(mLayoutInflater.inflate(R.layout.item_layout_list, parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final myRecycleViewHolder holder, final int position) {
        int seatNumber=position+1;
        holder.textView.setText("玩家"+seatNumber);
        // getPostion here is an index into playerlist, not a seat, so it must be below
        // playerlist's size.
        holder.nameSpiner.setSelection(finallist.get(position).getPostion());
        // Refreshes the spinner items so profiles added to playerlist since this holder was made
        // appear.
        holder.adapter.notifyDataSetChanged();
        // Each bind replaces the old listener, so a recycled holder writes to the seat it now
        // shows rather than its previous one.
        holder.nameSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                parent.setSelection(pos);
                String username=playerlist.get(pos).getUsername();
                String usericon=playerlist.get(pos).getUsericon();
                // Example: in the row for seat 1 (position 0), choosing the third entry (pos 2)
                // copies playerlist.get(2)'s name and icon into finallist.get(0) and stores 2
                // there, which the next bind uses to restore the selection.
                finallist.get(position).setUsername(username);
                finallist.get(position).setUsericon(usericon);
                finallist.get(position).setPostion(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return finallist == null ? 0 : finallist.size();
    }


}

/*
 * Shows a list of player profiles, each row with a name and an icon read from the profile's image
 * path, or a bundled drawable when that file is missing. The caller supplies the list and it is
 * held by reference. addData and removeData change that same list and then notify the view, so
 * edits should go through them to keep rows and data in step. Taps and long presses go to one
 * optional MyClickListener as the row's current adapter position.
 */
package com.drarodex.wwnotes.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarodex.wwnotes.Common.PlayerProfile;
import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.List;

public class PlayerListRecyclerViewAdapter extends RecyclerView.Adapter<PlayerListRecyclerViewAdapter.NormalTextViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * A null list shows no rows, but addData and removeData call methods on it and need it
     * non-null.
     */
    private List<PlayerProfile> playerlist;
    /**
     * Read at click time, so it may be set before or after rows are bound; while it is null, taps
     * are ignored.
     */
    private MyClickListener listener;

    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageView mImageView;

        NormalTextViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_player_name);
            mImageView = itemView.findViewById(R.id.iv_player_icon);
        }
    }

    public PlayerListRecyclerViewAdapter(Context context, List<PlayerProfile> playerlist) {
        mContext=context;
        mLayoutInflater = LayoutInflater.from(context);
        this.playerlist=playerlist;
    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NormalTextViewHolder holder = new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final NormalTextViewHolder holder, int position) {
        String username = playerlist.get(position).getUsername();
        holder.mTextView.setText(username);

        String usericon = playerlist.get(position).getUsericon();
        File posterImg=new File(usericon);
        // A missing or stale path shows the default icon. The else branch also resets a recycled
        // holder that last showed another player's picture.
        if (posterImg.exists()) {
            Bitmap bmap_ch = BitmapFactory.decodeFile(posterImg.getAbsolutePath());
            holder.mImageView.setImageBitmap(bmap_ch);
        }else{
            holder.mImageView.setImageResource(R.drawable.wenwen);
        }
        // getAdapterPosition is used instead of the bound position, so a tap reports where the row
        // is now after inserts or removals. RecyclerView returns NO_POSITION (-1) while a row has
        // no position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(holder.getAdapterPosition());
                }
                // Returning true marks the long press as handled, so it is not also delivered as a
                // tap.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return playerlist == null ? 0 : playerlist.size();
    }

    public void addData(int position,String name,String file) {
        // The new profile goes in at position, the one reported inserted, and is stored inside it.
        PlayerProfile playerProfile = new PlayerProfile(position,name,file);
        // position must lie in 0..size; rows from position onward shift down by one.
        playerlist.add(position, playerProfile);
        notifyItemInserted(position);
    }

    public void removeData(int position) {
        // Besides dropping the profile, this deletes its icon file from storage, so the image is
        // gone for any other code holding the same path.
        PlayerProfile playerProfile = playerlist.remove(position);
        File imgFile=new File(playerProfile.getUsericon());
        if(imgFile.exists()){
            imgFile.delete();
        }
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so they are drawn again at their new positions.
        notifyItemRangeChanged(position, playerlist.size());
    }

    public void setListener(MyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row positions, not profiles; the receiver looks the profile up in the list it gave
     * the adapter.
     */
    public interface MyClickListener {
        void onClick(int position);
        void onLongClick(int position);
    }
}

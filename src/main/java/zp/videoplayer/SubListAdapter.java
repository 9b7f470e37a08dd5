/*
 * Backs the RecyclerView for one playlist's videos. The constructor takes the whole playlist
 * collection and an index, and keeps that playlist's video list for binding. Each row shows the
 * file name and thumbnail. A tap starts Player2 with the playlist's list and the tapped index. A
 * long press opens a menu whose remove entry, after a confirmation dialog, deletes the row and
 * saves every playlist through PlayList.save with root.
 */
package zp.videoplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SubListAdapter extends RecyclerView.Adapter<SubListAdapter.MyViewHolder>{
    private ArrayList<Video> videoList;
    private ArrayList<VideoList> playlist;
    /**
     * Layout resource inflated for each row.
     */
    int res;
    int mode;
    private int clickMode;

    private String root;
    private ArrayList<Video> addList;
    int listPosition;
    LayoutInflater inflater;
    Context context;


    public SubListAdapter (Context context,int res,  ArrayList<VideoList> playlist, String root, int listPosition)
    {
        this.playlist = playlist;
        this.listPosition = listPosition;
        // Read once here; getItemCount and removal use this list, while a tap reads
        // playlist.get(listPosition).getList() again. Both must hold the same entries for rows and
        // taps to match.
        this.videoList =playlist.get(listPosition).getList();
        this.context = context;
        this.res = res;
        this.inflater = LayoutInflater.from(context);
        this.root = root;


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = inflater.inflate(res, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Captured for the confirmation dialog, so the dialog names the video that was bound to
        // this row.
        final String videoName = videoList.get(position).getVideoName();
        holder.textView.setText(getName(videoName));

        String thumbnail = videoList.get(position).getThumbnail();
        // A null thumbnail leaves the ImageView as it already was.
        if(thumbnail != null) {
            holder.imageView.setImageURI(Uri.parse(thumbnail));
        }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position goes stale once earlier rows are removed.
                    int position = holder.getAdapterPosition();
                    // Player2 gets the whole list, the tapped index, firstVideo 0 and lastVideo
                    // size - 1 as bounds. With three videos and the second one tapped, position is
                    // 1 and lastVideo is 2.
                    Intent intent = new Intent(context, Player2.class);

                    ArrayList<Video> videoList = playlist.get(listPosition).getList();
                    Video currentVideo = videoList.get(position);

                    intent.putExtra("videoList", videoList);
                    intent.putExtra("videoName", currentVideo.getVideoName());
                    intent.putExtra("position", position);
                    intent.putExtra("root", root);
                    intent.putExtra("video", currentVideo);
                    intent.putExtra("firstVideo", 0);
                    intent.putExtra("lastVideo", videoList.size()-1);

                    context.startActivity(intent);
                }
            };


        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Popup anchored to the long-pressed row and aligned right.
                PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
                MenuInflater inflate = popup.getMenuInflater();
                inflate.inflate(R.menu.sublist_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.remove) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setMessage(videoName).setTitle(R.string.remove_list_dialog_title);

                            builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    // the bound position goes stale once earlier rows are removed
                                    int current = holder.getAdapterPosition();
                                    // Skips removal if the row left the adapter while the dialog
                                    // was open.
                                    if (current != RecyclerView.NO_POSITION) {
                                        // Removes the entry from this adapter's list and notifies
                                        // only that row so the rest shift into place. The whole
                                        // playlist collection is then saved so the removal is
                                        // stored.
                                        videoList.remove(current);
                                        notifyItemRemoved(current);
                                        PlayList.save(playlist,root);
                                    }



                                }
                            });
                            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {



                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                            // Every menu item is reported as handled, not only remove.
                            return true;
                    }
                });
                popup.show();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };


        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);





    }

    @Override
    public int getItemCount() {
        // Follows the captured list, so after a removal the count drops by one in step with
        // notifyItemRemoved.
        return videoList.size();
    }


    /**
     * Returns the text after the last '/': "/storage/Movies/clip.mp4" gives "clip.mp4". A path
     * with no '/' comes back whole. Since split drops trailing empty pieces, "a/b/" gives "b". A
     * null path throws.
     */
    public String getName (String path)
    {
        String[] seq = path.split("/");

        return seq[seq.length-1];
    }


    /**
     * Holds the row's name and thumbnail views, found once, so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;


        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.playlist_name);
            imageView = itemView.findViewById(R.id.thumbnail);

        }

    }
    }

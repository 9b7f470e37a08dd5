/*
 * Lists a device's video files in a RecyclerView. The constructor without a layout manager turns
 * them into folder rows that open in place, and mode 0 binds those rows. Mode 2 shows every video
 * as a grid cell, sized from values the other constructor sets. Both constructors get the videos
 * from listVideo, which loads a serialized list from the app data directory or scans storage, then
 * starts a background rescan that merges new files and saves again. Missing thumbnails are made
 * one video at a time by SynThumbnail tasks started from onBindViewHolder, gated by the shared syn
 * flag. Taps open Player2 or, once a long press sets clickMode to 1, tick videos into
 * selectedList, which is broadcast as "custom-message"; other local broadcasts drive search,
 * leaving selection, private moves and deletes.
 */
package zp.videoplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    Activity activity;
    /**
     * Videos of the folder opened last by setSublist, sorted by name; replaced by an empty list
     * when a folder closes.
     */
    ArrayList<Video> subList;
    Context context;
    /**
     * Rows now shown and counted by getItemCount. In mode 0 it holds folder rows with the videos
     * of open folders inserted after them; filter and setFilter replace it with a new list.
     */
    private ArrayList<Video> videoList;
    /**
     * Every known video in path order, case-insensitive. Positions are renumbered to match indexes
     * when it is built, rescanned or changed by a popup delete. Selections, deletes and private
     * moves look videos up here, and it is saved as save.dat.
     */
    ArrayList<Video> originalList;
    ArrayList<Video> tempList;
    /**
     * Rows the current search runs over, taken from videoList when a search starts, so each longer
     * query still matches against the full rows rather than the previous results.
     */
    ArrayList<Video> searchList;
    /**
     * Videos picked in selection mode; picking a folder adds the folder's videos. It stays null
     * until a long press, selectAll or deSelectAll sets it, and the private receiver checks for
     * that.
     */
    private ArrayList<Video> selectedList;
    /**
     * Folder rows built by the second constructor; clearing the search in mode 0 shows them again.
     */
    ArrayList<Video> folderList;
    LayoutInflater inflater;
    boolean synVideo=false;
    /**
     * Number of thumbnail tasks finished so far.
     */
    int count=0;
    /**
     * True while a thumbnail task or the startup rescan runs. onBindViewHolder starts a new
     * SynThumbnail only while it is false, so thumbnail tasks run one after another.
     */
    boolean syn=false;
    HashMap<ArrayList<Video>,String> saveSubList;
    int backPosition;
    /**
     * 0 means taps play videos or open folders, 1 means taps toggle selection; it is sent as
     * "menuMode" with each selection broadcast.
     */
    private int clickMode=0;
    /**
     * Set to 1 once a video is deleted from the popup menu.
     */
    int change;
    /**
     * Only read here; when it is 1, a popup delete also removes the shown row.
     */
    int backMode;
    int res;
    /**
     * Chooses how rows bind and what taps do: 0 for folder rows, 2 for grid cells. It also picks
     * which list and save file a thumbnail task uses.
     */
    int mode;
    ArrayList<Boolean> expand;
    int lastPosition=0;
    int oldPosition=-1;
    /**
     * App data directory plus "/.ZP Video Player/"; it holds the saved lists and one thumbnail
     * folder per video folder name.
     */
    private String root;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Half the screen width in pixels, the width given to each cell's image and VideoView in mode
     * 2.
     */
    int itemWidth;
    /**
     * Makes and stores the thumbnail of one video off the main thread. Its onPostExecute clears
     * syn and refreshes, so the next bound row still missing a thumbnail starts the next task,
     * forming a chain through the rows as they are bound.
     */
    public class SynThumbnail extends AsyncTask<Video,Void,Video> {
        private Video video;
        private int process=0;

        @Override
        protected Video doInBackground(Video... video) {
            // Only the first argument is used; one task handles one video.
            this.video=video[0];
            for(Video v:originalList){
                if(v.getVideoName()==this.video.getVideoName()){
                    Log.d("test114","po " +v.getVideoName() );
                }
            }
            // createThumbnail fills in the same Video object and returns it, and set puts it back
            // at its own index in the list for this mode.
            if(mode==0){
                if(this.video.getThumbnail()==null){
                    originalList.set(originalList.indexOf(this.video),createThumbnail(this.video,root));
                    process++;
                }

            }
            else{
                if(this.video.getThumbnail()==null){
                    videoList.set(videoList.indexOf(this.video),createThumbnail(this.video,root));
                    process++;
                }

            }
            return this.video;
        }
        protected void onProgressUpdate(Void... progress){

        }
        /**
         * Runs on the main thread. The refresh rebinds rows and lets the next missing thumbnail
         * start. The save keeps made thumbnails across restarts: mode 0 writes originalList to
         * save.dat, other modes write videoList to save2.dat, which listVideo reads back to fill
         * thumbnails by index.
         */
        @Override
        protected void onPostExecute(Video video) {
           notifyDataSetChanged();
            count++;
            syn = false;
            if(mode==0){
                save(originalList,root,"save.dat");
            }
            else{
                save(videoList,root,"save2.dat");
            }
        }
    }
    /**
     * Constructor that takes the grid's layout manager. It loads the videos, numbers their
     * positions to match their indexes and sizes cells from the screen width; only the search
     * receiver is registered here.
     */
    public VideoAdapter(Activity activity,Context context,int res,ArrayList<Video> list,int mode,StaggeredGridLayoutManager staggeredGridLayoutManager){
        this.root=activity.getApplicationInfo().dataDir+"/.ZP Video Player/";
        originalList=videoList=listVideo(root);
        // Position must equal the index in originalList: the private moves write videos back with
        // originalList.set(video.getPosition(), ...), and the grid passes it to Player2 as the
        // start index.
        for(int pos=0;pos<originalList.size();pos++){
            originalList.get(pos).setPosition(pos);
        }

        this.context=context;
        this.res=res;
        this.activity=activity;
        this.mode=mode;
        inflater = LayoutInflater.from(context);
        this.staggeredGridLayoutManager=staggeredGridLayoutManager;
        change=0;
        DisplayMetrics displayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width=displayMetrics.widthPixels;
        // Example: a 1080-pixel-wide screen gives cells 540 pixels wide.
        itemWidth = width / 2;
        LocalBroadcastManager.getInstance(this.context).
                registerReceiver(searchReceiver,new IntentFilter("search"));
    }
    /**
     * Folder constructor: videoList becomes one row per distinct parent folder, each marked as a
     * directory, and folderList keeps those rows for when a search is cleared. It registers the
     * search, normal mode, private and delete receivers.
     */
    public VideoAdapter(Activity activity, Context context, int res, ArrayList<Video> list, int mode) {
        root=activity.getApplicationInfo().dataDir+"/.ZP Video Player/";
        originalList=videoList=listVideo(root);
        for(int pos=0;pos<originalList.size();pos++){
            originalList.get(pos).setPosition(pos);
        }
        // Example: videos "/s/A/x.mp4", "/s/B/y.mp4" and "/s/A/z.mp4" give the rows "/s/A" and
        // "/s/B", in the order first met.
        videoList=listRawFolder(originalList);
        for(int pos=0;pos<videoList.size();pos++){
            videoList.get(pos).setDirectory(true);
        }

        folderList=videoList;

        this.context=context;
        this.res=res;
        this.activity=activity;
        this.mode=mode;
        inflater = LayoutInflater.from(context);
        change=0;

        LocalBroadcastManager.getInstance(this.context).
                 registerReceiver(searchReceiver,new IntentFilter("search"));
        LocalBroadcastManager.getInstance(this.context).
                registerReceiver(normalModeReceiver,new IntentFilter("toVideoAdapter"));
        LocalBroadcastManager.getInstance(this.context)
                .registerReceiver(privateReceiver,new IntentFilter("private"));
        LocalBroadcastManager.getInstance(this.context)
                .registerReceiver(deleteReceiver,new IntentFilter("delete"));
    }

    /**
     * Every row uses the layout id res given to the constructor; MyViewHolder finds its views
     * once.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(res, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }
    /**
     * Plays the platform fade-in on a view; the position argument is not read.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        viewToAnimate.startAnimation(animation);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // In mode 0 a row is either a folder (isDirectory) or one of that folder's videos,
        // inserted after it by setSublist.
        final Video video = videoList.get(position);

        final String videoPath =video.getVideoName();
        // The shown name is the text after the last "/": "/s/Movies/a.mp4" shows "a.mp4".
        final String videoName=videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        holder.textView.setText(videoName);

        // Text after the last dot, so a private "a.mp4.zpv" gives "zpv" and gets the private
        // button.
        final String videoFormat=videoPath.substring(videoPath.lastIndexOf(".")+1,videoPath.length());
        if (mode==0) {
            if (videoFormat.equals("zpv"))
            {
                holder.imageButton.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imageButton.setVisibility(View.INVISIBLE);
            }
            if(video.isDirectory()){
                // A folder shows the first file found in its thumbnail folder (root plus the
                // folder's last path segment), or the placeholder icon when there is none. The
                // open state, isFolderSelect, tints the image background.
                if (getImageForFolder(videoPath)!=null){
                    holder.imageView.setImageURI(Uri.parse(getImageForFolder(videoPath)));
                }
            else{
                    holder.imageView.setImageResource(R.drawable.ic_music);
                }
             if(video.isFolderSelect()){
                 holder.imageView.setBackgroundColor(Color.parseColor("#26a498"));
             }
             else{
                holder.imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
             }
            }
            else {
                if(video.getThumbnail()!=null)
                {
                    holder.imageView.setImageURI(Uri.parse(video.getThumbnail()));
                }
                else{
                    holder.imageView.setImageResource(R.drawable.ic_music);
                    // A missing thumbnail shows the placeholder. A task for this video starts
                    // unless a task or the startup rescan is running; other rows wait for the
                    // refresh that task triggers.
                    if(syn==false){
                        SynThumbnail synThumbnail=new SynThumbnail();
                        synThumbnail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,video);
                        syn = true;
                        Log.d("test122"," call Syn" + video.getVideoName());
                    }
                }

            }
            // Ticks live on the Video objects, so any rebind after a selection change shows the
            // current state.
            if (video.isTick()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
        }
        }
        if (mode==2){


                if(video.getThumbnail()!=null)
                {
                    holder.imageView.setImageURI(Uri.parse(video.getThumbnail()));
                    // inJustDecodeBounds reads only the image header into outWidth and outHeight,
                    // without decoding pixels, to pick the cell shape.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Uri.parse then getPath turns the stored string back into a plain file path
                    // for BitmapFactory.
                    String path = Uri.parse(video.getThumbnail()).getPath();
                    File file=new File(path);
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    FrameLayout.LayoutParams thumbnailLayoutParams;
                    FrameLayout.LayoutParams videoViewLayoutParams;
                    // Portrait thumbnails get a VideoView 1.78 times as tall as it is wide,
                    // landscape ones 1.78 times as wide as it is tall. With itemWidth 540 that is
                    // a height of 961 or 303 pixels.
                    if(options.outWidth<options.outHeight){
                        thumbnailLayoutParams=new FrameLayout.LayoutParams(itemWidth,FrameLayout.LayoutParams.WRAP_CONTENT);
                        videoViewLayoutParams=new FrameLayout.LayoutParams(itemWidth,(int)((itemWidth)*1.78));
                    }
                    else{
                        thumbnailLayoutParams=new FrameLayout.LayoutParams(itemWidth,FrameLayout.LayoutParams.WRAP_CONTENT);
                        videoViewLayoutParams=new FrameLayout.LayoutParams(itemWidth,(int)((itemWidth)/1.78));
                    }
                    // The image and the VideoView both get the cell width; the image keeps its own
                    // height through WRAP_CONTENT.
                    holder.imageView.setLayoutParams(thumbnailLayoutParams);
                    holder.videoView.setLayoutParams(videoViewLayoutParams);
                    }
                else{
                    holder.imageView.setImageResource(R.drawable.ic_music);
                    if(syn==false){
                        SynThumbnail synThumbnail=new SynThumbnail();
                        synThumbnail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,video);
                        syn = true;
                        Log.d("test122"," call Syn" + video.getVideoName());
                    }
                }
        }
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // Normal mode: a folder row opens or closes in place, and a video row starts
                 // Player2 with a list and the range of it the player may move through.
                 if (clickMode==0) {
                     if(video.isDirectory()){
                         setSublist(video);
                         Log.d("test102","position "+position);
                     }
                     else{
                     // The grid passes all of originalList, with the video's stored position as
                     // the start and the whole list as the range, so the start is not its row in a
                     // search result.
                     if (mode==2) {
                         Intent intent = new Intent(activity, Player2.class);
                         intent.putExtra("root", root);
                         intent.putExtra("videoName", videoPath);
                         intent.putExtra("video", video);
                         int newPosition = video.getPosition();
                         intent.putExtra("position", newPosition);
                         intent.putExtra("videoList", originalList);
                         intent.putExtra("firstVideo", 0);
                         intent.putExtra("lastVideo", originalList.size() - 1);
                         context.startActivity(intent);

                     } else {
                         // Bounds of the expanded folder group that holds this video
                         int first=0;
                         int last;
                         // first walks back while the row before it is a video. In mode 0 a video
                         // row always follows its folder's row, which ends the walk. Example: rows
                         // F1, a, b, c, F2 with a tap on b at 2 give first 1 and last 3.
                         if (position>0) {
                             first = position;
                             while (videoList.get(first-1).isDirectory()==false) {
                                 first--;
                             }
                         }
                         // last walks forward while the next row is a video; a tap on the final
                         // row makes that row the end.
                         if (position < videoList.size()-1) {
                             int i = position;
                             do {
                                 last = i;
                                 i++;
                             } while (i < videoList.size() && videoList.get(i).isDirectory()==false);
                         }
                         else{
                             last=videoList.size()-1;
                         }
                         Log.d("test144"," "+first+" "+last);
                         Intent intent = new Intent(activity, Player2.class);

                         intent.putExtra("root", root);
                         intent.putExtra("videoName", videoPath);
                         intent.putExtra("video", video);
                         // Here the start is the row index within videoList, matching the range
                         // above, not the video's stored position.
                         int newPosition = position;
                         intent.putExtra("position", newPosition);
                         intent.putExtra("videoList", videoList);
                         intent.putExtra("firstVideo",first);
                         intent.putExtra("lastVideo",last);
                        context.startActivity(intent);
                     }
             }}
                else{
                     // Selection mode. Ticking a folder adds each of its videos from originalList
                     // that is not already selected. Unticking a folder clears its videos' ticks
                     // and rebuilds selectedList from every ticked video in originalList.
                     if (video.isTick() == false) {
                        video.setTick(true);
                        if(video.isDirectory()){
                            for (Video video1 : originalList){
                                // The folder row carries its own tick, and its videos are ticked
                                // one by one so their rows show checked once the folder opens.
                                if(getFolderPath(video1.getVideoName()).equals(video.getVideoName()) && selectedList.contains(video1)==false){
                                    selectedList.add(video1);
                                    video1.setTick(true);
                                }
                            }
                        }
                        else {
                            selectedList.add(video);
                        }
                    }
                    else
                    {
                        video.setTick(false);
                        if(video.isDirectory()){
                            for(Video video1: originalList){
                                if(getFolderPath(video1.getVideoName()).equals(video.getVideoName())&&selectedList.contains(video1)){
                                    video1.setTick(false);
                                }
                            }
                            // Rebuilding from the ticks keeps every other ticked video in the
                            // selection.
                            selectedList= new ArrayList<>();
                            for(Video video1: originalList){
                                if(video1.isTick()==true)
                                    selectedList.add(video1);
                            }
                        }
                        else{
                            selectedList.remove(video);
                        }
                    }

                    // Listeners of "custom-message" receive the click mode and the selection after
                    // every change; notifyDataSetChanged redraws the check boxes.
                    Intent intent = new Intent("custom-message");
                    intent.putExtra("menuMode", clickMode);
                    intent.putExtra("selectedList",selectedList);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    notifyDataSetChanged();
            }
            }
        };
        // Long-press menu used in mode 2: Properties opens a details screen, and delete asks for
        // confirmation first.
        final View.OnLongClickListener menuListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
                popupMenu.getMenuInflater().inflate(R.menu.property_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.Properties:
                                File file = new File(videoPath);
                                Intent intent = new Intent(activity, Properties.class);
                                intent.putExtra("path", videoPath);
                                // The size is passed in whole mebibytes by integer division:
                                // 5,242,880 bytes give 5, and anything under 1,048,576 gives 0.
                                intent.putExtra("size", file.length() / 1048576);
                                activity.startActivity(intent);
                                break;
                            case R.id.delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // The dialog names the file by its last path segment.
                                String caution = activity.getResources().getString(R.string.delete_dialog_text) + " " +getName(videoPath);
                                builder.setMessage(caution).setTitle(R.string.delete_dialog_title);
                                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes the video file and its thumbnail from disk, then
                                        // drops entries with the same path from originalList.
                                        deleteVideo(videoList.get(position));
                                        for (int i = 0; i < originalList.size(); i++) {
                                            if (originalList.get(i).getVideoName().equals(videoPath)) {
                                                originalList.remove(i);
                                            }
                                        }
                                        // The video leaves originalList and the saved list. The
                                        // row leaves a shown list of its own only when backMode
                                        // is 1.
                                        if(backMode==1){
                                            videoList.remove(position);
                                            notifyItemRemoved(position);
                                        }
                                        change = 1;
                                        // Positions are renumbered after the removal so each again
                                        // equals its index, which the private moves rely on.
                                        int pos=0;
                                        for(Video v:originalList){
                                            v.setPosition(pos++);
                                        }
                                        save(originalList,root,"save.dat");
                                        notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog dialog = builder.create();

                                dialog.show();
                                break;

                        }
                        return true;
                    }

                });
                popupMenu.show();

                return false;
            }

        };


        // A long press outside mode 2 enters selection mode with a selection holding only this
        // row, or this folder's videos, and broadcasts it; returning true consumes the press.
        final View.OnLongClickListener selectListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                video.setTick(true);
                notifyDataSetChanged();
                clickMode = 1;
                // Each long press starts a new selection and drops any earlier one.
                selectedList =new ArrayList<>();
                if(video.isDirectory()){
                    for (Video video1 : originalList){
                        if(getFolderPath(video1.getVideoName()).equals(video.getVideoName()) && selectedList.contains(video1)==false){
                            selectedList.add(video1);
                            video1.setTick(true);
                        }
                    }
                }
                else {
                    selectedList.add(video);
                }
                Intent intent = new Intent("custom-message");
                intent.putExtra("menuMode",clickMode);
                intent.putExtra("selectedList",selectedList);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return true;
            }
        };
        // The VideoView gets its source in the grid, and in other modes only when the row has
        // focus.
        if(mode==2||holder.itemView.isFocused()){
        holder.videoView.setVideoURI(Uri.parse(videoPath));}

        holder.itemView.setOnClickListener(clickListener);
        // Grid rows get the property menu on long press; other modes use the long press to start
        // selection.
        if(mode!=2)
        {holder.itemView.setOnLongClickListener(selectListener);}
        else{
            holder.itemView.setOnLongClickListener(menuListener);}

    }
    /**
     * Toggles a folder row. Opening collects the folder's direct videos from originalList, sorts
     * them by name, inserts them after the row and records their count on it. Closing removes that
     * many rows after it.
     */
    public void setSublist(Video folder){
        String folderPath=folder.getVideoName();
        if(folder.isFolderSelect()==false){
            subList=new ArrayList<>();
        Log.d("test102","add- position  old position "  +oldPosition+ "sublist size "+ subList.size()+"videolist size "+videoList.size() + " folder "+folder.getVideoName());
            for (Video f: videoList){
                Log.d("test102"," " +f.getVideoName());
        }
            int position=videoList.indexOf(folder);
            // Marking the row open makes the next tap on it take the closing branch.
            videoList.get(position).setFolderSelect(true);
            for (Video video : originalList){
                // Only videos whose parent path equals the folder's path match, so videos in
                // subfolders belong to their own folder rows.
                if(getFolderPath(video.getVideoName()).equals(folderPath)&& subList.contains(video)==false){
                    subList.add(video);
                }
            }
            Collections.sort(subList, new Comparator<Video>() {
                @Override
                public int compare(Video o1, Video o2) {
                    return o1.getVideoName().compareToIgnoreCase(o2.getVideoName());
                }
            });
            // Each insert goes at position + 1, ahead of the ones before it, so the rows end up in
            // reverse of the sorted order: sorted a, b, c shows as c, b, a under the folder.
            for (int add=0;add<subList.size();add++) {
                videoList.add(position + 1, subList.get(add));
            }
        // Closing removes the count stored on this folder row, not the size of subList, so opening
        // another folder in between does not change how many rows go.
        videoList.get(position).setSubListSize(subList.size());
    }
        else{
            Log.d("test102","remove - position  old position "  +oldPosition+ "sublist size "+ subList.size()+"videolist size "+videoList.size() + " folder "+folder.getVideoName());
            int position=videoList.indexOf(folder);
            for(int remove=0;remove<videoList.get(position).getSubListSize();remove++){
                videoList.remove(position+1);
            }
            for(Video f:videoList){
                Log.d("test102","remove " + f.getVideoName());
            }
            subList=new ArrayList<>();
            Video f= videoList.get(videoList.indexOf(folder));
            f.setFolderSelect(false);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return videoList.size();
    }
    /**
     * Shows a copy of the given list, so opening folders afterwards does not change folderList or
     * originalList when one of them is passed.
     */
    public void setFilter(ArrayList<Video> mVideoList) {
        videoList = new ArrayList<>();
        videoList.addAll(mVideoList);
        notifyDataSetChanged();
    }
    /**
     * Count of non-empty queries since the search was last cleared; 0 means the next query
     * snapshots videoList as searchList.
     */
    int searchTime=0;
    /**
     * Matches the query against each row's file name, case-insensitive. Example: "Cat" matches
     * "/s/MyCat.mp4" but not "/s/Cat/x.mp4", since only the text after the last "/" is compared.
     */
    public void filter(String text) {

        String temp = text.toLowerCase();
        // The snapshot is taken only when no search is running, so each keystroke filters the same
        // rows.
        if (searchTime==0){
        searchList=videoList;}
        ArrayList<Video> mVideoList = new ArrayList<>();

        if (temp.isEmpty() == false) {
            searchTime++;
            for (Video video : searchList) {
                String videoPath = video.getVideoName();
                String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                String temp1 =fileName.toLowerCase();
                    if (temp1 .contains(temp)) {
                        mVideoList.add(video);
                    }

            }
        } else {
            searchTime = 0;
            if (mode==0){
                // Clearing the query goes back to the folder rows in mode 0, and to the full video
                // list in other modes.
                mVideoList=folderList;
                videoList = mVideoList;}
                if (mode!=0){
                mVideoList = originalList;
                videoList = mVideoList;
            }
        }
        setFilter(mVideoList);
    }
    /**
     * Uses the thumbnail folder that createThumbnail fills, named after the folder's last path
     * segment. It takes the first entry listFiles returns, in whatever order the file system
     * gives.
     */
    public String getImageForFolder(String folderPath){
        ArrayList<String>folder=getAllFilesOfRaw(new File(root + getName(folderPath)));
        if(folder.size()>0){
            return folder.get(0);
        }
        return null;
    }
    /**
     * Last "/"-separated segment: "/s/Movies/a.mp4" gives "a.mp4", and a path without "/" comes
     * back whole.
     */
    public static String getName(String videoName){
        String[] a = videoName.split("/");
        String b =a[a.length-1];
        return b;

    }
    /**
     * Absolute paths of a directory's direct entries; the list is empty when the directory is
     * missing or unreadable, since listFiles then returns null.
     */
    private ArrayList<String> getAllFilesOfRaw(File dir) {
        ArrayList<String> videoFiles = new ArrayList<>();
        File[] fileList = dir.listFiles();

        if (fileList != null) {
            for (File file : fileList) {
                if(file!=null) {
                   videoFiles.add(file.getAbsolutePath());
                    }
                }
        }
        return videoFiles;
    }
    /**
     * Makes one folder row per distinct parent path, in the order first met. Each video's folder
     * is checked against every row made so far.
     */
    public ArrayList<Video> listRawFolder(ArrayList<Video> rawList){
        ArrayList<Video> folderPathList=new ArrayList<>();
        for (Video video: rawList){

            boolean check=false;
            String folderPath = getFolderPath(video.getVideoName());
            for (Video video1: folderPathList){
                if(video1.getVideoName().equals(folderPath)){
                    check=true;
                }
            }
            if(check==false
            ){
                    // The row's position is its index among the folder rows.
                    folderPathList.add(new Video(folderPath,folderPathList.size()));
            }
        }
        return folderPathList;
    }
    /**
     * Path before the last "/": "/s/Movies/a.mp4" gives "/s/Movies". The path must contain "/",
     * since lastIndexOf returns -1 otherwise and substring throws.
     */
    public String  getFolderPath(String videoPath){
            String folder = videoPath.substring(0,videoPath.lastIndexOf("/"));
            return folder;
    }

    public int getBackMode(){
        return this.backMode;
    }


    /**
     * Returns the list object itself; filter and setFilter replace it with a new one, so a
     * reference held before a search stops tracking the rows.
     */
    public ArrayList<Video> getCurrentVideoList(){
        return videoList;
    }
    public ArrayList<Video> getFolderList(){
        return folderList;
    }
    /**
     * Children are deleted first because File.delete removes a directory only when it is empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Removes the file and its thumbnail only; updating the lists and saved data is left to the
     * caller.
     */
    public void deleteVideo(Video video){
        String videoName = video.getVideoName();
        String thumbnail=video.getThumbnail();
        deleteRecursive(new File(videoName));
        // A video whose thumbnail is not made yet has none to delete.
        if (thumbnail != null) {
            deleteRecursive(new File(thumbnail));
        }


    }
    public int getClickMode(){
        return clickMode;
    }
    public ArrayList<Video> getSubList(){
        return subList;
    }
    /**
     * Returns the videos directly inside the folder, taken from originalList; the result is empty
     * when the path is not a directory on disk.
     */
    public ArrayList<Video> addSelectedFolder(Video folder){
        ArrayList<Video> temp=new ArrayList<>();
        String folderPath=folder.getVideoName();
        if(new File(folderPath).isDirectory()){
            for (Video video : originalList){
            if(getFolderPath(video.getVideoName()).equals(folderPath)){
                temp.add(video);
                    }
                }

            }

        return temp;
    }
    /**
     * Ticks and selects every row on show, a folder row by its videos, as a long press does for
     * one row, and broadcasts the selection.
     */
    public void selectAll() {
        clickMode = 1;
        selectedList = new ArrayList<>();
        for (Video video : videoList) {
            video.setTick(true);
            // A folder row stands for its videos and a video row for itself; the contains check
            // keeps a video from entering twice.
            for (Video video1 : video.isDirectory() ? addSelectedFolder(video) : Arrays.asList(video)) {
                if (selectedList.contains(video1) == false) {
                    video1.setTick(true);
                    selectedList.add(video1);
                }
            }
        }
        Intent intent = new Intent("custom-message");
        intent.putExtra("menuMode", clickMode);
        intent.putExtra("selectedList", selectedList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyDataSetChanged();
    }
    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }
    /**
     * Clears ticks on displayed rows and on the videos of closed folders, leaves selection mode
     * and broadcasts an empty selection.
     */
    public void deSelectAll(){
        selectedList =new ArrayList<>();
       for (Video video: videoList ){
          video.setTick(false);
          }
       // originalList also holds videos of closed folders, which are not in videoList, so both
       // lists are cleared.
       for (Video video: originalList ){
          video.setTick(false);
          }
        clickMode =0;


        Intent intent = new Intent("custom-message");
        intent.putExtra("menuMode",clickMode);
        intent.putExtra("selectedList", selectedList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyDataSetChanged();
    }
    /**
     * Holds the views of one row, looked up once per inflated layout so binding does not search
     * the view tree again.
     */
    class MyViewHolder  extends RecyclerView.ViewHolder {
         TextView textView;
         ImageView imageView;
         VideoView videoView;
        CheckBox checkBox;
        ImageButton imageButton;
        RelativeLayout itemLayout;
        CardView cardView;

        public MyViewHolder(View layout) {

            super(layout);
            textView = layout.findViewById(R.id.videoName);
            imageView = layout.findViewById(R.id.thumbnail);
            videoView= layout.findViewById(R.id.videoView);
            checkBox = layout.findViewById(R.id.checkBox);
            imageButton = layout.findViewById(R.id.private_button);
            itemLayout = layout.findViewById(R.id.itemLayout);
            cardView = layout.findViewById(R.id.cardView);

        }
    }
    public static Video createThumbnail(Video video,String root){
        String videoPath=video.getVideoName();
        FFmpegMediaMetadataRetriever mediaMetadataRetriever=new FFmpegMediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);

        // root is made first because mkdir creates one level only, and the folder below it needs
        // its parent.
        File thumbDir=new File(root);
        if(!thumbDir.exists()){
            thumbDir.mkdir();
        }
        // Videos in different folders with the same last segment share this thumbnail directory.
        File thumbLocalDir=new File(root+getFolderName(videoPath));
         if(!thumbLocalDir.exists()){
        thumbLocalDir.mkdir();}
        String localThumbnailPath=root+getFolderName(videoPath)+"/"+getName(videoPath)+".jpg";
        File thumbnailPath=new File(localThumbnailPath);
        Log.d("test133"," "+thumbnailPath.exists());
        if(new File(videoPath).isFile()){
        Bitmap bitmap= null;
        try {
        // A failed frame grab leaves bitmap null, which skips writing the JPEG.
        bitmap = mediaMetadataRetriever.getFrameAtTime(5000);
        } catch (Exception e) {
        }

        if (bitmap != null){
            // The casts truncate: 1366 * 0.2 = 273.2 gives 273 pixels.
            int scaledWidth = (int) (bitmap.getWidth() * 0.2);
            int scaledHeight = (int) (bitmap.getHeight() * 0.2);
            try {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                FileOutputStream fOut = new FileOutputStream(thumbnailPath);
                // Quality 100 is the highest JPEG setting.
                if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                    fOut.flush();
                }
                fOut.close();
            }   catch (Exception e) {
            }
        }
            // Stream metadata read from the retriever; rotation stays a string and may be null.
            String heightMetadata = mediaMetadataRetriever.extractMetadata("video_height");
            String widthMetadata = mediaMetadataRetriever.extractMetadata("video_width");
            String rotation = mediaMetadataRetriever.extractMetadata("rotate");
        float height;
        float width;
        // Frame size when a frame was grabbed, stream metadata otherwise
        // A missing height or width counts as 0, not yet known.
        if (bitmap == null){
            height=heightMetadata==null?0:Float.parseFloat(heightMetadata);
            width=widthMetadata==null?0:Float.parseFloat(widthMetadata);
        }
        else{
            // This is the size of the unscaled frame, not of the 20 percent thumbnail.
            height=bitmap.getHeight();
            width=bitmap.getWidth();
        }
        // The path is recorded even when no JPEG was written, so the video no longer counts as
        // missing a thumbnail.
        video.setThumbnail(localThumbnailPath);
        video.setVideoHeight(height);
        video.setVideoWidth(width);
        video.setVideoOrientation(rotation);}
        // Frees the retriever on every path, including when the file is missing.
        mediaMetadataRetriever.release();
        return video;
    }
    /**
     * Walks a directory tree and returns a Video for each file with a known video extension.
     * Hidden directories and "/storage/emulated/0/Android" are not entered. Each Video is numbered
     * by the size of its own call's list, so numbers repeat across folders until positions are
     * renumbered.
     */
    private ArrayList<Video> getAllFilesOfDir(File dir) {
        ArrayList<Video> videoFiles = new ArrayList<>();
        File[] fileList = dir.listFiles();

        if (fileList != null) {
            for (File file : fileList) {

                if(file!=null) {
                    // Subdirectories are searched when met in listFiles order, and their videos
                    // are added at that point.
                    if (file.isDirectory() && !file.isHidden() && !file.getAbsolutePath().equalsIgnoreCase("/storage/emulated/0/Android")) {
                        videoFiles.addAll(getAllFilesOfDir(file));
                    }
                    else {
                        if (checkFile(file)) {
                            videoFiles.add(new Video(file.getAbsolutePath(),videoFiles.size()));
                        }

                    }

                }
            }
            }
        return videoFiles;
    }
    /**
     * Compares the text after the last dot, lower-cased, with the known extensions: "Clip.MP4"
     * passes, "a.mp4.zpv" passes as "zpv", and a name with no dot fails.
     */
    public static boolean checkFile(File file){
        List<String> formatList=Arrays.asList("mkv","webm","mp4","flv","ts","avi","wmv","mov","zpv");
        // The regex "\\." splits at literal dots; the last piece is the extension.
        String[] c=file.getAbsolutePath().toLowerCase().split("\\.");
        if(formatList.contains(c[c.length-1])){
            return true;
        }
        else{
            return false;
        }

    }
    /**
     * Second-to-last path segment, the video's parent folder name: "/s/Movies/a.mp4" gives
     * "Movies". The path needs at least two segments.
     */
    public static String getFolderName(String videoName){
        String[] a = videoName.split("/");
        String b =a[a.length-2];
        return b;
    }
    /**
     * True when the thumbnail that createThumbnail would write for this video already exists.
     */
    public boolean checkThumbnail(String videoName){
        String thumbnailPath=root+getFolderName(videoName)+"/"+getName(videoName)+".jpg";
        File file=new File(thumbnailPath);

        return file.exists();
    }

    // Private videos are marked by an extra ".zpv" extension on the video and its thumbnail
    public void moveToPrivate(){
        for(Video video1:selectedList){
            String videoName=video1.getVideoName();

            File file=new File(videoName);
            String videoFormat=videoName.substring(videoName.lastIndexOf(".")+1,videoName.length());
                // Videos that are already private keep their names; every selected video is still
                // written back to originalList.
                if(videoFormat.equals("zpv")==false){
                    String videoPath2=videoName+".zpv";
                    // The Video is renamed in place, so every list holding this object sees the
                    // new path.
                    video1.setVideoName(videoPath2);
                    video1.setTick(false);
                    File file2 = new File(videoPath2);
                    file.renameTo(file2);
                    // A video whose thumbnail is not made yet (its folder never opened) gets it
                    // later under the new name. Inserts ".zpv" before the thumbnail's ".jpg":
                    // "a.mp4.jpg" becomes "a.mp4.zpv.jpg", matching the renamed video "a.mp4.zpv".
                    if(video1.getThumbnail()!=null){
                        File thumbnail=new File(video1.getThumbnail());
                        String thumbnailName=video1.getThumbnail().substring(0,video1.getThumbnail().lastIndexOf("."))+".zpv"+".jpg";
                        video1.setThumbnail(thumbnailName);
                        File renameThumbnail = new File(thumbnailName);
                        thumbnail.renameTo(renameThumbnail);
                    }
                }
            // The write-back goes by stored position, so that position must equal the video's
            // index in originalList.
            originalList.set(video1.getPosition(),video1);


        }
        // Unticks everything, leaves selection mode and broadcasts the empty selection before the
        // list is saved.
        deSelectAll();
        save(originalList,root,"save.dat");

    }
    /**
     * Reverses moveToPrivate for selected videos ending in ".zpv": it drops that extension from
     * the file and from the thumbnail name, then saves originalList and leaves selection mode.
     */
    public void moveOutPrivate(){
            for(Video video:selectedList){
                String videoPath=video.getVideoName();

                File file2=new File(videoPath);
                String thumbnailPath = video.getThumbnail();
                String videoFormat=videoPath.substring(videoPath.lastIndexOf(".")+1,videoPath.length());
                if(videoFormat.equals("zpv")){
                    // "a.mp4.zpv" becomes "a.mp4".
                    String videoPath2=videoPath.substring(0,videoPath.lastIndexOf("."));
                    File file =new File(videoPath2);
                    file2.renameTo(file);

                    video.setVideoName(videoPath2);
                    video.setTick(false);
                    // Strips ".jpg", then ".zpv", then restores ".jpg": "a.mp4.zpv.jpg" gives
                    // "a.mp4.jpg". A video without a thumbnail yet gets it later.
                    if(thumbnailPath!=null){
                        File thumbnail = new File(thumbnailPath);
                        String thumbnailName=thumbnailPath.substring(0,thumbnailPath.lastIndexOf("."));
                        thumbnailName=thumbnailName.substring(0,thumbnailName.lastIndexOf("."))+".jpg";
                        video.setThumbnail(thumbnailName);
                        File thumbnail2 = new File(thumbnailName);
                        thumbnail.renameTo(thumbnail2);
                    }
                    }

                originalList.set(video.getPosition(),video);
            }
             save(originalList, root,"save.dat");
        deSelectAll();}

    /**
     * Matches by path rather than by object, so a separate copy of a video with the same path is
     * found too; the whole list is always scanned.
     */
    public boolean inList(Video video , ArrayList<Video> list){
        boolean contain=false;
        for(Video video1:list){
            if(video1.getVideoName().equals(video.getVideoName())){
                contain=true;
            }

        }
        return contain;
    }
     /**
      * Loads save.dat, or without it scans the primary external storage and then "/storage" when
      * storage is mounted. With a saved list, thumbnails missing from it are filled from save2.dat
      * at the same index and a SynVideoList rescan starts. The list is then sorted by path,
      * case-insensitive, and saved as save.dat.
      */
     public ArrayList<Video> listVideo(String root) {
         Log.d("test113"," " + root);
         String state = Environment.getExternalStorageState();
         ArrayList<Video> videoList = new ArrayList<>();
         // A read failure also yields null here and leads to a full scan.
         videoList =  load(root, "save.dat");

         if (videoList == null) {
             if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                 videoList = getAllFilesOfDir(Environment.getExternalStorageDirectory());
                 videoList.addAll(getAllFilesOfDir(new File("/storage")));
             } else {
                 videoList = null;
             }

         }
         else{
             ArrayList<Video> savedFolder = new ArrayList<>();
             ArrayList<Video> savedFolder1 = new ArrayList<>();
             ArrayList<Video> savedFolder2 = new ArrayList<>();

             load(root,"save0.dat");
             savedFolder2= load(root,"save2.dat");
             if(savedFolder2!=null){
             for (int i = 0; i < videoList.size(); i++) {

                 if(videoList.get(i).getThumbnail()==null){
                    // The index check keeps a shorter save2.dat from being read past its end.
                    if(i<savedFolder2.size()){
                    videoList.set(i,savedFolder2.get(i));}}}}

             // syn blocks thumbnail tasks until the rescan's onPostExecute clears it.
             syn = true;
              SynVideoList synVideoList=new SynVideoList();
             // The rescan works on a copy: this list is sorted, saved and shown meanwhile.
             synVideoList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<>(videoList));
         }

             // Sorting by path, case-insensitive, keeps the videos of one folder next to each
             // other.
             Collections.sort(videoList, new Comparator<Video>() {
                 public int compare(Video arg0, Video arg1) {
                     return arg0.getVideoName().compareToIgnoreCase(arg1.getVideoName());
                 }
             });
        // Saving here makes the next start load the list instead of scanning.
        save(videoList, root, "save.dat");
         return videoList;

     }

    /**
     * Scans storage off the main thread, appends each found path missing from the given list and
     * returns that list. onPostExecute makes it originalList, sorts it, renumbers it, saves it and
     * refreshes the rows.
     */
    private class SynVideoList extends AsyncTask<ArrayList<Video>, Void,ArrayList<Video> > {
        private ArrayList<Video> list;
        private ArrayList<Video> synList;
        @Override
        protected ArrayList<Video> doInBackground(ArrayList<Video>... lists) {
            String state = Environment.getExternalStorageState();
            list=lists[0];
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                synList = getAllFilesOfDir(Environment.getExternalStorageDirectory());
                synList.addAll(getAllFilesOfDir(new File("/storage")));
            }

            // Append files found on storage that are not in the saved list yet
            for (Video newVideo : synList) {
                // Stays true until a saved video with the same path is found, and only then is the
                // scanned file appended. Example: with "/s/a.mp4" saved and "/s/a.mp4", "/s/b.mp4"
                // scanned, only "/s/b.mp4" is appended.
                boolean allSentForDeletion = true;
                for (int i = 0; i < list.size(); ++i) {
                    if (list.get(i).getVideoName().equals(newVideo.getVideoName())) {
                        allSentForDeletion = false;
                        break;
                    }
                }
                if (allSentForDeletion) {
                    list.add(newVideo);
                }
            }

            return list;
        }
        /**
         * Runs on the main thread; clearing syn lets the refresh start thumbnail tasks again.
         */
        protected void onPostExecute(ArrayList<Video> result){
            syn=false;
            originalList=result;
            Collections.sort(originalList, new Comparator<Video>() {
                public int compare(Video arg0, Video arg1) {
                    return arg0.getVideoName().compareToIgnoreCase(arg1.getVideoName());
                }
            });
            // New videos shift the others, so positions are numbered again.
            for(int pos=0;pos<originalList.size();pos++){
                originalList.get(pos).setPosition(pos);
            }
            save(originalList, root, "save.dat");
            notifyDataSetChanged();
        }
    }
    /**
     * Java-serializes the whole list to root + name, creating root first if needed; an IOException
     * is printed and otherwise ignored.
     */
    public void save(ArrayList<Video> list, String root, String name) {
         for(Video v:list){
             Log.d("test222","save " + v.getThumbnail());
         }

        // mkdir creates one level; the app data directory above root exists for an installed app.
        File file= new File(root);
        if(!file.exists()){
            file.mkdir();
        }
        File file2=new File(root+name);
        try {
            FileOutputStream fos = new FileOutputStream(file2);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(list);
            os.close();
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
     /**
      * Reads back a list written by save, and returns null when the file is missing or cannot be
      * read.
      */
     public ArrayList<Video> load(String root,String name) {
         ArrayList<Video> list = null;
         File file2=new File(root+name);
         if(file2.exists()){
        try {
            FileInputStream fis = new FileInputStream(file2);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The cast is unchecked; it expects what save wrote, an ArrayList of Video.
            list = (ArrayList<Video>) is.readObject();
            is.close();
            fis.close();

            for(Video v:list){
                Log.d("test122","origin load " + v.getThumbnail());
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }}
        return list;

    }

 /**
  * "search" broadcasts carry the query under "key", which goes straight to filter.
  */
 public  BroadcastReceiver searchReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        String key =intent.getStringExtra("key");
        filter(key);
    }
};
    /**
     * "toVideoAdapter" leaves selection mode and clears all ticks.
     */
    public  BroadcastReceiver normalModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clickMode=0;
            deSelectAll();

        }
    };

    /**
     * The boolean "private" picks the direction: true moves the selection into private, false
     * moves it out. Nothing happens until a selection exists.
     */
    public  BroadcastReceiver privateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean moveModetoPrivate=intent.getBooleanExtra("private",false);
            if(moveModetoPrivate==true&&selectedList!=null){
                moveToPrivate();}
            if(moveModetoPrivate==false&&selectedList!=null){
                moveOutPrivate();

            }

        }
    };
    /**
     * Takes the selection from the broadcast itself and asks for confirmation. On confirm it
     * deletes each video file, removes the video from originalList and the shown list, then saves.
     */
    public  BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectedList =(ArrayList<Video>) intent.getSerializableExtra("selectedList");
            if(selectedList !=null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Only the first video is named, even for a larger selection.
                String caution= activity.getResources().getString(R.string.delete_dialog_text)+ " "+getName(selectedList.get(0).getVideoName());
                builder.setMessage(caution).setTitle(R.string.delete_dialog_title);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (Video video : selectedList) {
                            deleteRecursive(new File(video.getVideoName()));
                            originalList.remove(video);
                            videoList.remove(video);
                        }
                        // deSelectAll also refreshes the rows and broadcasts the empty selection.
                        deSelectAll();
                        save(originalList,root,"save.dat");
                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }

        }
    };

    }

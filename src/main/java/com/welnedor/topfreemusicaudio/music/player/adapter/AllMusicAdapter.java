package com.welnedor.topfreemusicaudio.music.player.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnedor.topfreemusicaudio.music.player.Activity.MainActivity;
import com.welnedor.topfreemusicaudio.music.player.R;
import com.welnedor.topfreemusicaudio.music.player.entity.Music;
import de.hdodenhof.circleimageview.CircleImageView;
import com.welnedor.topfreemusicaudio.music.player.util.AlbumPicUtil;
import com.welnedor.topfreemusicaudio.music.player.util.SystemUtil;
import com.welnedor.topfreemusicaudio.music.player.util.ThreadExecutorUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 所有歌曲列表适配器
 */
public class AllMusicAdapter extends RecyclerView.Adapter<AllMusicAdapter.ItemViewHolder> {
    private Drawable mDrawable = null;
    private List<Music> musics;
    /**
     * Album art cached by position; soft references let the GC reclaim bitmaps, and a cleared one
     * shows the default icon without a reload.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * Set once a load for a position finishes, even with a null result, so it is never retried;
     * a load whose song has left that position or its row is dropped and runs again on the next
     * bind.
     */
    private SparseBooleanArray isInitImage;
    /**
     * When false, rows keep the tinted default icon and no art is loaded.
     */
    private boolean loadAlbum=true;
    public AllMusicAdapter(Context c, List<Music> musics, boolean itemLoadAlbum) {
        this.loadAlbum =itemLoadAlbum;
        this.musics = musics;
        bitmaps = new SparseArray<SoftReference<Bitmap>>();
        isInitImage=new SparseBooleanArray();
        // A removed row moves the songs below it to other positions, so the position-keyed caches
        // start over.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                bitmaps.clear();
                isInitImage.clear();
            }
        });
        mDrawable = c.getResources().getDrawable(R.drawable.all_music_icon);
        // The tint uses MainActivity.selectColor as it was at construction; a later colour change
        // needs a new adapter.
        mDrawable= SystemUtil.tintDrawable(mDrawable, ColorStateList.valueOf(MainActivity.selectColor));
    }

    /**
     * Listeners are static, shared by every instance and read by the static ItemViewHolder; the
     * last one set wins.
     */
    public void setOnOperationListener(OnOperationListener onOperationListener){
        onOperation =onOperationListener;
    }
    public void setOnPlayListener(OnPlayLinstener onPlayListener){
        onPlay =onPlayListener;
    }
    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p/>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p/>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.allmusicitem, parent, false));

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The cache is emptied, so binding again loads the art anew.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at
     * the given position.
     * <p/>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside this
     * method and should not keep a copy of it. If you need the position of an item later on
     * (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getPosition()} which will have the
     * updated position.
     * @param holder     The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The default icon is set on every bind because holders are reused for other songs.
        holder.getMusicItemIcon().setImageDrawable(mDrawable);
        final Music music = musics.get(position);
        holder.getSongName().setText(music.getTitle());
        holder.getCircleMusic().setTag(music);
        // Returns before touching visibility, so with loadAlbum false the icon views keep whatever
        // state they had.
        if(!loadAlbum){
            return;
        }
        // The first bind loads art by album ID on the executor, and later binds read the cache.
        // The row shows the default icon until then; the circle view's tag is the song it shows, so
        // a result for a song the holder no longer shows is dropped.
        if(!isInitImage.get(position)) {
            holder.getMusicItemIcon().setVisibility(View.VISIBLE);
            holder.getCircleMusic().setVisibility(View.GONE);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SoftReference<Bitmap> b = AlbumPicUtil.getAlbumBitmap(music.getAlbumId());
                    // The cache and the views are touched only on the thread that owns mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(position>=getItemCount()||musics.get(position)!=music||holder.getCircleMusic().getTag()!=music){
                                return;
                            }
                            bitmaps.put(position, b);
                            isInitImage.put(position, true);
                            if(b!=null&&b.get()!=null){
                                holder.getMusicItemIcon().setVisibility(View.GONE);
                                holder.getCircleMusic().setVisibility(View.VISIBLE);
                                holder.getCircleMusic().setImageBitmap(b.get());
                            }else {
                                holder.getMusicItemIcon().setVisibility(View.VISIBLE);
                                holder.getCircleMusic().setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }else {
            if(bitmaps.get(position)!=null&&bitmaps.get(position).get()!=null){
                holder.getMusicItemIcon().setVisibility(View.GONE);
                holder.getCircleMusic().setVisibility(View.VISIBLE);
                holder.getCircleMusic().setImageBitmap(bitmaps.get(position).get());
            }else {
                holder.getMusicItemIcon().setVisibility(View.VISIBLE);
                holder.getCircleMusic().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (musics == null ? 0 : musics.size());
    }

    public  void setData(List<Music> musics){
        this.musics=musics;
        notifyDataSetChanged();
    }

    /**
     * Created when the adapter is built, so it uses the constructing thread's looper; the adapter
     * must be built on the main thread for posts to reach the UI.
     */
    private Handler mHandler=new Handler();
    static OnOperationListener onOperation;
    static OnPlayLinstener onPlay;
    /**
     * Keeps view references so bind avoids findViewById; getSongName and getMusicItemIcon override
     * the base holder.
     */
    public static class ItemViewHolder extends ListAddMusicAdapter.ViewHolder {

        private final ImageView musicItemIcon;
        private final CircleImageView circleMusic;
        private final ImageButton musicOperateBtn;
        private final TextView songName;

        public ItemViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            circleMusic = (CircleImageView) v.findViewById(R.id.circleMusic);
            musicOperateBtn = (ImageButton) v.findViewById(R.id.musicOperateBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            // Uses getPosition() at click time, not the bound position, so clicks follow items
            // that have moved.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TEST","onPlay-->"+String.valueOf(onPlay));
                    if(onPlay!=null){
                        // A click with no listener set is ignored.
                        onPlay.onPlay(getPosition());
                    }
                }
            });
            musicOperateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TEST","musicOperateBtn-->"+String.valueOf(onOperation));
                    if(onOperation!=null){
                        onOperation.showOperationDialog(v,getPosition());
                    }
                }
            });
        }
        @Override
        public TextView getSongName() {
            return songName;
        }

        @Override
        public ImageView getMusicItemIcon(){
            return musicItemIcon;
        }

        public CircleImageView getCircleMusic() {
            return circleMusic;
        }
    }


    /**
     * The position is the adapter position at the time of the click.
     */
    public interface OnOperationListener{
        public void showOperationDialog(View view, int position);
    }
    public interface OnPlayLinstener{
        public void onPlay(int position);
    }
    public interface OnFavoriteListener{
        public void onFavorite(int position,View view);
    }
}

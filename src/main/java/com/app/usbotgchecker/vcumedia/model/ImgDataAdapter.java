/*
 * Binds a list of PlayFileAttrib items to a RecyclerView as folder rows, audio rows or image and
 * video thumbnails. The form is picked from the static browseMode, mediaMode and inputSource
 * fields of the app's MainActivity. These fields are read both when a row view is inflated and
 * when it is bound, so they must hold the same values for both steps. Uris are percent-decoded
 * before a name is cut from them, and setSelection moves the audio highlight.
 */
package com.app.usbotgchecker.vcumedia.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.usbotgchecker.MainActivity;
import com.app.usbotgchecker.R;
import com.bumptech.glide.Glide;
import com.google.common.math.IntMath;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.List;

/**
 * [Class]
 * Feed data to image grid view.
 */
public class ImgDataAdapter extends RecyclerView.Adapter<ImgDataAdapter.ViewHolder> {
    private Context context;
    private List<PlayFileAttrib> playItemList;
    /**
     * Path of the image or video item bound last; static, so every adapter instance shares it.
     */
    public static String filename;
    /**
     * Position of the highlighted audio row; starts at 0, so the first row is highlighted until
     * setSelection is called.
     */
    private int selectedItem;

    public ImgDataAdapter(Context context, List<PlayFileAttrib> playItemList) {
        this.context = context;
        this.playItemList = playItemList;
    }

    @Override
    public ImgDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // viewType is ignored: folders and audio use the list layout and everything else the
        // thumbnail layout.
        if (MainActivity.browseMode == BrowseMode.BROWSE_DIR || MainActivity.mediaMode == MediaType.AUDIO) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_mp3, parent, false);
        } else {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumbnail_img_layout, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImgDataAdapter.ViewHolder holder, int position) {
        if (MainActivity.browseMode == BrowseMode.BROWSE_DIR) {
            String uri = playItemList.get(position).getUri().toString();
            // Non-internal uris are percent-decoded, so "%20" becomes a space; URLDecoder also
            // turns "+" into a space.
            if (MainActivity.inputSource != InputSource.INTERNAL) {    // need to decode USB uri
                try {
                    uri = URLDecoder.decode(uri, "UTF-8");
                } catch (IOException e) {
                    Log.e("com.app.usbotgchecker", "Exception decoding USB uri " + e);
                }
            }
            String folderName;
            if (uri.endsWith(File.separator)) {
                // uri ends with a separator
                String tmp = uri.substring(0, uri.lastIndexOf(File.separator) + 1);
                folderName = tmp.substring(tmp.lastIndexOf(File.separator) + 1);
            } else {
                // For example ".../Music" gives "Music".
                folderName = uri.substring(uri.lastIndexOf(File.separator) + 1);
            }
            // An empty name, which a uri ending in the separator yields, is shown as "USB 1" for
            // non-internal sources and left blank for internal ones.
            if (MainActivity.inputSource != InputSource.INTERNAL && folderName.equals("")) {
                // device root
                folderName = "USB 1";
            }
            holder.mp3Icon.setImageResource(R.drawable.icon_list_folder);
            holder.mp3Title.setText(folderName);
            holder.dirNextIcon.setVisibility(View.VISIBLE);
        } else if (MainActivity.mediaMode == MediaType.AUDIO) {
            holder.mp3Icon.setImageResource(R.drawable.img_list_music);
            holder.mp3Title.setText(playItemList.get(position).getTitle());
            holder.mp3Artist.setText(playItemList.get(position).getArtist());
            // highlight currently playing item
            if (position == selectedItem) {
                holder.itemView.setSelected(true);
                holder.mp3PlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setSelected(false);
                holder.mp3PlayIcon.setVisibility(View.GONE);
            }
        } else {
            // using Glide to handle image loading
            if (MainActivity.mediaMode != MediaType.VIDEO) {
                Glide.with(context)
                        .load(playItemList.get(position).getUri())
                        .into(holder.img);
            }
            if (playItemList.get(position).getMediaType() == MediaType.VIDEO) {
                // The cast applies before integer division, and with the half-up divide the value
                // ends up divided by 1000: 61950 gives 619, then 62, shown as "0:01:02".
                int duration = (int) playItemList.get(position).getDuration()/100;
                int seconds = IntMath.divide(duration, 10, RoundingMode.HALF_UP);

                // Formats hours, minutes and seconds, so 3725 gives "1:02:05".
                holder.duration.setText(String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60));
                holder.duration.setVisibility(View.VISIBLE);

            }
            filename = playItemList.get(position).getUri().getEncodedPath();
            // The encoded path is percent-decoded once, so "%25" and "%2B" give "%" and "+"; on
            // failure the encoded path is kept.
            if (!filename.startsWith("file:")) {
                try {
                    filename = URLDecoder.decode(filename, "UTF-8");
                } catch (IOException e) {
                    Log.e("com.app.usbotgchecker", "Exception decoding USB uri " + e);
                }
            }
            // Takes the text between the last separator and the last dot, so "/DCIM/a.b.jpg" gives
            // "a.b"; the name needs a dot after the last separator.
            holder.title.setText(filename.substring(
                    filename.lastIndexOf(File.separator) + 1,   // slashPos
                    filename.lastIndexOf('.')));                // dotPos
        }
    }

    @Override
    public int getItemCount() {
        return playItemList.size();
    }

    /**
     * The old position is saved first so both the old and new rows rebind; moving from 2 to 5
     * redraws rows 2 and 5.
     */
    public void setSelection(int position) {
        int itemToUpdate = selectedItem;
        selectedItem = position;
        notifyItemChanged(itemToUpdate);
        notifyItemChanged(selectedItem);
    }

    /**
     * Looks up views from both row layouts; ids absent from the inflated layout leave their fields
     * null, so binding uses only the fields of the layout the mode checks chose.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView duration;
        ImageView mp3Icon;
        TextView mp3Title,mp3Artist;
        ImageView mp3PlayIcon;
        ImageView dirNextIcon;

        public ViewHolder(View itemV) {
            super(itemV);
            img = itemV.findViewById(R.id.thumbnailView);
            title = itemV.findViewById(R.id.imgTitleView);
            duration = itemV.findViewById(R.id.vidDurationLabel);
            mp3Icon = itemV.findViewById(R.id.list_file_icon);
            mp3Title = itemV.findViewById(R.id.list_content);
            mp3Artist = itemV.findViewById(R.id.list_content_artist);
            mp3PlayIcon = itemV.findViewById(R.id.list_play_icon);
            dirNextIcon = itemV.findViewById(R.id.list_dir_next);
        }
    }
}

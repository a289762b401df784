/*
 * Binds a list of clips to card views in a RecyclerView, each card showing the clip title and a
 * thumbnail loaded with Picasso. The caller replaces the data with setItemsList and can register a
 * listener that is told which clip and position were tapped. A thumbnail request waits until the
 * card's image view has been measured, so the image URL can be built from that size. A progress
 * bar stays visible until Picasso reports success or failure.
 */
package nat.geo.play2.adapters.ShowDetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nat.geo.play2.R;
import nat.geo.play2.interfaces.ShowDetailsContentSelected;
import nat.geo.play2.model.Clip;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ClipsAdapter extends RecyclerView.Adapter<ClipsAdapter.SimpleViewHolder> {

    private Context context;
    /**
     * The adapter's own list; setItemsList copies the caller's elements into it, so later changes
     * to the caller's list are not seen here.
     */
    private ArrayList<Clip> itemsList;
    private ShowDetailsContentSelected listener;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentContainer;
        public AspectRatioImageView imageView;
        public ProgressBar progressBar;
        public TextViewCustom titleTextView;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            contentContainer = (RelativeLayout) itemView.findViewById(R.id.contentContainer);
            imageView = (AspectRatioImageView) itemView.findViewById(R.id.imageView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            titleTextView = (TextViewCustom) itemView.findViewById(R.id.titleTextView);
        }
    }

    public ClipsAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<Clip>();
    }

    /**
     * A null list is ignored and the current items stay; an empty list clears the adapter.
     */
    public void setItemsList(ArrayList<Clip> itemsList) {
        if (itemsList == null) {
            return;
        }

        this.itemsList.clear();
        this.itemsList.addAll(itemsList);

        notifyDataSetChanged();
    }

    public void setListener(ShowDetailsContentSelected listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Clip getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot rather than a particular clip.
        return position;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final Clip item = getItem(position);

        holder.titleTextView.setTText(item.title);

        if (item.thumbnail != null && !TextUtils.isEmpty(item.thumbnail.url)) {
            // Wait for the image view to be measured so the thumbnail can be requested at its size
            ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the load run once per bind instead of on
                    // every frame.
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = holder.imageView.getMeasuredWidth();
                    int height = holder.imageView.getMeasuredHeight();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Width and height are the measured pixel size of the view, passed to
                    // ImageUtils to build the request URL; centerCrop and fit then scale the
                    // result to fill the view.
                    Picasso.with(context).load(ImageUtils.GetResizedImageUrl(item.thumbnail,width,height)).centerCrop().fit().into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }

            });
        } else {
            // With no thumbnail URL, any pending load from an earlier bind of this recycled holder
            // is cancelled and the image cleared, so the card does not keep another clip's
            // thumbnail.
            holder.progressBar.setVisibility(View.GONE);
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // The item and position are captured at bind time, while the listener field is read on
        // each click, so a listener set later with setListener is still used.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClipSelected(item, position);
                }
            }
        });

    }

    // Create new views (invoked by the layout manager)
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.cards_clip_landscape, parent, false);
        return new SimpleViewHolder(v);
    }
}

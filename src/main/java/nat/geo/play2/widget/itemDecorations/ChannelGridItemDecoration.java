/*
 * Gives header cells of a channel grid RecyclerView their spacing. Any item the adapter reports as
 * neither a divider nor a normal item gets a bottom gap of the extra-small margin. On tablets the
 * first six positions also get side gaps that split that margin between neighbouring cells. The
 * attached adapter is cast to ChannelAdapter, so the decoration only works with that adapter.
 */
package nat.geo.play2.widget.itemDecorations;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import nat.geo.play2.R;
import nat.geo.play2.adapters.Channel.ChannelAdapter;

public class ChannelGridItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private Context context;
    private boolean isTablet;

    public ChannelGridItemDecoration(int spanCount, boolean isTablet, Context context) {
        this.spanCount = spanCount;
        this.isTablet = isTablet;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Get current position of item in RecyclerView
        int position = parent.getChildPosition(view);

        ChannelAdapter adapter = (ChannelAdapter) parent.getAdapter();

        // Dividers and normal items fall through with their untouched, zero offsets.
        if (!adapter.isDivider(position) && !adapter.isNormalItem(position)) {
            if (isTablet) {
                if (position == 0) {
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                } else if (position == 1) {
                    // Positions 1 to 3 share two gaps, so each cell gives up the same 2/3 of the
                    // margin. With a 12px margin they get right 8; left 4 and right 4; left 8,
                    // which makes both gaps 12px.
                    outRect.right = (int) (context.getResources().getDimension(R.dimen.ngp_margin_xs) * 2f / 3f);
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                } else if (position == 2) {
                    outRect.right = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs) / 3;
                    outRect.left = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs) / 3;
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                } else if (position == 3) {
                    outRect.left = (int) (context.getResources().getDimension(R.dimen.ngp_margin_xs) * 2f / 3f);
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                } else if (position == 4) {
                    // Positions 4 and 5 split a single gap in halves, for example 6px each for a
                    // 12px margin.
                    outRect.right = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs) / 2;
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                } else if (position == 5) {
                    outRect.left = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs) / 2;
                    outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
                }
            } else {
                // Off tablets no side offsets are set, only the bottom gap.
                outRect.bottom = (int) context.getResources().getDimension(R.dimen.ngp_margin_xs);
            }
        }
    }
}

/*
 * Shows one profile activity item as a poster-shaped image card with an optional delete control.
 * setup inflates the single profile layout, fixes the image ratio from the poster ratio resource
 * and hides the delete button. setDetails then shows a spinner and starts the image load. setup
 * must run before setDetails or the delete methods, because they use the cached views without null
 * checks.
 */
package nat.geo.play2.widget.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.User.ProfileActivity;
import nat.geo.play2.util.AppConstants.CardType;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.widget.controls.AspectRatioImageView;

public class ProfileItemCard extends RelativeLayout
{
    private boolean isTablet;

    /**
     * The item last passed to setDetails.
     */
    private ProfileActivity._BaseItem baseItem;
// ------------------------------------------->
// Views
// ------------------------------------------->

    private AspectRatioImageView imageView;
    private ProgressBar progressBar;
    private ImageView deleteButton;


    private CardType cardType;

    /**
     * Does not call setup; the caller must call it before setDetails.
     */
    public ProfileItemCard(Context context)
    {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

    }

    public ProfileItemCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // Index 0 of CardModule is read as the card type, defaulting to LANDSCAPE; preview mode
        // skips inflation.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);

        if (!isInEditMode())
        {
            int cardType = arr.getInt(0, CardType.LANDSCAPE.getValue());
            setup(CardType.fromInteger(cardType));

            arr.recycle();
        }
    }

    public ProfileItemCard(Context context, CardType cardType)
    {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

// ------------------------------------------->
// API(s)
// ------------------------------------------->

    public void setup(CardType cardType)
    {
        // The card type is stored, but the layout and ratio do not depend on it; each call
        // attaches another copy of the layout, so call it once.
        this.cardType = cardType;
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(), this);

        imageView = findViewById(R.id.imageView);
        imageView.setRatio(getRatioForCellType());
        progressBar = findViewById(R.id.progressBar);
        deleteButton = findViewById(R.id.deleteButton);
        // Used without a null check, so the profile layout must contain a delete button; it starts
        // hidden.
        deleteButton.setVisibility(GONE);
    }

    public void setDetails(ProfileActivity._BaseItem baseItem)
    {
        this.baseItem = baseItem;

        // Runs before setImage, so the spinner is visible until its listener fires on the next
        // pre-draw, or hidden at once when there is no image.
        progressBar.setVisibility(View.VISIBLE);
        setImage(baseItem.image);
    }

// ------------------------------------------->
// Private API(s)
// ------------------------------------------->

    private void setImage(FICBaseImage image)
    {
        // With no URL the image is cleared and the spinner hidden straight away.
        if (image == null || TextUtils.isEmpty(image.url))
        {
            imageView.setImageDrawable(null);
            progressBar.setVisibility(GONE);
        }
        else
        {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // The load waits for the next pre-draw so the measured size can be passed to
            // ImageUtils.GetResizedImageUrl; the listener removes itself so it runs once per
            // setImage call.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    Picasso.with(getContext())
                            .load(ImageUtils.GetResizedImageUrl(image, width, height))
                            .centerCrop()
                            .fit()
                            .into(imageView);

                    // Hidden as soon as the request is handed to Picasso, not when the image
                    // arrives, since no callback is registered.
                    progressBar.setVisibility(GONE);

                    // Returning true lets the pending draw proceed.
                    return true;
                }
            });
        }
    }

    /**
     * Shows the delete control and routes its clicks to the listener; disableDelete reverses both.
     */
    public void enableDelete(View.OnClickListener mListener)
    {
        deleteButton.setVisibility(VISIBLE);
        deleteButton.setOnClickListener(mListener);
    }

    public void disableDelete()
    {
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(null);
    }

    private int getLayoutIdForCardType()
    {
        return R.layout.cards_profile_item;
    }

    /**
     * Reads ngp_image_ratio_poster as a raw float, so that resource must be declared as a float
     * item.
     */
    private float getRatioForCellType()
    {
        float ratio;

        TypedValue outValue = new TypedValue();

        getContext().getResources().getValue(
                R.dimen.ngp_image_ratio_poster,
                outValue,
                true);

        ratio = outValue.getFloat();

        return ratio;
    }
}

/*
 * Shows a show as a card whose layout, image aspect ratio, image variant and title size all depend
 * on a CardType chosen in setup. The type comes from a constructor argument or from an XML
 * attribute, which defaults to LANDSCAPE. The plain Context constructor does not call setup, so a
 * caller must call it before setDetails. setDetails fills the image, channel logo, label, title
 * and legend, then dims and disables the card unless the show is allowed. Every helper checks its
 * child view for null, so setDetails still runs when setup never inflated a layout.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.model.Channel;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.FICImage;
import nat.geo.play2.model.Show;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.ImageUtils;
import nat.geo.play2.widget.controls.AspectRatioImageView;
import nat.geo.play2.widget.controls.TextViewCustom;

public class ShowCard extends RelativeLayout {
    private TextViewCustom titleTextView;
    private TextViewCustom labelTextView;
    private TextViewCustom legendTextView;
    private ProgressBar progressBar;
    private AspectRatioImageView imageView;
    private AspectRatioImageView imageOverlay;
    private ImageView channelImageView;
    private Show show;
    /**
     * Every layout, ratio, image and size helper switches on this field, so it must be set before
     * they run.
     */
    private AppConstants.CardType cardType;
    private boolean isTablet;

    /**
     * Leaves every view field null until setup is called.
     */
    public ShowCard(Context context) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    public ShowCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // The type is read as attribute index 0 of the CardModule styleable; LANDSCAPE is the
        // default when the attribute is absent.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);
        // In the layout editor's edit mode, setup is skipped and the card stays empty.
        if (!isInEditMode()) {
            int cardType = arr.getInt(0, AppConstants.CardType.LANDSCAPE.getValue());
            setup(AppConstants.CardType.fromInteger(cardType));
            arr.recycle();
        }
    }

    public ShowCard(Context context, AppConstants.CardType cardType) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

    public void setup(AppConstants.CardType cardType) {
        this.cardType = cardType;

        // The layout id depends on cardType, so the assignment above has to come first.
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(), this);
        this.imageView = (AspectRatioImageView)findViewById(R.id.imageView);
        // Both the image and its overlay get the same ratio, so they cover the same area.
        imageView.setRatio(getRatioForCellType());
        this.imageOverlay = (AspectRatioImageView)findViewById(R.id.imageOverlay);
        imageOverlay.setRatio(getRatioForCellType());
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
        this.channelImageView = (ImageView)findViewById(R.id.channelImageView);
        this.labelTextView = (TextViewCustom)findViewById(R.id.labelTextView);
        this.titleTextView = (TextViewCustom)findViewById(R.id.titleTextView);
        this.legendTextView = (TextViewCustom)findViewById(R.id.legendTextView);
    }

    public void setDetails(Show show) {
        this.show = show;

        setImage(show.images);
        setChannelLogo(show.channel);
        setLabel(show.label);
        setTitle(show.title);
        setLegend(show.legend);

        // Any isAllowed value other than YES dims the card to 20% opacity and makes it
        // unclickable. The else branch sets these states back, so a card given an allowed show
        // after a disallowed one works again.
        if (show.isAllowed != AppConstants.ShowVerification.YES) {
            setAlpha(0.2f);
            setClickable(false);
            setEnabled(false);
        } else {
            setAlpha(1f);
            setClickable(true);
            setEnabled(true);
        }
    }

    private void setImage(FICImage images) {
        if (imageView != null) {
            // With no images at all, the current image and progress bar stay as they were.
            if (images == null) return;
            FICBaseImage image = getImageForCellType(images);
            // With no usable URL, the spinner is hidden and any earlier image is cleared.
            if (image == null || TextUtils.isEmpty(image.url)) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
                return;
            }
            final FICBaseImage image1 = image;
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // The load is put off until the pre-draw pass, when the view has been measured. The
            // measured width and height go into ImageUtils.GetResizedImageUrl, which asks for an
            // image sized for this view.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so it runs once for each setImage call;
                    // returning true lets the frame draw.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    // The spinner stays up until Picasso reports success or error; both callbacks
                    // hide it.
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(ImageUtils.GetResizedImageUrl(image1, width, height))
                            .centerCrop().fit().into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(GONE);
                        }
                    });
                    // Every card type except PORTRAIT gets the promo overlay drawable on top of
                    // the image.
                    if(cardType != AppConstants.CardType.PORTRAIT){
                        Picasso.with(getContext()).load(R.drawable.img_promo_overlay).fit().into(imageOverlay);
                    }
                    return true;
                }
            });
        }
    }

    private void setChannelLogo(Channel channel) {
        if (channelImageView != null) {
            // The logo is hidden when there is no channel or no bug URL. Otherwise it is scaled to
            // fit inside the view without cropping.
            if (channel == null || TextUtils.isEmpty(channel.bugURL)) {
                channelImageView.setVisibility(View.GONE);
                return;
            }

            channelImageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(channel.bugURL)
                    .fit().centerInside()
                    .into(channelImageView);
        }
    }

    private void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setTText(title);
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
            if (cardType == AppConstants.CardType.HEADER || cardType == AppConstants.CardType.HEADER_SHOWS) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleSizeForCellType());
            } else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleSizeForCellType());
            }
        }
    }

    private void setLabel(String label) {
        if (labelTextView != null) {
            // An empty or null label uses GONE, so the label takes no space.
            if (!TextUtils.isEmpty(label)) {
                labelTextView.setTText(label);
                labelTextView.setVisibility(View.VISIBLE);
            } else {
                labelTextView.setVisibility(View.GONE);
            }
        }
    }

    private void setLegend(String legend) {
        if (legendTextView != null) {
            // setHeight(0) in the empty case pins the TextView's height to zero. Here setMaxHeight
            // lifts the upper limit again, so a later non-empty legend can grow.
            if (!TextUtils.isEmpty(legend)) {
                legendTextView.setTText(legend);
                legendTextView.setVisibility(VISIBLE);
                legendTextView.setMaxHeight(Integer.MAX_VALUE);
            } else {
                legendTextView.setVisibility(INVISIBLE);
                legendTextView.setHeight(0);
            }
        }
    }

    /**
     * HEADER, HEADER_SHOWS and PORTRAIT each have their own layout; LANDSCAPE and any other value
     * use the landscape layout.
     */
    private int getLayoutIdForCardType() {
        int result;
        switch (cardType) {
            case HEADER :
                result = R.layout.cards_show_landscape_header;
                break;

            case HEADER_SHOWS :
                result = R.layout.cards_show_header_shows;
                break;

            case PORTRAIT:
                result = R.layout.cards_show_portrait;
                break;

            case LANDSCAPE:
            default:
                result = R.layout.cards_show_landscape;
                break;
        }
        return result;
    }

    /**
     * Reads a float dimension resource, resolving references. HEADER uses the slider ratio,
     * PORTRAIT the poster ratio, and HEADER_SHOWS and LANDSCAPE the promo ratio.
     */
    private float getRatioForCellType() {
        TypedValue outValue = new TypedValue();
        switch (cardType) {
            case HEADER:
                getContext().getResources().getValue(R.dimen.ngp_image_ratio_slider, outValue, true);
                break;

            case HEADER_SHOWS:
                getContext().getResources().getValue(R.dimen.ngp_image_ratio_promo, outValue, true);
                break;

            case PORTRAIT:
                getContext().getResources().getValue(R.dimen.ngp_image_ratio_poster, outValue, true);
                break;

            case LANDSCAPE:
            default:
                getContext().getResources().getValue(R.dimen.ngp_image_ratio_promo, outValue, true);
                break;
        }
        return outValue.getFloat();
    }

    /**
     * Picks the image variant in step with getRatioForCellType: slider for HEADER, poster for
     * PORTRAIT, promo otherwise. The picture then matches the view's aspect ratio.
     */
    private FICBaseImage getImageForCellType(FICImage images) {
        FICBaseImage result;

        if (images == null) {
            result = null;
        } else {
            switch (cardType) {
                case HEADER:
                    result = images.slider_default;
                    break;

                case HEADER_SHOWS:
                    result = images.promo_default;
                    break;

                case PORTRAIT:
                    result = images.poster_default;
                    break;

                case LANDSCAPE:
                default:
                    result = images.promo_default;
                    break;
            }
        }
        return result;
    }

    /**
     * Both header types take the larger title font, xxxxl on tablets and xxxl on phones; the other
     * types read xxl.
     */
    private float getTitleSizeForCellType() {
        float result;
        switch (cardType) {
            case HEADER:
            case HEADER_SHOWS:
                result = isTablet ? getResources().getDimension(R.dimen.ngp_font_size_xxxxl) : getResources().getDimension(R.dimen.ngp_font_size_xxxl);
                break;

            case LANDSCAPE:
            case PORTRAIT:
            default:
                result = isTablet ? getResources().getDimension(R.dimen.ngp_font_size_xxl) : getResources().getDimension(R.dimen.ngp_font_size_xxl);
                break;
        }
        return result;
    }
}

/*
 * Builds one menu row as a compound view: the constructor inflates the menu_row layout into this
 * RelativeLayout and caches its children. It hides the count, help and submenu indicators, which
 * the setters later reveal. setTitle and setCount both hide the submenu arrow again, so
 * setSubmenuIcon must be called after them for the arrow to stay visible. Tapping the help icon
 * opens a popup with the help text under the icon, and any touch closes it.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import nat.geo.play2.R;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;

public class MenuRow extends RelativeLayout {

    private TextViewCustom titleTextView;
    private TextViewCustom countTextView;
    private TextViewCustom iconHelp;
    private ImageView iconSubmenu;
    private RelativeLayout rowContainer;
    
    public MenuRow(Context context) {
        this(context, null);
    }

    public MenuRow(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.menu_row, this);

        rowContainer = (RelativeLayout)findViewById(R.id.rowContainer);
        
        titleTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        titleTextView.setTextColor(getResources().getColor(R.color.ngp_white));
        
        countTextView = (TextViewCustom) findViewById(R.id.countTextView);
        countTextView.setVisibility(GONE);
        
        iconHelp = (TextViewCustom) findViewById(R.id.iconHelp);
        iconHelp.setVisibility(GONE);

        iconSubmenu = (ImageView) findViewById(R.id.iconSubmenu);
        iconSubmenu.setVisibility(GONE);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Exactly one styling branch runs, checked in this order: selected non-version rows turn dark
     * yellow; otherwise a non-empty textColor is used; otherwise static, web view and feedback
     * rows other than STATIC_REGION get gray small text and padding; otherwise version rows get
     * gray extra-small text; anything else is white. A selected version row therefore falls
     * through to the later branches, and textColor must be a string Color.parseColor accepts or it
     * throws IllegalArgumentException.
     */
    public void setSelected(boolean selected, String textColor, AppConstants.ContentType contentType) {

    	/** SELECTED **/
        if (selected && !AppConstants.ContentType.isVersion(contentType)) {
    		titleTextView.setTextColor(getResources().getColor(R.color.ngp_dark_yellow));
    	} 
    	
    	/** SUBMENU **/
    	else if (!TextUtils.isEmpty(textColor)) {
    		titleTextView.setTextColor(Color.parseColor(textColor));
    	} 
    	
    	/** STATIC **/
    	else if ( (AppConstants.ContentType.isStatic(contentType) || 
    		       AppConstants.ContentType.isWebView(contentType) ||
    		       AppConstants.ContentType.isFeedback(contentType))
    		       && contentType != AppConstants.ContentType.STATIC_REGION) {

    		titleTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
    		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ngp_font_size_s));
	        int margin = getResources().getDimensionPixelSize(R.dimen.ngp_margin_constant_m);
	        // Padding goes on the container rather than the title, so the whole row grows by the
	        // same margin on all four sides.
	        rowContainer.setPadding(margin, margin, margin, margin);
    	} 

    	/** VERSION **/
    	else if (AppConstants.ContentType.isVersion(contentType)) {
            titleTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ngp_font_size_xxs));
            int margin = getResources().getDimensionPixelSize(R.dimen.ngp_margin_constant_m);
            rowContainer.setPadding(margin, margin, margin, margin);
        }

    	/** OTHER **/
        else {
    		titleTextView.setTextColor(getResources().getColor(R.color.ngp_white));
    	} 

    }

    public void setSubmenuIcon(boolean isTablet) {
        iconSubmenu.setVisibility(VISIBLE);
        if (isTablet) {
            iconSubmenu.setImageResource(R.drawable.ic_arrow_bottom_trimmed_yellow_26);
        } else {
            iconSubmenu.setImageResource(R.drawable.ic_arrow_bottom_trimmed_white_26);
        }
    }

    /**
     * The count and the submenu arrow never show together: showing the count hides the arrow.
     */
    public void setCount(int count) {
        iconSubmenu.setVisibility(GONE);
        countTextView.setVisibility(VISIBLE);
        countTextView.setTText(String.valueOf(count));
    }

    /**
     * A null or empty colour leaves the current text colour as it is.
     */
    public void setTitle(String title, String colour) {
        titleTextView.setTText(title);
        if (!TextUtils.isEmpty(colour)){
            titleTextView.setTextColor(Color.parseColor(colour));
        }
        iconSubmenu.setVisibility(GONE);
    }

    public void setHelp(final String helpText) {
        iconHelp.setVisibility(VISIBLE);
        // The listener captures helpText, so a null or empty text makes taps do nothing. Any
        // exception thrown while building or showing the popup is caught and ignored.
        iconHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                try {
                    if(!TextUtils.isEmpty(helpText)){
                        showHelpPopup(helpText);
                    }
                } catch (Exception exception) {

                }
            }
        });
    }
    
    public void setRegionRow() {
		titleTextView.setBackground(getResources().getDrawable(R.drawable.d_dropdown_background));
		// This call fills all four compound drawable slots, and so does setIcon with non-zero
		// input, so whichever runs last wins: setIcon afterwards removes this end arrow.
		titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow_white, 0);
	}

    public void setVersionRow() {
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ngp_font_size_xxs));
    }

    public void setIcon(int drawable) {
		// Zero means no icon and leaves the existing compound drawables untouched.
		if (drawable != 0) {
			titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
		} 
	}

    public void showHelpPopup(String text) {
        LayoutInflater inflater = (LayoutInflater) AppManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.menu_help_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        TextViewCustom helpTextView = (TextViewCustom) popupView.findViewById(R.id.helpTextView);
        helpTextView.setTText(text);

        // Setting a background lets the outside-touchable flag close the popup when the user taps
        // outside it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ngp_black));
        // Every touch inside the popup is consumed and closes it.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        // The x offset moves the popup left by half the menu width and back right by half the icon
        // width. With a 200px half width and a 40px icon, the offset is -200 + 20 = -180, which
        // centres a 400px-wide popup on the icon.
        popupWindow.showAsDropDown(iconHelp, (int) ((-1 * getResources().getDimension(R.dimen.ngp_menu_half_width)) + (iconHelp.getWidth()/2)), 0);
    }

}

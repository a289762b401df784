/*
 * Renders one submenu entry that shows either a text title or a remotely loaded logo, never both:
 * setTitle shows the text and hides the image, and setIcon does the reverse.
 */
package nat.geo.play2.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.play2.R;
import nat.geo.play2.util.AppManager;

public class MenuSubRow extends RelativeLayout {

    private TextViewCustom titleTextView;
    private ImageView icon;
    
    public MenuSubRow(Context context) {
        this(context, null);
    }

    public MenuSubRow(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.menu_subrow, this);
        titleTextView = (TextViewCustom) findViewById(R.id.titleSubItemTextView);
        icon = (ImageView) findViewById(R.id.iconMenuSubItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Selected beats an explicit colour, which beats the white default; a non-empty textColor must
     * parse with Color.parseColor.
     */
    public void setSelected(boolean selected, String textColor) {
        if(selected) {
            titleTextView.setTextColor(getResources().getColor(R.color.ngp_dark_yellow));
        } else if (!TextUtils.isEmpty(textColor)) {
        	titleTextView.setTextColor(Color.parseColor(textColor));
        }  else {
            titleTextView.setTextColor(getResources().getColor(R.color.ngp_white));
        } 
    }

    public void setTitle(String title, String colour) {
   
    	icon.setVisibility(GONE);
    	titleTextView.setVisibility(VISIBLE);
        titleTextView.setTText(title);
        if (!TextUtils.isEmpty(colour)){
            titleTextView.setTextColor(Color.parseColor(colour));
        }
        
    }

    public void setIcon(String logoUrl) {
    	
    	icon.setVisibility(VISIBLE);
    	// INVISIBLE rather than GONE keeps the title's space, so the row keeps its text height
    	// while the logo shows.
    	titleTextView.setVisibility(INVISIBLE);
    	// fit() waits until the ImageView has been measured and then scales the image to its
    	// bounds; centerInside keeps the aspect ratio.
    	Picasso
			.with(AppManager.getContext())
			.load(logoUrl)
			.fit()
			.centerInside()
			.into(icon);
    	
    }
    
}

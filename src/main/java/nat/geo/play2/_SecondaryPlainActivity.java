/*
 * Simple screen with a toolbar and no navigation drawer, built on activity_secondary_plain. The
 * toolbar shows either a text title or an image logo, plus an optional secondary text. The home
 * button and the secondary text both act as back. Subclasses fill the content area once through
 * loadLayout, and can hide the back button or the user action bar.
 */
package nat.geo.play2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import nat.geo.play2.widget.controls.TextViewCustom;
import nat.geo.play2.widget.user.ActionBarSection;

public class _SecondaryPlainActivity extends _BaseActivity {

	private Toolbar toolbar;
	private TextViewCustom toolbarTitle;
	private TextViewCustom toolbarSecondaryText;
	private ImageView toolbarLogo;
	private ActionBarSection userToolbarActions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded before the lookups below, since all those views come from this layout.
		super.loadBaseLayout(R.layout.activity_secondary_plain);

		toolbar = (Toolbar) findViewById(R.id.userActivityToolbar);
		toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
		toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		toolbarSecondaryText = (TextViewCustom) findViewById(R.id.secondaryToolbarText);
		userToolbarActions = (ActionBarSection) findViewById(R.id.userActionBar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Handles home as back and returns false, so super never sees the event.
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	public void setTitleForToolbar(String title) {
		if (toolbarTitle == null) {
			toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
		}
		toolbarTitle.setTText(title);
		toolbarLogo.setVisibility(View.GONE);
		toolbarTitle.setVisibility(View.VISIBLE);
	}

	public void setSecondaryText(String text) {
		toolbarSecondaryText.setTText(text);
		toolbarSecondaryText.setVisibility(View.VISIBLE);
		// Tapping the secondary text goes back the same way the home button does.
		toolbarSecondaryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setLogoForToolbar(int logoForToolbar) {
		getSupportActionBar().setTitle("");

		if (toolbarLogo == null) {
			toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		}
		toolbarLogo.setVisibility(View.VISIBLE);
		toolbarTitle.setVisibility(View.GONE);
		// fit with centerInside scales the image to the logo view's bounds without cropping it.
		Picasso.with(getApplicationContext()).load(logoForToolbar).fit().centerInside().into(toolbarLogo);
	}

	public void setLogoForToolbar(String logoUrl) {
		getSupportActionBar().setTitle("");

		if (toolbarLogo == null) {
			toolbarLogo = (ImageView) findViewById(R.id.menuLogo);
		}
		toolbarLogo.setVisibility(View.VISIBLE);
		toolbarTitle.setVisibility(View.GONE);
		Picasso.with(getApplicationContext()).load(logoUrl).fit().centerInside().into(toolbarLogo);
	}

	public void setToolbarBackVisibility(boolean isVisible) {
		ImageButton backButton = null;

		// Finds the navigation button that setDisplayHomeAsUpEnabled puts in the toolbar as an
		// ImageButton, keeping the last one found.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				backButton = (ImageButton) toolbar.getChildAt(i);
			}
		}

		if (isVisible && backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			toolbarTitle.setVisibility(View.VISIBLE);
		} else {
			// When no ImageButton is found, neither the button nor the title changes visibility.
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
				toolbarTitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Single use: after inflating, the stub is no longer in the view tree and cannot be found
	 * again.
	 */
	public void loadLayout(int layoutToInflate) {
		ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);

		stub.setLayoutResource(layoutToInflate);
		stub.inflate();
	}

	public void hideUserToolbarActions() {
		// Checked for null because the layout may not contain userActionBar.
		if (userToolbarActions != null) {
			userToolbarActions.setVisibility(View.GONE);
		}
	}
}

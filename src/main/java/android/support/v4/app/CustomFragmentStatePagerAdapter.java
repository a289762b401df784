package android.support.v4.app;

/**
 * Base of the app's fragment pagers (AboutPagerAdapter, MainPagerAdapter). The support library's
 * FragmentStatePagerAdapter already keeps one fragment per page and saves the state of pages that
 * leave the window, which is all the pagers need, so this only names it for them.
 */
public abstract class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}

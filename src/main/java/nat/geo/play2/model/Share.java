/*
 * Turns share templates into a title and description for a show, special, episode or clip. Shows
 * and specials use the showTitle/showDescription templates; episodes and clips use
 * videoTitle/videoDescription. Each method replaces [APP_URL] first, then [CONTENT_TITLE] with the
 * item title, then [WEB_URL] with the item url. A step is skipped when its value is empty. The
 * template fields must be set and non-null before any method is called.
 */
package nat.geo.play2.model;

import android.text.TextUtils;

import nat.geo.play2.util.AppConstants;

public class Share {

    public String showTitle;
    public String showDescription;
    public String videoTitle;
    public String videoDescription;

    /**
     * Placeholder markers. String.replace swaps every occurrence, not just the first.
     */
    private String CONST_CONTENT_TITLE = "[CONTENT_TITLE]";
    private String CONST_CONTENT_URL = "[WEB_URL]";
    private String CONST_APP_URL = "[APP_URL]";

    /**
     * Inner, non-static class, so each instance is created through a Share instance, as the
     * methods here do.
     */
    public class ShareObj {
        public String title;
        public String description;
    }

    /**
     * Example: template "Watch [CONTENT_TITLE]: [WEB_URL]" with title "Oceans" and an empty url
     * gives "Watch Oceans: [WEB_URL]". A skipped step leaves its marker in the text.
     */
    public ShareObj getShowShare(ShowDetails item) {
        ShareObj result = new ShareObj();
        result.title = showTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description = showDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if (!TextUtils.isEmpty(item.title)) {
            result.title = result.title.replace(CONST_CONTENT_TITLE, item.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, item.title);
        }
        // This runs after the title step, so a [WEB_URL] marker inside the item title is also
        // replaced by the url.
        if (!TextUtils.isEmpty(item.url)) {
            result.title = result.title.replace(CONST_CONTENT_URL, item.url);
            result.description = result.description.replace(CONST_CONTENT_URL, item.url);
        }
        return result;
    }

    /**
     * Same steps as the ShowDetails overload, reading title and url from a Show.
     */
    public ShareObj getShowShare(Show item) {
        ShareObj result = new ShareObj();
        result.title = showTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description = showDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if (!TextUtils.isEmpty(item.title)) {
            result.title = result.title.replace(CONST_CONTENT_TITLE, item.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, item.title);
        }
        if (!TextUtils.isEmpty(item.url)) {
            result.title = result.title.replace(CONST_CONTENT_URL, item.url);
            result.description = result.description.replace(CONST_CONTENT_URL, item.url);
        }
        return result;
    }

    /**
     * A special uses the show templates, not the video ones.
     */
    public ShareObj getSpecialShare(SpecialDetails item) {
        ShareObj result = new ShareObj();
        result.title = showTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description = showDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if (!TextUtils.isEmpty(item.title)) {
            result.title = result.title.replace(CONST_CONTENT_TITLE, item.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, item.title);
        }
        if (!TextUtils.isEmpty(item.url)) {
            result.title = result.title.replace(CONST_CONTENT_URL, item.url);
            result.description = result.description.replace(CONST_CONTENT_URL, item.url);
        }
        return result;
    }

    /**
     * Uses the video templates; the replacement steps are the same as for shows.
     */
    public ShareObj getEpisodeShare(Episode item) {
        ShareObj result = new ShareObj();
        result.title = videoTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description = videoDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if (!TextUtils.isEmpty(item.title)) {
            result.title = result.title.replace(CONST_CONTENT_TITLE, item.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, item.title);
        }
        if (!TextUtils.isEmpty(item.url)) {
            result.title = result.title.replace(CONST_CONTENT_URL, item.url);
            result.description = result.description.replace(CONST_CONTENT_URL, item.url);
        }
        return result;
    }

    /**
     * Same steps as getEpisodeShare, applied to a Clip.
     */
    public ShareObj getClipShare(Clip item) {
        ShareObj result = new ShareObj();

        result.title = videoTitle.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);
        result.description = videoDescription.replace(CONST_APP_URL, AppConstants.APPLICATION_URL);

        if (!TextUtils.isEmpty(item.title)) {
            result.title = result.title.replace(CONST_CONTENT_TITLE, item.title);
            result.description = result.description.replace(CONST_CONTENT_TITLE, item.title);
        }
        if (!TextUtils.isEmpty(item.url)) {
            result.title = result.title.replace(CONST_CONTENT_URL, item.url);
            result.description = result.description.replace(CONST_CONTENT_URL, item.url);
        }
        return result;
    }

}

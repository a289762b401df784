/*
 * User profile with parental-control settings (PIN and PG rating) and the profile's viewing
 * activity. Reminder, favorite, rating and continue-watching changes are sent to the server
 * through ProfileLoader. The local checks, such as canAddReminder, canAddFavorite and the
 * continue-watching lookups, read the cached ProfileActivity set by setProfileActivity. The PG
 * rating falls back to the first entry of AppData's rating list whenever none is set.
 * Continue-watching updates are sent only for profiles with a verified email.
 */
package nat.geo.play2.model.User;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;

import nat.geo.play2.loader.ProfileLoader;
import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.model.Gender;
import nat.geo.play2.model.PGRating;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TimeUtils;

public class Profile
{
    /**
     * Cached activity lists; the local checks below read this field directly rather than going
     * through getProfileActivity.
     */
    private ProfileActivity profileActivity;
    public String name;
    public String email;
    public FICBaseImage avatar;
    public Gender gender;
    public Date birthdate;
    public PGRating pgRating;
    public String pinCode;
    public Boolean isPinCodeEnabled = false;
    public Boolean isKid = false;
    public Boolean isMainProfile = false;
    public Boolean isEmailVerified = false;
    /**
     * Starts at -2 until real data is copied in.
     */
    public int id = -2;

    public void requestEmailVerification()
    {
        ProfileLoader.requestEmailVerification(id);
    }

    /**
     * ReminderComparator is an inner class, so a throwaway ProfileActivity is built just to create
     * it. The sort reorders the given list in place.
     */
    public void setProfileActivity(ProfileActivity p)
    {
        this.profileActivity = p;
        if (profileActivity != null && profileActivity.reminders != null && profileActivity.reminders.size() > 0)
        {
            // available reminders first, then by date
            Collections.sort(profileActivity.reminders, (new ProfileActivity()).new ReminderComparator());
        }
    }

    /**
     * For a profile whose email is not verified, each call replaces the cached activity with a new
     * empty one. Such callers never see stored lists, and the earlier activity is discarded.
     */
    public ProfileActivity getProfileActivity()
    {
        if (profileActivity == null || !isEmailVerified)
        {
            profileActivity = new ProfileActivity();
        }
        return profileActivity;
    }

    /**
     * Copies the server-side profile fields. Email, isEmailVerified and the cached activity are
     * left unchanged.
     */
    public void refreshData(Profile profile)
    {
        id = profile.id;
        name = profile.name;
        avatar = profile.avatar;
        gender = profile.gender;
        birthdate = profile.birthdate;
        pgRating = profile.pgRating;
        pinCode = profile.pinCode;
        isPinCodeEnabled = profile.isPinCodeEnabled;
        isKid = profile.isKid;
        isMainProfile = profile.isMainProfile;
    }

    /**
     * A string shorter than 12 characters is taken as a date with no time and gets " 00:00:00"
     * appended. The parsed time is then sent in epoch seconds, for example 1500000000123 ms
     * becomes 1500000000 s.
     */
    public void addReminder(int itemId, String availabilityDate, AppConstants.ReminderType type)
    {
        if (availabilityDate.length() < 12)
        {
            availabilityDate = availabilityDate + " " + "00:00:00";
        }
        Date alertTime = TimeUtils.getDateTimeFromString(availabilityDate);
        long alertTimeMillis = alertTime.getTime();
        long alertTimeSeconds = alertTimeMillis / 1000L;
        ProfileLoader.addReminder(id, alertTimeSeconds, type, itemId);
    }

    /**
     * Returns false only when a cached reminder has the same item id and type. With no cached
     * activity, adding is always allowed.
     */
    public boolean canAddReminder(int itemId, AppConstants.ProfileItemType type)
    {
        boolean can = true;
        if (profileActivity != null && profileActivity.reminders != null && profileActivity.reminders.size() != 0)
        {
            for (ProfileActivity.Reminder r : profileActivity.reminders)
            {
                if (r.id == itemId && r.type == type) can = false;
            }
        }
        return can;
    }

    public void removeReminder(int alertId)
    {
        ProfileLoader.removeReminder(alertId);
    }

    /**
     * Sends the change for this profile's id; the local favorites list is not updated here.
     */
    public void addFavorite(int itemId, AppConstants.ProfileItemType type)
    {
        ProfileLoader.addFavourite(id, type, itemId);
    }

    public void removeFavorite(int itemId, AppConstants.ProfileItemType type)
    {
        ProfileLoader.removeFavourite(id, type, itemId);
    }

    /**
     * Same rule as canAddReminder, applied to cached favorites.
     */
    public boolean canAddFavorite(int itemId, AppConstants.ProfileItemType type)
    {
        boolean can = true;
        if (profileActivity != null && profileActivity.favorites != null && profileActivity.favorites.size() != 0)
        {
            for (ProfileActivity.Favorite fav : profileActivity.favorites)
            {
                if (fav.id == itemId && fav.type == type) can = false;
            }
        }
        return can;
    }

    public void addRating(int itemId, float rating)
    {
        ProfileLoader.addRating(id, itemId, rating);
    }

    public boolean canAddRating(int itemId)
    {
        boolean can = true;
        return can;
    }

    /**
     * Resolves the rating by name and then applies the id comparison below.
     */
    public boolean isPGRatingAllowed(String show_pgRating)
    {
        PGRating show_pg = AppData.getPGRatingByName(show_pgRating);
        return isPGRatingAllowed(show_pg);
    }

    /**
     * Anything is allowed when either rating is missing. Otherwise the show's rating id must be
     * strictly below the profile's. For example, a profile limit with id 3 allows ids 0 to 2 and
     * blocks 3 and above.
     */
    public boolean isPGRatingAllowed(PGRating show_pgRating)
    {
        if (getPgRating() == null) return true;
        if (show_pgRating == null) return true;

        int show_ratingVal = show_pgRating.id;
        int user_ratingVal = getPgRating().id;
        return (show_ratingVal < user_ratingVal);
    }

    /**
     * The check passes for any input when the PIN is off or empty. Otherwise the comparison
     * ignores case, and pin must then be non-null.
     */
    public boolean isPinOk(String pin)
    {
        if (isPinCodeEnabled == null || !isPinCodeEnabled || TextUtils.isEmpty(pinCode)) return true;
        return pin.equalsIgnoreCase(pinCode);
    }

    /**
     * Setting a PIN also resets the rating limit to the first rating in AppData's list, when that
     * list has entries.
     */
    public void pinUpdated(String newPin, boolean active)
    {
        isPinCodeEnabled = active;
        pinCode = newPin;
        if (AppData.getPGRatings() != null && AppData.getPGRatings().size() > 0)
        {
            pgRating = AppData.getPGRatings().get(0);
        }
    }

    /**
     * Enabling a rating limit turns the PIN on. A failed or null lookup falls back to the first
     * available rating.
     */
    public void pgRatingUpdated(int val)
    {
        isPinCodeEnabled = true;
        try
        {
            pgRating = AppData.getPGRatingById(val);
        }
        catch (Exception e)
        {
            pgRating = null;
        }

        if (pgRating == null && AppData.getPGRatings() != null && AppData.getPGRatings().size() > 0) pgRating = AppData.getPGRatings().get(0);
    }

    public PGRating getPgRating()
    {
        // The first rating in the list acts as the default; the result is null only when AppData
        // has no ratings.
        return (pgRating != null) ? pgRating : (AppData.getPGRatings() == null || AppData.getPGRatings().size() == 0) ? null : AppData.getPGRatings().get(0);
    }

    /**
     * Matches on the entry's item id (episode id), not on the show id.
     */
    public boolean isContinueWatching(int id)
    {
        boolean isContinueWatching = false;
        if (profileActivity != null && profileActivity.continueWatching != null && profileActivity.continueWatching.size() != 0)
        {
            for (ProfileActivity.ContinueWatching cw : profileActivity.continueWatching)
            {
                if (cw.id == id)
                {
                    isContinueWatching = true;
                    break;
                }
            }
        }
        return isContinueWatching;
    }

    /**
     * Returns 0 when no entry matches or there is no cached activity.
     */
    public int getContinueWatchingCompletedPercent(int id)
    {
        int completedPercent = 0;
        if (profileActivity != null && profileActivity.continueWatching != null && profileActivity.continueWatching.size() != 0)
        {
            for (ProfileActivity.ContinueWatching cw : profileActivity.continueWatching)
            {
                if (cw.id == id)
                {
                    completedPercent = cw.completedPercentage;
                    break;
                }
            }
        }
        return completedPercent;
    }

    /**
     * Integer arithmetic truncates, in the duration's units. For example, 40 percent of 1805 gives
     * 72200 / 100 = 722, and a missing entry gives 0.
     */
    public int getContinueWatchingCompletedTimestamp(int id)
    {
        int completedTimestamp = 0;
        if (profileActivity != null && profileActivity.continueWatching != null && profileActivity.continueWatching.size() != 0)
        {
            for (ProfileActivity.ContinueWatching cw : profileActivity.continueWatching)
            {
                if (cw.id == id)
                {
                    // (percentageCompleted * duration / 100)
                    completedTimestamp = (cw.completedPercentage * cw.duration / 100);
                    break;
                }
            }
        }
        return completedTimestamp;
    }

    /**
     * Matches on show id and returns the first such entry in list order, or null.
     */
    public ProfileActivity.ContinueWatching getContinueWatching(int showId)
    {
        ProfileActivity.ContinueWatching c = null;
        if (profileActivity != null && profileActivity.continueWatching != null && profileActivity.continueWatching.size() != 0)
        {
            for (ProfileActivity.ContinueWatching cw : profileActivity.continueWatching)
            {
                if (cw.showId == showId)
                {
                    c = cw;
                    break;
                }
            }
        }
        return c;
    }

    /**
     * The zero checks avoid a pointless update and a division by zero. For example, 125 seconds of
     * a 600-second episode gives floor(20.83) = 20 percent. The ids sent are the current account
     * and current profile from AppManager, not this object's id.
     */
    public void handleContinueWatching(Episode currentEpisode, int watchedSeconds)
    {
        if (!isEmailVerified) return;
        
        if (watchedSeconds == 0 || currentEpisode.duration == 0) return;

        double percentCompleted = Math.floor(100.f * watchedSeconds / currentEpisode.duration);
        int percentageCompleted = (int) percentCompleted;
        ProfileLoader.addContinueWatching(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id, AppConstants.ProfileItemType.EPISODE, currentEpisode.id,
                percentageCompleted);
    }

    /**
     * Uses the current account and profile from AppManager, like handleContinueWatching.
     */
    public void removeContinueWatching(int episodeId)
    {
        ProfileLoader.removeContinueWatching(AppManager.getCurrentAccount().id, AppManager.getCurrentProfile().id, AppConstants.ProfileItemType.EPISODE, episodeId);
    }

    /**
     * gender must be non-null. Id 0 gives "female", id 1 gives "male" and any other id gives null.
     */
    public String getGenderCustomDimen()
    {
        String val = null;
        switch (gender.id)
        {
            case 0:
                val = "female";
                break;

            case 1:
                val = "male";
        }
        return val;
    }
}

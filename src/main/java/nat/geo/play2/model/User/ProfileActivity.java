/*
 * Cached activity lists for a profile: recommendations, continue-watching entries, reminders,
 * ratings and favorites. The item types are non-static inner classes, so each instance is tied to
 * an enclosing ProfileActivity. Reminders work out expiry and availability against TimeUtils'
 * current time, and ReminderComparator uses those checks to order them. A continue-watching entry
 * can be turned into an Episode for playback screens.
 */
package nat.geo.play2.model.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import nat.geo.play2.model.Episode;
import nat.geo.play2.model.FICBaseImage;
import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.TimeUtils;

public class ProfileActivity
{
    public ArrayList<Recommendation> recommendations;

    public ArrayList<ContinueWatching> continueWatching;

    public ArrayList<Reminder> reminders;

    public ArrayList<Rating> ratings;

    public ArrayList<Favorite> favorites;

    public class Reminder extends _BaseItem
    {
        public int alertId;

        public Date availabilityDate;
        public Date expiresDate;

        public String showTitle;
        public String showEnglishTitle;
        public String episodeTitle;
        public String episodeNumber;
        public String seasonNumber;

        /**
         * An entry with no expiry date never expires.
         */
        public boolean isExpired()
        {
            return (expiresDate != null && expiresDate.before(TimeUtils.getCurrentTime().getTime()));
        }

        /**
         * availabilityDate must be non-null. An entry is available once that date has passed and
         * it has not expired.
         */
        public boolean isAvailable()
        {
            return (availabilityDate.before(TimeUtils.getCurrentTime().getTime()) && !isExpired());
        }
    }

    public class ReminderComparator implements Comparator<Reminder>
    {
        @Override
        public int compare(Reminder lhs, Reminder rhs)
        {
            // Negating the flags makes available reminders sort first, because false sorts before
            // true.
            int val = Boolean.valueOf(!lhs.isAvailable()).compareTo(Boolean.valueOf(!rhs.isAvailable()));
            // Ties between available reminders are ordered by earliest expiry. This requires
            // expiresDate to be non-null on both reminders.
            if (val == 0 && lhs.isAvailable())
            {
                val = lhs.expiresDate.compareTo(rhs.expiresDate);
            }
            else if (val == 0 && !lhs.isAvailable())
            {
                val = lhs.availabilityDate.compareTo(rhs.availabilityDate);
            }
            return val;
        }
    }

    public class _BaseItem
    {
        public int id;

        public AppConstants.ProfileItemType type;

        public FICBaseImage image;
    }

    public class Recommendation extends _BaseItem
    {

    }

    public class ContinueWatching extends _BaseItem
    {
        public int showId;

        public String showTitle;
        public String showEnglishTitle;
        public String episodeTitle;
        public String episodeNumber;
        public String seasonNumber;

        public String expires;

        public int completedPercentage;

        public int duration;

        /**
         * Builds a playable Episode in which the show title becomes the title and the episode
         * title the subtitle. Access is marked YES. An episode number that isn't numeric leaves
         * the Episode's default number.
         */
        public Episode getEpisode()
        {
            Episode e = new Episode();
            e.id = id;
            e.showId = showId;
            e.title = showTitle;
            e.showEnglishTitle = showEnglishTitle;
            e.subTitle = episodeTitle;
            e.thumbnail = image;
            e.expireDate = expires;
            e.duration = duration;
            e.isAllowed = AppConstants.ShowVerification.YES;
            try
            {
                e.seasonNumber = seasonNumber;
            }
            catch (Exception ex)
            {

            }
            try
            {
                e.number = Integer.parseInt(episodeNumber);
            }
            catch (Exception ex)
            {

            }
            return e;
        }
    }

    public class Favorite extends _BaseItem
    {

    }

    public class Rating
    {
        public int modelId;

        public float ratingResourceValue;
    }
}

/*
 * Facebook user data as plain string fields, with helpers that turn the birthday into a Date, map
 * the gender text to an app Gender and build the profile picture URL from the id.
 */
package nat.geo.play2.model.User;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import nat.geo.play2.model.Gender;
import nat.geo.play2.util.AppData;
import nat.geo.play2.util.TimeUtils;

public class FacebookUser
{
    public String id;

    public String name;

    public String email;

    public String gender;

    public String birthday;

    /**
     * Parses the birthday with the Facebook formatter. When the string is empty or cannot be
     * parsed, the current date and time is returned instead of null.
     */
    public Date getBirthday()
    {
        Date d = new Date();
        if (!TextUtils.isEmpty(birthday))
        {
            try
            {
                d = TimeUtils.getFacebookFormatter().parse(birthday);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Case-insensitive match in which "female" maps to gender value 0 and "male" to value 1; any
     * other text gives null. The gender field must be non-null, because equalsIgnoreCase is called
     * on it.
     */
    public Gender getGender()
    {
        Gender g = null;
        if (gender.equalsIgnoreCase("female"))
        {
            g = AppData.getGenderByValue(0);
        }
        else if (gender.equalsIgnoreCase("male"))
        {
            g = AppData.getGenderByValue(1);
        }
        return g;
    }

    /**
     * Builds the large-size Graph API picture URL from the user id.
     */
    public String getImageUrl()
    {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }
}

/*
 * Grant record for one package code, with its token, timestamp and authorization flag. getChannel
 * looks up the matching channel on first use and caches it; a null lookup is retried on each later
 * call.
 */
package nat.geo.play2.model.User;

import nat.geo.play2.model.Channel;
import nat.geo.play2.util.AppData;

public class AllowedPackages
{
    public String packageCode;

    public long timestamp;

    public String token;

    public Boolean authorization;
    
    private Channel channel;
    
    public Channel getChannel()
    {
        if (channel == null)
        {
            channel = AppData.getChannelByPackageCode(packageCode);
        }
        
        return channel;
    }
}

/*
 * Holds the sender's IP as given; DefaultWebUserManager fills it from the remote address.
 */
package brariza.framework.core.data.user;

public class UserInfo implements IUserInfo
{
    private String ip;


    public UserInfo(String ip)
    {
        this.ip = ip;
    }


    public String getIp()
    {
        return ip;
    }
}

package brariza.framework.core.data.user;

/**
 * The user who sent a request.
 */
public interface IUserInfo
{
    String getIp();
}

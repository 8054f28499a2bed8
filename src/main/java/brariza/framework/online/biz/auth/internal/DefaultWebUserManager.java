/*
 * Builds a UserInfo from the request's remote address alone, as the servlet container reports it;
 * no header, session or credential is consulted.
 */
package brariza.framework.online.biz.auth.internal;

import javax.servlet.http.HttpServletRequest;

import brariza.framework.core.data.user.IUserInfo;
import brariza.framework.core.data.user.UserInfo;
import brariza.framework.online.biz.auth.IWebUserManager;

/**
 * The user is known by the request's remote address.
 */
public class DefaultWebUserManager implements IWebUserManager
{
    public IUserInfo getUserInfo(HttpServletRequest request)
    {
        return new UserInfo(request.getRemoteAddr());
    }
}

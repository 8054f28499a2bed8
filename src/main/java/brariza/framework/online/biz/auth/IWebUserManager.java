package brariza.framework.online.biz.auth;

import javax.servlet.http.HttpServletRequest;

import brariza.framework.core.data.user.IUserInfo;

/**
 * Tells who sent a web request; registered as nc.biz.IUserManager.
 */
public interface IWebUserManager
{
    IUserInfo getUserInfo(HttpServletRequest request);
}

package brariza.framework.online.channel.util;

import javax.servlet.http.HttpServletRequest;

public class WebUtils
{
    /**
     * The last segment of the request URI without its extension: "/xmi/orders.do" gives "orders".
     */
    public static String getCommandId(HttpServletRequest request)
    {
        String uri = request.getRequestURI();
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? name : name.substring(0, dot);
    }
}

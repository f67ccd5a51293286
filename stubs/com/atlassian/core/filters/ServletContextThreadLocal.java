/* Stand-in for Confluence's API: the request being served. */
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;

public class ServletContextThreadLocal {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }
}

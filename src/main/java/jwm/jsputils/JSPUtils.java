/*
 * Wraps one jsp's request and response so a cookie can be written to the response and later read
 * back from the request by name. The path setCookie gives each cookie is the web application's
 * context path plus a slash, so the browser sends it back with requests for any page of that
 * application, and getCookie finds it there.
 */
package jwm.jsputils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  * Helpers for a jsp that work on its request and response.
  *
  *@see CallBack
  */
public class JSPUtils
{
  private HttpServletRequest request;
  private HttpServletResponse response;

  /**
    * Constructor
    * @param aRequest the HttpServletRequest of the jsp
    * @param aResponse the HttpServletResponse of the jsp
    */
  public JSPUtils(HttpServletRequest aRequest, HttpServletResponse aResponse)
  {
    this.request = aRequest;
    this.response = aResponse;
  }

  /**
    * Adds a cookie to the response, visible to every jsp of the web application.
    * @param aName name of the cookie
    * @param aValue value of the cookie
    */
  public void setCookie(String aName, String aValue)
  {
    Cookie cookie = new Cookie(aName,aValue);
    // With context path "/app" the cookie path becomes "/app/", which the CallBack test checks.
    cookie.setPath(request.getContextPath() + "/");
    response.addCookie(cookie);
  }

  /**
    * @param aName name of the cookie
    * @return the value of the named cookie sent with the request, or null if there is none
    */
  public String getCookie(String aName)
  {
    Cookie[] cookies = request.getCookies();
    // The servlet API returns null rather than an empty array when the request carries no cookies,
    // so this guard is what makes the no-cookie case return null.
    if (cookies != null)
    {
      for (int i = 0; i < cookies.length;i++)
      {
        // Names are compared case-sensitively, and the first matching cookie wins if several share
        // a name.
        if (cookies[i].getName().equals(aName)) return cookies[i].getValue();
      }
    }
    return null;
  }
}

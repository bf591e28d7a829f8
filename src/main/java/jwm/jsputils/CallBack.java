/*
 * Captures a JSP request's name and parameters so a later page can link or post back to it with
 * the same state. A CallBack is built from a live request or from a tilde-joined string made by
 * toSingleParm, and both feed one parms table. That table is then rendered as a query string
 * (getHRef), hidden form inputs (getFormParms) or a string again. formInstanceId is kept apart and
 * always written first.
 */
package jwm.jsputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
  * Maintains parm info associated with a jsp.  This is used to support callbacks
  * to a jsp, and for recreating the state of the calling jsp at the point of callback.
  *
  * A typical usage in a calling jsp looks like this:
  * <PRE>
  * CallBack cb = new CallBack(request,jspUtils,"someSpecialFormId"); %>
  * cb.setJspName("newJspName");
  * </PRE>
  * The variable cb contains the parm info for the current jsp.  The jspName needs to
  * be updated.
  * <p>
  * Now go to the next jsp and use the CallBack info:
  * <PRE>
  * CallBack cb = new CallBack(data,"someSpecialFormId");  // data = all of the parm info from calling jsp
  * %>
  *
  * // Use this href to return to the calling jsp
  * // Note that a RETURN button on the bottom of this jsp is also highly suggested
  * <a href="<%=cb.getHRef()%>">
  * </PRE>
  *
  *@see JSPUtils
  */
public class CallBack
{
  /**
    * name of the calling jsp
    */
  private String jspName;
  /**
    * directory part of the calling jsp name
    */
  public String path;
  /**
   * Used only by setCallBack and getCallBack, and it stays null when the two-argument request
   * constructor is used.
   */
  private JSPUtils jspUtils;

  public void setJspName(String aJspName) { this.jspName = aJspName; }
  public String getJspName() { return this.jspName; }

  public void setPath(String aPath) { this.path = aPath; }
  public String getPath() { return this.path; }

  /**
    * Hashtable of name/value pairs.
    */
  private Hashtable parms = new Hashtable();

  /**
    * A value used to uniquely identify the form that
    * generates a request to this jsp.
    */
  private String formInstanceId;


  public CallBack (HttpServletRequest request, String aFormInstanceId)
  {
    this(request,null,aFormInstanceId);
  }


  /**
    * Constructor
    * @param request the HttpServletRequest
    * @param aFormInstanceId a string used to uniquely identify the form that
    * generated this request
    */
  public CallBack (HttpServletRequest request, JSPUtils aJspUtils, String aFormInstanceId)
  {
    this.formInstanceId = aFormInstanceId;
    this.jspUtils  = aJspUtils;
    // For context "/app" and servlet path "/admin/list.jsp", jspName is "/app/admin/list.jsp" and
    // path becomes "/app/admin"; the name must contain a "/" for substring to succeed.
    this.jspName =  request.getContextPath() + request.getServletPath();

    this.path = jspName.substring(0,jspName.lastIndexOf("/"));

    // Note that information is being lost here.  If a parameter is passed both as a parameter
    // and as an attribute, then the value is only saved as a parameter.
    Enumeration attributeNames = request.getAttributeNames();
    while (attributeNames.hasMoreElements())
    {
      String parmName = (String) attributeNames.nextElement();
      parms.put(parmName,request.getAttribute(parmName));
    }
    Enumeration parameterNames = request.getParameterNames();
    while (parameterNames.hasMoreElements())
    {
      String parmName = (String) parameterNames.nextElement();
      // A name starting with "_" carries a whole tilde-joined CallBack string, so it is parsed
      // into its own CallBack and stored in the session under that name instead of in parms.
      if (parmName.startsWith("_"))
      {
        // "pass along" parameter
        CallBack cb = new CallBack(request.getParameter(parmName),formInstanceId);
        request.getSession().setAttribute(parmName,cb);
      }
      else // assume string value
      {
        // Do not save formInstanceId
        if (!parmName.equals("formInstanceId"))
          parms.put(parmName,request.getParameter(parmName));
      }
    }
  }

  /**
    * format of data parm is:
    * jspName~parm1~value1~parm2~value2 ...
    */
  public CallBack(String singleParm, String aFormInstanceId)
  {
    this.formInstanceId = aFormInstanceId;
    // The -1 limit keeps trailing empty fields, so "/a/b.jsp~x~1~y~" yields x="1" and y="".
    String[] parts = singleParm.split("~",-1);
    try
    {
      // the name comes from a client: keep it an encoded path on this site, never a script or another host
      this.jspName = encodeUrl(parts[0]).replace("%2F","/").replaceFirst("^/+","/");
      for (int i = 1; i < parts.length;i++)
      {
        // i advances twice per pass, once here and once in the loop header. A trailing name with
        // no value throws at parts[i] and is caught, which drops that name.
        String parmName = parts[i++];
        String parmValue = parts[i];
        parms.put(parmName,parmValue);
      }
    }
    catch (Exception ex) {}
  }


  /**
    * @return a string suitable for use in an &lt;a&gt; statement to call back to the
    * calling jsp.
    */
  public String getHRef()
  {
    return getJspName() + "?" + getHRefParms();
  }

  public String getHRefParms()
  {
    // Hashtable order is unspecified, so the pairs after formInstanceId may come out in any order.
    String href = "formInstanceId=" + formInstanceId;
    Enumeration keys = parms.keys();
    while (keys.hasMoreElements())
    {
      String parmName = (String) keys.nextElement();
      href += "&" + encodeUrl(parmName) + "=" + encodeUrl(parms.get(parmName));
    }
    return href;
  }

  /**
    * @return a string suitable for use in an HTML form.  This consists of a number of
    * &lt;input&gt; statements.  The line has a hardcoded id of "abc".
    */
  public String getFormParms()
  {
    String form = "<input id=abc type=hidden name=formInstanceId value='"
                      + escapeHtml(formInstanceId)
                      + "'>";
    Enumeration keys = parms.keys();
    while (keys.hasMoreElements())
    {
      String parmName = (String) keys.nextElement();
      form += "\n<input id=abc type=hidden name=\""
              + escapeHtml(parmName)
              + "\" value=\""
              + escapeHtml(parms.get(parmName))
              + "\">";
    }
    return form;
  }

  /**
    * Escapes a value for use inside a quoted HTML attribute.
    */
  private static String escapeHtml(Object value)
  {
    // The ampersand is replaced first so that the entities added by the later replacements are not
    // escaped again; a null value is rendered as "null".
    return String.valueOf(value).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
             .replace("\"","&quot;").replace("'","&#39;");
  }

  /**
    * Encodes a value for use as a query string name or value.
    */
  private static String encodeUrl(Object value)
  {
    try
    {
      // URLEncoder writes a space as "+", which is changed to "%20", so "a b&c" becomes
      // "a%20b%26c". UTF-8 is always supported, so the catch only satisfies the checked exception.
      return URLEncoder.encode(String.valueOf(value),"UTF-8").replace("+","%20");
    }
    catch (UnsupportedEncodingException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
    * Returns all value of the CallBack as a single line.  Parts of the line have the
    * following format:
    * <ul>
    * <li>tilde (~) separates jspName from the first parm name
    * <li>tilde (~) separates each subsequent parm name and value
    * </ul>
    */
  public String toSingleParm()
  {
    String singleParm = jspName;
    Enumeration keys = parms.keys();
    while (keys.hasMoreElements())
    {
      String parmName = (String) keys.nextElement();
      // URLEncoder also encodes "~" as "%7E", so a tilde inside a name or value cannot be mistaken
      // for a separator.
      singleParm += "~" + encodeUrl(parmName) + "~" + encodeUrl(parms.get(parmName));
    }
    // jspName is not encoded, so this replace is the only step that removes spaces from it.
    return singleParm.replaceAll(" ","%20");
  }

  /**
    * Updates a name/value pair maintined by the class.
    * @param key name of the parameter
    * @param value value of the parameter
    */
  public void update(String key, String value)
  {
    this.parms.put(key,value);
  }

  /**
    * Updates a name/value pair maintined by the class.
    * @param key name of the parameter
    * @param value value of the parameter
    */
  public void update(String key, int value)
  {
    // The int is stored as a String so that every value in parms is encoded and escaped the same
    // way.
    this.parms.put(key,Integer.toString(value));
  }

  /**
    * Removes a name/value pair from the class.
    * @param key name of the parameter to be removed
    */
  public void removeParm(String key)
  {
    // Hashtable.remove throws on a null key, and the catch turns that case into a no-op.
    try {parms.remove(key);} catch (Exception ex){}
  }

  /**
    * sets a cookie in the calling jsp that will pass the callBack data
    * to future jsps
    */
  public void setCallBack()
  {
    // jspUtils must be non-null here, which holds only when the three-argument request constructor
    // was used.
    jspUtils.setCookie("callBack",this.getHRef());
  }

  /**
    * returns the callBack data stored by setCallBack
    */
  public String getCallBack()
  {
    return jspUtils.getCookie("callBack");
  }

  /**
    * Removes all parameters except those in the list of include parms
    */
  public void setIncludeParms(String[] aIncludeParms)
  {
    // A name is kept only if it equals some entry of aIncludeParms, so an empty array removes
    // every parameter.
    Enumeration keys = parms.keys();
    while (keys.hasMoreElements())
    {
      String parmName = (String) keys.nextElement();
      boolean keep = false;
      for (int i = 0; i < aIncludeParms.length;i++)
      {
        if (parmName.equals(aIncludeParms[i])) keep=true;
      }
      if (!keep)
        this.removeParm(parmName);
    }
  }
}

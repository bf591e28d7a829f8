/*
 * Drives CallBack through Spring mock requests and responses. The tests check how CallBack builds
 * an href from the jsp path, the form instance id, and the request's attributes and parameters.
 * They also check how it round-trips through its '~'-separated single-parameter form, how it
 * escapes values for URLs and hidden inputs, and how it stores itself in a cookie through
 * JSPUtils.
 */
package jwm.jsputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CallBackTest
{
  /**
   * Splitting on '&' into a set makes the assertions ignore the order in which CallBack emits
   * parameters. The first element still holds the page path together with formInstanceId.
   */
  private static Set<String> hrefParts(CallBack aCallBack)
  {
    return new HashSet<String>(Arrays.asList(aCallBack.getHRef().split("&")));
  }

  private static Set<String> set(String... aItems)
  {
    return new HashSet<String>(Arrays.asList(aItems));
  }

  private static MockHttpServletRequest request(String aContextPath, String aServletPath)
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setContextPath(aContextPath);
    request.setServletPath(aServletPath);
    return request;
  }

  @Test
  public void capturesRequestAndPassesAlongUnderscoreParm()
  {
    MockHttpServletRequest request = request("/app","/dir/page.jsp");
    request.setAttribute("attr","A");
    request.setAttribute("both","fromAttribute");
    request.addParameter("both","fromParameter");
    request.addParameter("formInstanceId","old");
    request.addParameter("_caller","/app/caller.jsp~name~Ann");
    // Here a parameter overrides a same-named attribute, and the incoming formInstanceId is
    // replaced by "form". The _caller parameter is rebuilt into a CallBack and stored in the
    // session under "_caller".
    CallBack cb = new CallBack(request,"form");
    // The jsp name is the context path plus the servlet path, and getPath drops the last segment:
    // "/app" + "/dir/page.jsp" gives "/app/dir".
    assertEquals("/app/dir/page.jsp",cb.getJspName());
    assertEquals("/app/dir",cb.getPath());
    assertEquals(set("/app/dir/page.jsp?formInstanceId=form","attr=A","both=fromParameter"),hrefParts(cb));
    CallBack passed = (CallBack) request.getSession().getAttribute("_caller");
    assertEquals("/app/caller.jsp?formInstanceId=form&name=Ann",passed.getHRef());
  }

  @Test
  public void rebuildsFromSingleParm()
  {
    // After the page, the tokens alternate name, value, name, value.
    CallBack cb = new CallBack("page.jsp~a~1~b~2","f");
    assertEquals(set("page.jsp?formInstanceId=f","a=1","b=2"),hrefParts(cb));
    assertEquals(cb.getHRef(),new CallBack(cb.toSingleParm(),"f").getHRef());
    // The trailing name "b" has no value and is dropped, and "x & y" is percent-encoded as
    // "x%20%26%20y".
    assertEquals("page.jsp~a~x%20%26%20y",new CallBack("page.jsp~a~x & y~b","f").toSingleParm());
    assertEquals("/my%20page.jsp?formInstanceId=f",new CallBack("/my page.jsp","f").getHRef());
  }

  @Test
  public void encodesHRefAndEscapesFormParms()
  {
    CallBack cb = new CallBack("page.jsp","f'");
    cb.update("a b","x&y<\"'>");
    // The href percent-encodes parameter names and values but leaves the formInstanceId "f'" as
    // given. The hidden inputs instead escape &, <, ", ' and > as HTML entities.
    assertEquals("page.jsp?formInstanceId=f'&a%20b=x%26y%3C%22%27%3E",cb.getHRef());
    assertEquals("<input id=abc type=hidden name=formInstanceId value='f&#39;'>\n"
                 + "<input id=abc type=hidden name=\"a b\" value=\"x&amp;y&lt;&quot;&#39;&gt;\">",
                 cb.getFormParms());
  }

  @Test
  public void updateRemoveAndIncludeChangeHRef()
  {
    CallBack cb = new CallBack("p.jsp~a~1~b~2~c~3~e~5","f");
    cb.update("a","9");
    cb.update("d",4);
    cb.removeParm("b");
    // update overwrites "a", adds "d" from an int, and removeParm drops "b".
    assertEquals(set("p.jsp?formInstanceId=f","a=9","c=3","d=4","e=5"),hrefParts(cb));
    // setIncludeParms then limits the href to the listed names.
    cb.setIncludeParms(new String[] {"a","d"});
    assertEquals(set("p.jsp?formInstanceId=f","a=9","d=4"),hrefParts(cb));
  }

  @Test
  public void keepsCallBackInCookie()
  {
    MockHttpServletRequest request = request("/app","/caller.jsp");
    request.addParameter("name","Ann");
    MockHttpServletResponse response = new MockHttpServletResponse();
    CallBack cb = new CallBack(request,new JSPUtils(request,response),"f");
    // setCallBack stores the current href in a cookie named "callBack" under the application-wide
    // path.
    cb.setCallBack();
    Cookie cookie = response.getCookie("callBack");
    assertEquals(cb.getHRef(),cookie.getValue());
    assertEquals("/app/",cookie.getPath());

    MockHttpServletRequest later = request("/app","/other.jsp");
    // The unrelated cookie placed first shows that the lookup matches by name, not by position.
    later.setCookies(new Cookie("other","x"),cookie);
    assertEquals(cb.getHRef(),new CallBack(later,new JSPUtils(later,null),"g").getCallBack());
    MockHttpServletRequest none = request("/app","/other.jsp");
    // With no cookies at all, getCallBack yields null.
    assertNull(new CallBack(none,new JSPUtils(none,null),"g").getCallBack());
  }
}

/*
 * Serves the current user's avatar string as the response body, or a 404 when none is set, and
 * reports to the base class that the path needs authentication.
 */
package com.lenovo.anyshare;

import android.content.Context;

import java.io.IOException;

public class UserAvatarServlet extends BaseServlet
{
  public UserAvatarServlet(Context context, String path)
  {
    super(context, path);
  }

  @Override
  protected void handleRequest(ServletRequest request, ServletResponse response)
    throws IOException
  {
    Logger.debug("UserAvatarServlet", "Request user avatar!");
    String avatar = SupportedTypes.getAvatar();
    if (avatar == null)
    {
      Logger.debug("UserAvatarServlet", "user avatar is not exist!");
      response.sendError(404, "Avatar is not exist!");
      return;
    }
    // The no-argument getBytes uses the platform default charset, and the content length is taken
    // from those bytes, so it matches what is written.
    byte[] avatarBytes = avatar.getBytes();
    response.setContentLength(avatarBytes.length);
    response.getOutputStream().write(avatarBytes);
  }

  @Override
  protected boolean needsAuth()
  {
    return true;
  }
}

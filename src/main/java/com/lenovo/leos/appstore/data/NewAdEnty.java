/*
 * Holds the text, image paths and links for one advertisement, including a button label and URL,
 * plus the type inherited from Enty. The fields are package-private, so code in this package can
 * set them directly as well as through the setters.
 */
package com.lenovo.leos.appstore.data;

public class NewAdEnty extends Enty
  {
    String adPath;
    String buttonDesc;
    String buttonUrl;
    String desc;
    String descTitle;
    String headPath;
    /**
     * lcaid has no getter or setter here, so only code in this package can read or set it.
     */
    int lcaid;
    String shortDesc;
    String targetUrl;

    public String getAdPath()
    {
      return this.adPath;
    }

  public String getButtonDesc()
  {
    return this.buttonDesc;
  }

  public String getButtonUrl()
  {
    return this.buttonUrl;
  }

  public String getDesc()
  {
    return this.desc;
  }

  public String getDescTitle()
  {
    return this.descTitle;
  }

  public String getHeadPath()
  {
    return this.headPath;
  }

  public String getShortDesc()
  {
    return this.shortDesc;
  }

  public String getTargetUrl()
  {
    return this.targetUrl;
  }

  public void setAdPath(String adPath)
  {
    this.adPath = adPath;
  }

  public void setButtonDesc(String buttonDesc)
  {
    this.buttonDesc = buttonDesc;
  }

  public void setButtonUrl(String buttonUrl)
  {
    this.buttonUrl = buttonUrl;
  }

  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public void setDescTitle(String descTitle)
  {
    this.descTitle = descTitle;
  }

  public void setHeadPath(String headPath)
  {
    this.headPath = headPath;
  }

  public void setShortDesc(String shortDesc)
  {
    this.shortDesc = shortDesc;
  }

  public void setTargetUrl(String targetUrl)
  {
    this.targetUrl = targetUrl;
  }
}

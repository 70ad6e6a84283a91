/*
 * Wraps an app archive path and an optional PackageInfo, and works out a display label and icon
 * for them. getLabel first asks whether the package manager can build resources for the package
 * name; if so the cached label of the installed app is used. Otherwise it falls back to the
 * archive file name without ".apk", or to the nested loader. The loader parses the archive through
 * reflection on hidden framework classes and builds a Resources object over a new asset manager to
 * read the icon and label. Its results stay in a process-wide map keyed by package name, so later
 * calls with the same name return the stored result.
 */
package com.lenovo.magicplus.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.magicplus.util.AppInfoCache;
import com.lenovo.magicplus.util.IconBitmaps;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PackageEntry
{

  private static String packageParserClass = "android.content.pm.PackageParser";
  
  private static String assetManagerClass = "android.content.res.AssetManager";
  
  private PackageInfo packageInfo;

  private String sourcePath;

  private boolean loaded = false;

  /**
   * Starts as RESOURCE_PENDING so that the first hasResources call queries the package manager;
   * after that it holds RESOURCE_RESOLVED or RESOURCE_MISSED.
   */
  private int resourceState = -1;

  public PackageEntry(String sourcePath, PackageInfo packageInfo)
  {
    this.sourcePath = sourcePath;
    this.packageInfo = packageInfo;
  }

  public ApplicationInfo getApplicationInfo()
  {
    // Returns null when the entry was built without a PackageInfo.
    return packageInfo == null ? null : packageInfo.applicationInfo;
  }

  private static final int RESOURCE_RESOLVED = 1;
  private static final int RESOURCE_MISSED = 0;
  private static final int RESOURCE_PENDING = -1;
  private int state = 0;
  private int mode = 0;
  
    /**
     * Only the first call reaches the package manager; its answer is then returned for the life of
     * the entry. A NameNotFoundException, meaning no installed package has this name, records
     * RESOURCE_MISSED.
     */
    public boolean hasResources(Context context)
    {
	if (resourceState == RESOURCE_PENDING)
	{
	    try
	    {
		context.getPackageManager().getResourcesForApplication(
			getPackageName());
		resourceState = RESOURCE_RESOLVED;
	    }
	    catch (PackageManager.NameNotFoundException ex)
	    {
		resourceState = RESOURCE_MISSED;
	    }
	}
	return resourceState == RESOURCE_RESOLVED;
    }

  public int getIconRes()
  {
    // Zero means the archive declares no icon resource; the loader tests for it to choose the
    // cached-icon fallback.
    return packageInfo == null ? 0 : packageInfo.applicationInfo.icon;
  }

  public CharSequence getLabel(Context context)
  {
    if (hasResources(context))
    {
      return AppInfoCache.getInstance(context).getAppLabelForPackage(
          getPackageName());
    }
    else
    {
      if (packageInfo != null)
      {
        // There is a PackageInfo but nothing installed under its name, so the label is read from
        // the parsed archive.
        return PackageLoader.getInstance().loadInfo(context, this).label;
      }
      else
      {
        // Without a source path there is no file name to use, so null is returned.
        if (sourcePath == null)
          return sourcePath;
        // Takes the last path segment, e.g. "/sdcard/Download/game.apk" gives "game.apk" and then
        // "game"; the length test keeps a bare ".apk" from becoming an empty label, and other
        // casings such as ".Apk" are not trimmed.
        String[] res = sourcePath.split("\\/");
        if (res.length >= 1)
        {
          String name = res[res.length - 1];
          if (name.length() > 4
              && (name.endsWith(".apk") || name.endsWith(".APK")))
            return name.subSequence(0, name.length() - 4);
        }
        // Reached when the file name has no .apk suffix, so the loader must supply a label.
        return PackageLoader.getInstance().loadInfo(context, this).label;
      }
    }
  }

  public int getLabelRes()
  {
    return packageInfo == null ? 0 : packageInfo.applicationInfo.labelRes;
  }

  public String getPackageName()
  {
    return packageInfo == null ? null : packageInfo.packageName;
  }

  public String getSourcePath()
  {
    return sourcePath;
  }

  private static final class PackageLoader
  {
    private static PackageLoader instance = new PackageLoader();

    private HashMap<String, LoadedInfo> cache = new HashMap<String, LoadedInfo>(
        10);

    public static PackageLoader getInstance()
    {
      return instance;
    }

    /**
     * On a cache miss a new LoadedInfo is filled and stored even if parsing threw, so a failed
     * parse is not retried and returns whatever fields were set before the failure, possibly both
     * null.
     */
    public LoadedInfo loadInfo(Context context, PackageEntry info)
    {
      LoadedInfo loaded = cache.get(info.getPackageName());
      if (loaded == null)
      {
        loaded = new LoadedInfo();
        // Parses the archive through the hidden PackageParser and reads its
        // icon and label from Resources built over a new AssetManager.
        try
        {
          Class<?> pkgParserClass = Class.forName(packageParserClass);
          Constructor<?> constructor = pkgParserClass.getConstructor(
              String.class);
          // The parser is built through its String constructor from the archive path.
          Object pkgParser = constructor.newInstance(info.getSourcePath());
          Log.d("ANDROID_LAB", "pkgParser:" + pkgParser.toString());

          DisplayMetrics dmTool = new DisplayMetrics();
          dmTool.setToDefaults();
          Method pkgParser_parsePackageMtd = pkgParserClass
              .getDeclaredMethod("parsePackage", File.class, String.class,
                  DisplayMetrics.class, int.class);
          // parsePackage is called with flags 0 and a default DisplayMetrics; the ApplicationInfo
          // it yields is only logged, and the resource ids used below come from this entry's own
          // PackageInfo.
          Object pkg = pkgParser_parsePackageMtd.invoke(pkgParser, new File(
              info.getSourcePath()), info.getSourcePath(), dmTool, 0);
          Field pkgFld = pkg.getClass().getDeclaredField("applicationInfo");
          ApplicationInfo appInfo = (ApplicationInfo) pkgFld.get(pkg);
          Log.d("ANDROID_LAB",
              "pkg:" + appInfo.packageName + " uid=" + appInfo.uid);
          Class<?> AssetManagerClass = Class
              .forName(assetManagerClass);
          Constructor<?> AssetManagerContruct = AssetManagerClass
              .getConstructor((Class[])null);
          // A fresh AssetManager with the archive added through addAssetPath lets resource ids
          // from the archive resolve without installing it.
          Object am = AssetManagerContruct.newInstance((Object[])null);
          Method addAssetPathMtd = AssetManagerClass.getDeclaredMethod(
              "addAssetPath", String.class);
          addAssetPathMtd.invoke(am, info.getSourcePath());
          Class<Resources> ResourcesClass = Resources.class;
          Resources res = context.getResources();
          // The Resources constructor is looked up by the runtime classes of its arguments; it
          // combines the archive's assets with this context's display metrics and configuration,
          // so density and locale match the running app.
          Constructor<?> ResourcesContruct = ResourcesClass.getConstructor(
              am.getClass(), res.getDisplayMetrics().getClass(),
              res.getConfiguration().getClass());
          Resources resources = (Resources) ResourcesContruct.newInstance(am,
              res.getDisplayMetrics(), res.getConfiguration());

          // An icon id of zero, or an id the archive lacks, falls back to the icon that
          // AppInfoCache holds for the package name.
          if (info.getIconRes() == 0)
          {
            loaded.icon = AppInfoCache.getInstance(context).getAppIcon(
                info.getPackageName());
          }
          else
          {
            try
            {
              Drawable icond = resources.getDrawable(info.getIconRes());
              loaded.icon = IconBitmaps.createIcon(icond, context);
            }
            catch (Resources.NotFoundException ex)
            {
              loaded.icon = AppInfoCache.getInstance(context).getAppIcon(
                  info.getPackageName());
            }
          }
          // With no label id the package manager derives a label from this entry's
          // ApplicationInfo.
          if (info.getLabelRes() == 0)
          {
            loaded.label = context.getPackageManager().getApplicationLabel(
                info.getApplicationInfo());
          }
          else
          {
            try
            {
              loaded.label = resources.getText(info.getLabelRes());
            }
            catch (Resources.NotFoundException ex)
            {
              loaded.label = null;
            }
            catch (Exception e)
            {
              loaded.label = null;
            }
          }
          // A label still null after the steps above becomes the package name, or "unknown" when
          // there is no ApplicationInfo; an earlier exception skips this step.
          if (loaded.label == null)
          {
            if (info.getApplicationInfo() != null)
            {
              loaded.label = info.getApplicationInfo().packageName;
            }
            else
            {
              loaded.label = "unknown";
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        cache.put(info.getPackageName(), loaded);
      }
      return loaded;
    }
  }

  /**
   * Plain holder filled by PackageLoader; both fields stay null until it sets them.
   */
  private static final class LoadedInfo
  {
    private Bitmap icon;

    private CharSequence label;
  }
}

/*
 * Wraps one apk archive on storage as a checkable, sized list item that exposes its package name,
 * versions, label and icon. The constructor parses the archive through PackageManager first,
 * because loadIcon and every getter branch on packageInfo being null, which marks an unparsable
 * file. The label and icon come from the archive's own resources, reached through reflection on
 * AssetManager and PackageParser. An installed package takes its label from IconAndLableCache
 * instead. The size is read from the file each time it is requested.
 */
package com.lenovo.apkmgr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.media.SizableItem;
import android.widget.Checkable;
import com.lenovo.cleanmanager.utils.IconAndLableCache;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ApkFileItem  implements SizableItem, Checkable {

    /**
     * Null when the archive could not be parsed, and the getters then return null or 0.
     */
    private PackageInfo packageInfo = null;
    private String filePath=null;
    /**
     * Selection flag for the Checkable contract, false until set.
     */
    private boolean checked=false;
    private Drawable icon=null;
    private int position=0;
    private int labelRes=0;
    private long cachedSize = 0;

    public ApkFileItem(String filePath, PackageManager pm,Context context){
        this.filePath= filePath;
        // Flags 0 request only the basic package fields.
        packageInfo = pm.getPackageArchiveInfo(filePath,0);
        // Runs after packageInfo is set, since loadIcon chooses the broken-icon branch from it.
        icon = loadIcon(filePath,context);
    }
    
    /**
     * Builds a Resources object over the archive by adding its path to a fresh AssetManager and
     * reusing the context's display metrics and configuration; any reflective failure leaves the
     * context's own resources as the result.
     */
    private Resources loadResources(String apkfile,Context context){
        Resources res = context.getResources();
        try{
            Object[] params = {apkfile};
            Class[] types = {String.class};
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object apkAssetManager = assetManagerClass.newInstance();
            Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath",types);
            addAssetPathMethod.invoke(apkAssetManager, apkfile);

            Constructor<Resources> createResouces = Resources.class.getConstructor(apkAssetManager.getClass(),res.getDisplayMetrics().getClass(),res.getConfiguration().getClass());

            res = createResouces.newInstance(apkAssetManager,res.getDisplayMetrics(),res.getConfiguration());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  res;
    }
    
    private CharSequence loadLabel(String apkfile,Context context){
        Resources res =loadResources(apkfile,context);
        CharSequence label = null;
        ApplicationInfo ai =getApplicationInfo();
        // With no label resource the package manager supplies the label; otherwise the text is
        // looked up in the archive's resources, and a failed lookup leaves label null.
        if(getLabelRes() == 0)  // applicationInfo.labelRes;
        {
            PackageManager pm = context.getPackageManager();
            ai =getApplicationInfo();
            if (ai != null) {
                label = pm.getApplicationLabel(ai);
            }
        }
        else
        {
            try {
                label = res.getText(getLabelRes());
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
            }
        }

        // The last fallback is the ApplicationInfo name field, which may also be null.
        if (label == null && ai != null) {
            label = ai.name;
        }
        return label;

    }

    public Drawable getIcon() {
        return this.icon;
    }
    /**
     * Returns the broken drawable for an unparsable archive, the archive's declared icon, or the
     * system default icon when none is declared; any exception during the reflective parse yields
     * null.
     */
    public Drawable loadIcon(String apkfile, Context context){
        Drawable icon = null;
        Object pkgParserPkg=null;
        try{
            if(packageInfo==null )
            icon = context.getResources().getDrawable(ResUtil.getResourceId(context, "drawable", "ic_broken"));
            else
            {
                Object[] params = {apkfile};
                Class[] types = {String.class};
                Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
                Constructor pkgParserCt = pkgParserCls.getConstructor(types);
                Object pkgParser = pkgParserCt.newInstance(params);

                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();


                File sourceFile = new File(apkfile);
                Object[] typeArgs = new Object[4];
                typeArgs[0] = sourceFile;
                typeArgs[1] = apkfile;
                typeArgs[2] = metrics;
                // Flags 0, boxed to match the int parameter of parsePackage.
                typeArgs[3] = 0;

                Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage",
                File.class,String.class,DisplayMetrics.class,int.class);
                pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,typeArgs);

                // The parsed package's applicationInfo field supplies the icon resource id inside
                // the archive.
                ApplicationInfo appInfo = (ApplicationInfo) pkgParserPkg.getClass().getDeclaredField("applicationInfo").get(pkgParserPkg);
            
                Resources res =loadResources(apkfile,context);
                if (appInfo.icon != 0) {
                    icon = res.getDrawable(appInfo.icon);
                }else{
                    icon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
                }

            }
        }catch (Exception e) {

        }
        return icon;
    }

    public void setPosition(int position){
        this.position=position;
    }

    /**
     * A package counts as installed when the package manager can load its resources, and
     * NameNotFoundException means it is not installed.
     */
    public  boolean isInstalled(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            pm.getResourcesForApplication(getPackageName());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public CharSequence getLabel(Context context){
        CharSequence label=null;
        // Installed packages use the shared cache keyed by package name rather than parsing the
        // archive again.
        if(isInstalled(context)){
            label=IconAndLableCache.getIconCacheInstance(context).getLable (getPackageName());
        }else{
            if(packageInfo==null){
                if(filePath==null) return filePath;
                // For an unparsable file, /sdcard/foo.apk gives foo; a name that is just .apk or
                // has another extension falls through to loadLabel.
                String[] paths=filePath.split("\\/");
                if(paths.length>=1){
                    String name=paths[paths.length-1];
                    // an unparsable archive is labelled by its file name without the extension
                    if(name.length()>4&&(name.endsWith(".apk")||name.endsWith(".APK")))
                        return name.subSequence(0,name.length()-4);
                }
            }
            // When reached with packageInfo null this yields null, since there is neither a label
            // resource nor an ApplicationInfo.
            label=loadLabel(filePath,context);
        }
        return label;
    }

    public String getVersionName()
    {
        return packageInfo==null?null:packageInfo.versionName;
    }
    public int getVersionCode()
    {
        return packageInfo==null?0:packageInfo.versionCode;
    }

    public String getFormattedSize(Context context) {
        // Formats the byte count into a readable string with units for the context's locale.
        return Formatter.formatFileSize(context, getFileLength());
    }
    
    public ApplicationInfo getApplicationInfo(){
        return packageInfo==null?null:packageInfo.applicationInfo;
    }
    /**
     * A result of 0 means no label resource, which loadLabel treats as the cue to ask the package
     * manager.
     */
    public int getLabelRes(){
        return packageInfo==null?0:packageInfo.applicationInfo.labelRes;
    }
    public String getPackageName(){
        return packageInfo==null?null:packageInfo.packageName;
    }
    public String getFilePath(){
        return filePath;
    }

    /**
     * Returns the size of the data, in bytes.
     */
    @Override
    public long getSize() {
        return getFileLength();
    }

    /**
     * Read from the file on every call; File.length returns 0 for a missing file.
     */
    public long getFileLength(){
        return new File(filePath).length();
    }

    public int getPosition(){
        return this.position;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
         this.checked=checked;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }
}

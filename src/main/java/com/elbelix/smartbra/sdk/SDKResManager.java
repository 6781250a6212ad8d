/*
 * Supplies Resources, Theme and AssetManager objects: the public getters return the given
 * Context's own, while the private make methods build a separate set over the archive at
 * mSDKResPath. makeResourcesTheme calls makeResources, which calls makeAssetmanager, and each
 * caches its result in a field so later calls reuse it.
 */
package com.elbelix.smartbra.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SDK资源管理
 */
public class SDKResManager {

  private String mSDKResPath;

  /**
   * Built once from customRes and seeded with the attributes of the context's theme.
   */
  private Resources.Theme customTheme;
  private Resources customRes;
  private AssetManager assets;

  public SDKResManager(Context context) {
  }

  public String getSDKResPath() {
    return mSDKResPath;
  }

  public Resources getResources(Context context) {
    return context.getResources();
  }

  public Resources.Theme getTheme(Context context) {
    return context.getTheme();
  }

  public AssetManager getAssets(Context context) {
    return context.getAssets();
  }

  private Resources.Theme makeResourcesTheme(Context context) {
    if (customTheme == null) {
      customTheme = makeResources(context).newTheme();
      customTheme.setTo(context.getTheme());
    }
    return customTheme;
  }

  private Resources makeResources(Context context) {
    if (customRes == null) {
      customRes = new Resources(makeAssetmanager(), context.getResources().getDisplayMetrics(), context.getResources()
          .getConfiguration());
    }
    return customRes;
  }

  /**
   * addAssetPath is called by reflection and errors are only printed. If instantiation succeeded
   * but the call failed, the AssetManager stays cached without the path; if instantiation failed,
   * null is returned and the next call tries again.
   */
  private AssetManager makeAssetmanager() {
    if (assets == null) {
      try {
        assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        addAssetPath.invoke(assets, mSDKResPath);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    return assets;
  }
}

/*
 * Lets the application switch its Resources, Theme and AssetManager between the platform defaults
 * and a set built from an extra asset path supplied by SmartBraApp's SDKResManager. One flag picks
 * the source on every call. The custom objects are created lazily in a chain: the theme needs
 * resources, and resources need the asset manager. They are then cached, so disabling and
 * re-enabling reuses the same instances.
 */
package com.elbelix.smartbra;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * 自定义Application基类
 *
 */
public class BaseSDKApp extends Application {

    /**
     * Defaults to false, so the platform objects are served until enableSDKRes is called.
     */
    private boolean isEnableSDKRes;
    private Resources customRes;
    private Resources.Theme customTheme;
    private AssetManager assets;

    /**
     *  启用SDK资源，以后的Resources，Theme，AssetManager均会走这里定制的通道
     */
    public void enableSDKRes() {
        isEnableSDKRes = true;
    }

    /**
     *  禁用SDK资源
     */
    public void disableSDKRes() {
        isEnableSDKRes = false;
    }

    /**
     *  获取Resources，子类不需要重复写此同名方法！！！
     * @return Resources
     */
    @Override
    public Resources getResources() {
        if (isEnableSDKRes) {
            return makeResources();
        }
        return super.getResources();
    }

    /**
     *  获取Theme，子类不需要重复写此同名方法！！！
     * @return Theme
     */
    @Override
    public Resources.Theme getTheme() {
        if (isEnableSDKRes) {
            return makeResourcesTheme();
        }
        return super.getTheme();
    }

    /**
     *  获取AssetManager，子类不需要重复写此同名方法！！！
     * @return AssetManager
     */
    @Override
    public AssetManager getAssets() {
        if (isEnableSDKRes) {
            return makeAssetmanager();
        }
        return super.getAssets();
    }

    private Resources.Theme makeResourcesTheme() {
        if (customTheme == null) {
            // The new theme starts empty; setTo copies the default theme's attributes onto it.
            customTheme = makeResources().newTheme();
            customTheme.setTo(super.getTheme());
        }
        return customTheme;
    }

    private Resources makeResources() {
        if (customRes == null) {
            // Display metrics and configuration are read from the default resources once, at first
            // creation, and the cached object is returned after that.
            customRes = new Resources(makeAssetmanager(), super.getResources().getDisplayMetrics(), super.getResources()
                    .getConfiguration());
        }
        return customRes;
    }

    private AssetManager makeAssetmanager() {
        if (assets == null) {
            try {
                // The AssetManager constructor and addAssetPath are reached by reflection.
                // SmartBraApp.getApp() and its resource manager must already be set, which holds
                // only after SmartBraApp.onCreate assigns them. Failures are only printed; if
                // instantiation fails, assets stays null and a later call tries again.
                assets = AssetManager.class.newInstance();
                Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addAssetPath.setAccessible(true);
                addAssetPath.invoke(assets, SmartBraApp.getApp().getBraResManager().getSDKResPath());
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

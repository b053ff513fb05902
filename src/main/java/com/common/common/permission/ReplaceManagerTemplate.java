/*
 * Resolves a singleton subclass by reflection, preferring ReplaceManager, falling back to
 * ReplaceManagerTest, and calling the chosen class's static getInstance. If either lookup fails,
 * it lazily creates a base instance whose getPermissions returns an empty set.
 */
package com.common.common.permission;

import androidx.annotation.Keep;

import com.common.common.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

@Keep
public class ReplaceManagerTemplate {
    public static final String TAG = "ReplaceManagerTemplate";
    public static final String ReplaceManager = "com.common.common.permission.ReplaceManager";
    public static final String ReplaceManagerTest = "com.common.common.permission.ReplaceManagerTest";
    //通过修改该字段的值，控制加载哪个实现类
    public static String ReplaceClassName = ReplaceManager;

    public static volatile ReplaceManagerTemplate instance = null;

    /**
     * 通过反射加载实现类的单例，加载失败时返回默认实现
     *
     * @return 实例
     */
    public static ReplaceManagerTemplate getInstance() {
        try {
            // Throws when the release class is absent, so the catch below falls back to ReplaceManagerTest.
            Class.forName(ReplaceManager);
            ReplaceClassName = ReplaceManager;
            LogUtil.d(TAG, "ReplaceManager加载成功");
        } catch (Exception e) {
            // ReplaceClassName is overwritten on every getInstance call, so assigning it
            // beforehand has no lasting effect.
            ReplaceClassName = ReplaceManagerTest;
        }
        try {
            // The class needs a public static no-argument getInstance returning a
            // ReplaceManagerTemplate; otherwise the lookup or cast throws and the default instance
            // is used.
            Class class1 = Class.forName(ReplaceClassName);
            Method method = class1.getMethod("getInstance");
            ReplaceManagerTemplate instance = (ReplaceManagerTemplate) method.invoke(null);//null 静态方法调用，只需要传null
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            //加载失败时使用默认实现
            if (instance == null) {
                synchronized (ReplaceManagerTemplate.class) {
                    if (instance == null) {
                        instance = new ReplaceManagerTemplate();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * 获取所有的权限数据列表，由子类实现
     *
     * @return 权限集合
     */
    public Set<String> getPermissions() {

        // A new empty set on each call.
        return new HashSet<>();
    }

}

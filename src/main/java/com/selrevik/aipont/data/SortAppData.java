package com.selrevik.aipont.data;

import java.io.Serializable;

/**
 * One place in the saved order of the home screen, stored serialized by SharedUtil.
 */
public class SortAppData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private String className;

    public SortAppData(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}

// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.Permission (not served by any registry): one permission's name and Android's answer.
package com.tbruyelle.rxpermissions2;

/**
 * Lacks RxPermissions' shouldShowRequestPermissionRationale field.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}

/*
 * The connectivity kinds that NetworkManager reports and that @Network handlers select by.
 */
package com.dravotor.fire.Network;

public enum NetType {
    WIFI,
    MOBILE,
    AUTO,
    NONE
}

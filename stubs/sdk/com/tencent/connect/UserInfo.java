/*
 * Plain stand-in for the QQ open SDK's user-info class; the app only declares a field of this type.
 */
package com.tencent.connect;

public class UserInfo {
}

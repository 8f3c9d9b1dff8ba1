/*
 * Plain stand-in of the JPush SDK's TagAliasCallback for this project (the real SDK can't be had).
 * Nothing is pushed and nothing leaves the machine.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}

/*
 * A callback that SkinManager.notifySkinChanged invokes on each registered listener with the new
 * skin flag.
 */
package com.priratia.svwentrynaviapp.skin;

public interface SkinListener {

    void skinChange(boolean isSk);
}

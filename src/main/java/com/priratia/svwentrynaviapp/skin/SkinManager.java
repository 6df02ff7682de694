/*
 * A lazily created singleton that holds the skin listeners in a list without duplicates.
 * notifySkinChanged calls them in the order they registered. The activities add themselves on
 * creation and remove themselves on destruction.
 */
package com.priratia.svwentrynaviapp.skin;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    private static SkinManager instance;

    private List<SkinListener> listeners = new ArrayList<SkinListener>();

    private SkinManager(){
    }

    public static SkinManager getInstance(){
        if(instance == null){
            instance = new SkinManager();
        }
        return instance;
    }


    public void addListener(SkinListener listener){
        if(listeners == null){
            listeners = new ArrayList<SkinListener>();
        }
        // Duplicates are ignored, so registering the same object again still produces one callback
        // per change.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(SkinListener listener){
        if(listeners != null){
            if(listeners.contains(listener)){
                listeners.remove(listener);
            }
        }
    }

    public void notifySkinChanged(boolean isSk){
        // Listeners are called in registration order, and the size is read again on each pass.
        for(int i=0;i<listeners.size();i++){
            listeners.get(i).skinChange(isSk);
        }
    }
}

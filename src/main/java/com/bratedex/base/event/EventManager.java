/*
 * In-process event bus on LocalBroadcastManager. Receivers listen on an action key but are filed
 * under an event name, so unregisterEvent drops every receiver filed under that name at once.
 * dispatchEvent sends its name as the action, reaching receivers whose key equals that name. Event
 * data travels as a BaseData parcelable inside a nested bundle. Every call reaches the broadcast
 * manager through Manager's current activity, so one must exist.
 */
package com.bratedex.base.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.manager.Manager;

import java.util.ArrayList;
import java.util.HashMap;

public class EventManager {
    private static EventManager instance;

    protected HashMap<String, ArrayList<BroadcastReceiver>> Events = new HashMap<String, ArrayList<BroadcastReceiver>>();

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }
    private EventManager() {
    }

    /**
     * Registering the same receiver twice files it twice, and unregistering then calls
     * unregisterReceiver once per copy.
     */
    public void registerEvent(String nameEvent, String key, BroadcastReceiver broadcastReceiver) {
        registerEvent(key, broadcastReceiver);
        addEvent(nameEvent, broadcastReceiver);
    }

    protected void registerEvent(String key, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter(key);
        LocalBroadcastManager.getInstance(Manager.getInstance().getCurrentActivity()).registerReceiver(broadcastReceiver,
                intentFilter);
    }

    protected void addEvent(String key, BroadcastReceiver broadcastReceiver) {
        ArrayList<BroadcastReceiver> list;
        if (Events.containsKey(key)) {
            list = Events.get(key);
        } else {
            list = new ArrayList<>();
        }
        list.add(broadcastReceiver);
        Events.put(key, list);
    }

    public void unregisterEvent(String nameEvent) {
        if (Events.containsKey(nameEvent)) {
            ArrayList<BroadcastReceiver> list = Events.get(nameEvent);
            @SuppressLint("RestrictedApi") Activity activity = Manager.getInstance().getCurrentActivity();
            for (BroadcastReceiver receiver : list) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
            Events.remove(nameEvent);
        }

    }

    /**
     * Receivers read the map through getBundleExtra("data") and then getParcelable("event_data");
     * sendBroadcastSync runs the matching receivers on this thread before it returns.
     */
    public void dispatchEvent(String nameEvent, HashMap<String, Object> data) {
        Intent intent = new Intent(nameEvent);
        BaseData baseData = new BaseData(data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("event_data", baseData);
        intent.putExtra("data", bundle);
        LocalBroadcastManager.getInstance(Manager.getInstance().getCurrentActivity()).sendBroadcastSync(intent);
    }
}

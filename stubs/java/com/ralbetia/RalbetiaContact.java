// Stand-in for the Ralbetia SDK's RalbetiaContact: records the calls the app makes.
package com.ralbetia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class RalbetiaContact {

    public static Context registeredContext;
    public static String clientSecurityKey;
    public static String eventTag;
    public static String userId;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void registerApp(Context context, String securityKey, String tag) {
        registeredContext = context;
        clientSecurityKey = securityKey;
        eventTag = tag;
    }

    public static void registerEvent(String eventId) {
        events.add(eventId);
    }

    public static void setUserId(String id) {
        userId = id;
    }
}

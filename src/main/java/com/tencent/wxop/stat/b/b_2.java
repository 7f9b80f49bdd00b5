/*
 * Serializes a custom event to JSON under short keys. The event ID goes under "ei" and a positive
 * duration under "du". After that comes either a.b under "ar", or key-value data under "kv" that
 * h() has merged with the Properties stored for the event ID.
 */
package com.tencent.wxop.stat.b;

import android.content.Context;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 extends e {
    protected c_2 a;
    private long m;

    public b_2(Context ctx, int id, String eventID, com.tencent.wxop.stat.g cfg) {
        super(ctx, id, cfg);
        this.a = new c_2();
        this.m = -1;
        this.a.a = eventID;
    }

    public c_2 a() {
        return this.a;
    }

    @Override
    public boolean a(JSONObject json) throws JSONException {
        json.put("ei", this.a.a);
        if (this.m > 0) {
            json.put("du", this.m);
        }

        // A non-null a.b wins: h() is skipped and no "kv" is written. If a.c is still null after
        // h(), org.json's put with a null value removes "kv" instead of adding it.
        if (this.a.b == null) {
            this.h();
            json.put("kv", this.a.c);
        } else {
            json.put("ar", this.a.b);
        }

        return true;
    }

    @Override
    public a_2 b() {
        return a_2.CUSTOM;
    }

    // Merges the properties stored for the event id into the key-value JSON.
    private void h() {
        if (this.a.a != null) {
            Properties arr_property = com.tencent.wxop.stat.f.b(this.a.a);
            if (arr_property != null && arr_property.size() > 0) {
                // A null or empty a.c is replaced outright, so Properties {k=v} gives {"k":"v"}.
                // Otherwise each property overwrites a same-named key, so {"k":"old","x":1} plus
                // {k=new} becomes {"k":"new","x":1}.
                if (this.a.c == null || this.a.c.length() == 0) {
                    this.a.c = new JSONObject(arr_property);
                    return;
                }

                for (Object p : arr_property.entrySet()) {
                    try {
                        this.a.c.put(((Map.Entry) p).getKey().toString(), ((Map.Entry) p).getValue());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        }
    }
}

// Stand-in for the HiSilicon HiLink provisioning sender (its obfuscated class com.hisilicon.a.a): a() starts sending the network info given to HisiLibApi, b() stops; natives supplied by the host side.
package com.hisilicon.a;

import android.content.Context;

public class a {
    public a(Context context) {
    }

    public native void a();

    public native void b();
}

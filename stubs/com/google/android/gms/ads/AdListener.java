// Stand-in for Google's ad service listener: the stand-in AdView loads no ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

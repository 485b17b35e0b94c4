// Stand-in for the Qiniu upload SDK's FixedZone (com.qiniu.android.common): the named regions, accepted as
// given; uploads go to the cloud stand-in (stubs/server) whatever the zone.
package com.qiniu.android.common;

public final class FixedZone extends Zone {

    public static final FixedZone zone0 = new FixedZone("z0");
    public static final FixedZone zone1 = new FixedZone("z1");
    public static final FixedZone zone2 = new FixedZone("z2");
    public static final FixedZone zoneNa0 = new FixedZone("na0");

    private final String mName;

    private FixedZone(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}

// Stand-in for the Qiniu upload SDK's Zone (com.qiniu.android.common): an upload region, accepted as given.
package com.qiniu.android.common;

public abstract class Zone {
}

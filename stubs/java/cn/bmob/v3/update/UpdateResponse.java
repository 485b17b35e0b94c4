// Stand-in for the Bmob SDK's UpdateResponse (cn.bmob.v3.update): the newest row of the AppVersion table.
package cn.bmob.v3.update;

public class UpdateResponse {

    public String version;
    public int version_i;
    public String updateLog;
    /** where the new package can be had */
    public String path;
    public long target_size;
}

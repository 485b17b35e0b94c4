// Stand-in for the Bmob SDK's BmobUpdateAgent (cn.bmob.v3.update): reads the newest row (highest
// version_i) of the AppVersion table on the cloud stand-in (stubs/server), compares it with the app's
// versionCode, reports the status to the listener on the main thread (0 yes, 1 no, 2 empty field,
// -1 time out) and, for a newer version, shows its own plain update dialog.
package cn.bmob.v3.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.bmob.v3.BmobTransport;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {

    public static final String TABLE = "AppVersion";

    private static BmobUpdateListener sListener;

    public static void setUpdateListener(BmobUpdateListener listener) {
        sListener = listener;
    }

    public static void update(final Context context) {
        final int current = versionCode(context);
        final JSONObject body = new JSONObject();
        body.put("order", "-version_i");
        body.put("limit", 1);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONArray rows = (JSONArray) BmobTransport.call("POST", "/1/query/" + TABLE, body);
                    if (rows.isEmpty()) {
                        status = 1;
                    } else {
                        JSONObject row = rows.getJSONObject(0);
                        response = toResponse(row);
                        if (row.getInteger("version_i") == null) {
                            status = 2;
                        } else {
                            status = response.version_i > current ? 0 : 1;
                        }
                    }
                } catch (BmobException e) {
                    status = -1;
                }
                final int s = status;
                final UpdateResponse r = response;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        if (sListener != null) {
                            sListener.onUpdateReturned(s, r);
                        }
                        if (s == 0) {
                            showDialog(context, r);
                        }
                    }
                });
            }
        });
    }

    private static UpdateResponse toResponse(JSONObject row) {
        UpdateResponse r = new UpdateResponse();
        r.version = row.getString("version");
        r.version_i = row.getIntValue("version_i");
        r.updateLog = row.getString("update_log");
        r.target_size = row.getLongValue("target_size");
        JSONObject file = row.getJSONObject("path");
        r.path = file != null ? file.getString("url") : row.getString("android_url");
        return r;
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void showDialog(final Context context, final UpdateResponse r) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (r.version == null ? "" : r.version))
                .setMessage(r.updateLog == null ? "" : r.updateLog)
                .setNegativeButton("以后再说", null);
        if (r.path != null) {
            // The button only opens the package URL in whatever app views it, unlike Bmob's update
            // agent, which downloads and installs the APK itself.
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BmobTransport.resolve(r.path)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        builder.show();
    }
}

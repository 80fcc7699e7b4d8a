// Stand-in for Branch's deep-link SDK (its link service can't be had): a session reads the opening link's query
// parameters, and links are made from the link properties and content metadata.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getAutoInstance(Context context, boolean isReferrable) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            callback.onInitFinished(params, new BranchError(e.getMessage()));
            return false;
        }
        callback.onInitFinished(params, null);
        return true;
    }
}

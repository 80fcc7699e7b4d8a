// Stand-in for Branch's content object: its short link is the desktop URL carrying the content metadata as query
// parameters, which the stand-in session reads back when the link opens the app.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private String canonicalIdentifier;
    private String title;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        String base = linkProperties.getControlParams().get("$desktop_url");
        if (base == null) {
            callback.onLinkCreate(null, new BranchError("No link address"));
            return;
        }
        Uri.Builder link = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> e : metadata.entrySet()) link.appendQueryParameter(e.getKey(), e.getValue());
        callback.onLinkCreate(link.build().toString(), null);
    }
}

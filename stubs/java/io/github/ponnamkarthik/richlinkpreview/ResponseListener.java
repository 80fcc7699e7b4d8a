// Stand-in for the RichLinkPreview library's ResponseListener: told of a page's MetaData, or of the failure.
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}

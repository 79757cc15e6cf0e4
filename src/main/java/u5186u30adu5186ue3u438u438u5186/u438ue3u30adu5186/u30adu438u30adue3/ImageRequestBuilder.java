/*
 * Subclasses Glide's RequestBuilder without adding behaviour. The package-private constructor
 * hands every argument straight to the parent, so only code in this package can create one.
 */
package u5186u30adu5186ue3u438u438u5186.u438ue3u30adu5186.u30adu438u30adue3;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder that AppRequestManager hands out for every load.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}

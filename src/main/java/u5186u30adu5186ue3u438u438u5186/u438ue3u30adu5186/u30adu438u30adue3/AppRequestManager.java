/*
 * Extends Glide's RequestManager so that chained calls keep returning the app's own types: manager
 * methods return AppRequestManager and builder factories return ImageRequestBuilder. as() is where
 * builders are created. The base class builds the results of asBitmap, asGif, asDrawable,
 * downloadOnly, download, asFile and the load overloads through it, which is why each override can
 * simply cast what super returns. setRequestOptions converts plain RequestOptions into
 * ImageRequestOptions before handing them to the base.
 */
package u5186u30adu5186ue3u438u438u5186.u438ue3u30adu5186.u30adu438u30adue3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
        // The base method returns this manager, so the cast holds. setDefaultRequestOptions
        // replaces the defaults, whereas applyDefaultRequestOptions below merges into the current
        // ones.
        return ((AppRequestManager) super.setDefaultRequestOptions(requestOptions));
    }

    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        return ((AppRequestManager) super.applyDefaultRequestOptions(requestOptions));
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Builders reach callers from this method, which hands each one the inherited glide and
        // context fields and this manager. Returning another builder type here would break the
        // casts in the overrides that rely on super calling as().
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return ((ImageRequestBuilder<Bitmap>) super.asBitmap());
    }

    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return ((ImageRequestBuilder<GifDrawable>) super.asGif());
    }

    @Override
    public ImageRequestBuilder<File> downloadOnly() {
        // downloadOnly and asFile both target File; download(model) is downloadOnly with the model
        // already set.
        return ((ImageRequestBuilder<File>) super.downloadOnly());
    }

    @Override
    public ImageRequestBuilder<File> asFile() {
        return ((ImageRequestBuilder<File>) super.asFile());
    }

    @Override
    public ImageRequestBuilder<File> download(
            Object model) {
        return ((ImageRequestBuilder<File>) super.download(model));
    }

    @Override
    public AppRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        return ((AppRequestManager) super.addDefaultRequestListener(requestListener));
    }

    /**
     * Each load overload starts from asDrawable in the base class, so the result is an
     * ImageRequestBuilder<Drawable> with the model applied.
     */
    @Override
    @Deprecated
    public ImageRequestBuilder<Drawable> load(
            URL url) {
        return ((ImageRequestBuilder<Drawable>) super.load(url));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Bitmap bitmap) {
        return ((ImageRequestBuilder<Drawable>) super.load(bitmap));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Drawable drawable) {
        return ((ImageRequestBuilder<Drawable>) super.load(drawable));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String string) {
        return ((ImageRequestBuilder<Drawable>) super.load(string));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Uri uri) {
        return ((ImageRequestBuilder<Drawable>) super.load(uri));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            File file) {
        return ((ImageRequestBuilder<Drawable>) super.load(file));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Integer resourceId) {
        return ((ImageRequestBuilder<Drawable>) super.load(resourceId));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            byte[] model) {
        return ((ImageRequestBuilder<Drawable>) super.load(model));
    }

    @Override
    public ImageRequestBuilder<Drawable> load(
            Object model) {
        return ((ImageRequestBuilder<Drawable>) super.load(model));
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return ((ImageRequestBuilder<Drawable>) super.asDrawable());
    }

    // Ensures the stored options are always an ImageRequestOptions instance.
    @Override
    public void setRequestOptions(RequestOptions toSet) {
        // toSet itself is kept only when it is already the subclass. Otherwise a new
        // ImageRequestOptions takes toSet's settings through apply, and that new object, not
        // toSet, is stored.
        if (toSet instanceof ImageRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(toSet));
        }
    }
}

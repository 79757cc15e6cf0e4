/*
 * Narrows Glide's RequestOptions so that each chainable setter returns ImageRequestOptions,
 * letting calls chain without losing the subclass type. Each override calls the base method and
 * casts its result. The cast holds because the base returns either this instance or, once
 * autoClone is on, a clone, and cloning keeps the runtime class. No state is added here, so
 * behaviour such as locking and merging through apply is that of the base class.
 */
package u5186u30adu5186ue3u438u438u5186.u438ue3u30adu5186.u30adu438u30adue3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public ImageRequestOptions skipMemoryCache(boolean skip) {
        return ((ImageRequestOptions) super.skipMemoryCache(skip));
    }

    @Override
    public ImageRequestOptions encodeQuality(int quality) {
        return ((ImageRequestOptions) super.encodeQuality(quality));
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final ImageRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return ((ImageRequestOptions) super.transforms(transformations));
    }

    @Override
    public ImageRequestOptions optionalTransform(
            Transformation<Bitmap> transformation) {
        return ((ImageRequestOptions) super.optionalTransform(transformation));
    }

    @Override
    public <Y> ImageRequestOptions optionalTransform(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return ((ImageRequestOptions) super.optionalTransform(resourceClass, transformation));
    }

    @Override
    public ImageRequestOptions fallback(Drawable drawable) {
        return ((ImageRequestOptions) super.fallback(drawable));
    }

    /**
     * When true, a load with no cached copy fails instead of fetching from the source.
     */
    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return ((ImageRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache));
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy strategy) {
        return ((ImageRequestOptions) super.downsample(strategy));
    }

    @Override
    public ImageRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return ((ImageRequestOptions) super.encodeFormat(format));
    }

    /**
     * The fallback applies when the model is null, while error applies when loading fails.
     */
    @Override
    public ImageRequestOptions fallback(int resourceId) {
        return ((ImageRequestOptions) super.fallback(resourceId));
    }

    @Override
    public ImageRequestOptions theme(Resources.Theme theme) {
        return ((ImageRequestOptions) super.theme(theme));
    }

    @Override
    public ImageRequestOptions frame(long frameTimeMicros) {
        return ((ImageRequestOptions) super.frame(frameTimeMicros));
    }

    /**
     * Fixes the target size instead of measuring the view; override(size) further down passes the
     * same value as both width and height.
     */
    @Override
    public ImageRequestOptions override(int width, int height) {
        return ((ImageRequestOptions) super.override(width, height));
    }

    @Override
    public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return ((ImageRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag));
    }

    /**
     * The copy is unlocked and has autoClone off, so it can be changed even when this instance is
     * locked.
     */
    @Override
    public ImageRequestOptions clone() {
        return ((ImageRequestOptions) super.clone());
    }

    /**
     * After lock, setters on this instance throw unless autoClone is enabled; clone first to
     * change locked options.
     */
    @Override
    public ImageRequestOptions lock() {
        return ((ImageRequestOptions) super.lock());
    }

    @Override
    public ImageRequestOptions error(int resourceId) {
        return ((ImageRequestOptions) super.error(resourceId));
    }

    /**
     * Sets the HTTP fetch timeout, in milliseconds.
     */
    @Override
    public ImageRequestOptions timeout(int timeout) {
        return ((ImageRequestOptions) super.timeout(timeout));
    }

    @Override
    public <Y> ImageRequestOptions transform(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return ((ImageRequestOptions) super.transform(resourceClass, transformation));
    }

    @Override
    public ImageRequestOptions format(DecodeFormat format) {
        return ((ImageRequestOptions) super.format(format));
    }

    @Override
    public ImageRequestOptions signature(Key signature) {
        return ((ImageRequestOptions) super.signature(signature));
    }

    @Override
    public ImageRequestOptions decode(Class<?> resourceClass) {
        return ((ImageRequestOptions) super.decode(resourceClass));
    }

    @Override
    public ImageRequestOptions placeholder(int resourceId) {
        return ((ImageRequestOptions) super.placeholder(resourceId));
    }

    /**
     * The base rejects values outside 0 to 1 with IllegalArgumentException; 0.5 loads at half the
     * target size.
     */
    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return ((ImageRequestOptions) super.sizeMultiplier(sizeMultiplier));
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(
            DiskCacheStrategy diskCacheStrategy) {
        return ((ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy));
    }

    @Override
    public ImageRequestOptions useAnimationPool(boolean flag) {
        return ((ImageRequestOptions) super.useAnimationPool(flag));
    }

    /**
     * Once enabled, later setters change and return a clone instead of this object, so callers
     * must keep the returned value rather than the original reference.
     */
    @Override
    public ImageRequestOptions autoClone() {
        return ((ImageRequestOptions) super.autoClone());
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return ((ImageRequestOptions) super.error(drawable));
    }

    @Override
    public <Y> ImageRequestOptions set(
            Option<Y> option, Y value) {
        return ((ImageRequestOptions) super.set(option, value));
    }

    @Override
    public ImageRequestOptions dontTransform() {
        return ((ImageRequestOptions) super.dontTransform());
    }

    /**
     * Non-optional transforms make the load fail for resource types they cannot transform, while
     * the optional variants skip such types.
     */
    @Override
    public ImageRequestOptions centerCrop() {
        return ((ImageRequestOptions) super.centerCrop());
    }

    /**
     * Copies the settings that were explicitly set on o into this object and leaves the others
     * unchanged. AppRequestManager.setRequestOptions relies on this to convert plain options.
     */
    @Override
    public ImageRequestOptions apply(BaseRequestOptions<?> o) {
        return ((ImageRequestOptions) super.apply(o));
    }

    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return ((ImageRequestOptions) super.optionalCenterCrop());
    }

    @Override
    public ImageRequestOptions dontAnimate() {
        return ((ImageRequestOptions) super.dontAnimate());
    }

    @Override
    public ImageRequestOptions optionalFitCenter() {
        return ((ImageRequestOptions) super.optionalFitCenter());
    }

    @Override
    public ImageRequestOptions centerInside() {
        return ((ImageRequestOptions) super.centerInside());
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return ((ImageRequestOptions) super.optionalCenterInside());
    }

    @Override
    public ImageRequestOptions optionalCircleCrop() {
        return ((ImageRequestOptions) super.optionalCircleCrop());
    }

    @Override
    public ImageRequestOptions transform(
            Transformation<Bitmap> transformation) {
        return ((ImageRequestOptions) super.transform(transformation));
    }

    @Override
    @SafeVarargs
    public final ImageRequestOptions transform(Transformation<Bitmap>... transformations) {
        return ((ImageRequestOptions) super.transform(transformations));
    }

    @Override
    public ImageRequestOptions fitCenter() {
        return ((ImageRequestOptions) super.fitCenter());
    }

    @Override
    public ImageRequestOptions circleCrop() {
        return ((ImageRequestOptions) super.circleCrop());
    }

    /**
     * Keeps decoded bitmaps out of hardware memory, which is needed when their pixels are read or
     * drawn in software.
     */
    @Override
    public ImageRequestOptions disallowHardwareConfig() {
        return ((ImageRequestOptions) super.disallowHardwareConfig());
    }

    @Override
    public ImageRequestOptions override(int size) {
        return ((ImageRequestOptions) super.override(size));
    }

    /**
     * A drawable placeholder and a resource-id placeholder replace each other, so only the one set
     * last applies.
     */
    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return ((ImageRequestOptions) super.placeholder(drawable));
    }

    @Override
    public ImageRequestOptions priority(Priority priority) {
        return ((ImageRequestOptions) super.priority(priority));
    }

}

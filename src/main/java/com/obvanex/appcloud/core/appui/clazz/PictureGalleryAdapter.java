/*
 * Supplies pages for a PictureGallery from a JSON array of photo entries, each read for its "url"
 * and "small_photo" fields. getView maps any position onto the array by modulo and shows the full
 * bitmap from BitmapCacheManager if present, else the cached thumbnail, else a placeholder. In the
 * placeholder case it also arms a five-second timeout message for that position. It then starts an
 * ImageLoadTask for the full image and prefetches the neighbouring entries. The load callback
 * finds the page by its JSONObject tag and swaps the bitmap in only when that page is the selected
 * one; the loaded flag records whether the selected page shows its full image.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.loader.LoadTask.ImageLoadCallback;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

/**
 * 应用壳图片局项目适配器
 */
public final class PictureGalleryAdapter extends BaseImageAdapter
{
    /**
     * Taken from the parent on the first getView call. refreshSelected and the load callbacks
     * dereference it, so they rely on getView having run at least once.
     */
    private PictureGallery gallery;
    /**
     * Applied to full images and thumbnails; placeholders switch to FIT_XY instead.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    private ImageLoadHandler loadHandler;

    private LayoutInflater inflater;

    /**
     * Written from getView and from load callbacks, and read and written only through the
     * synchronized setter and getter.
     */
    private volatile boolean loaded;

    public PictureGalleryAdapter(final AppcloudActivity context)
    {
        super(context);
        inflater = (LayoutInflater) (context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // In single-picture mode the handler gets no position callback, so timeouts show nothing;
        // otherwise a timeout may show the gallery's network error.
        if (context.uiController.photoView.isViewSinglePicFlag())
            loadHandler = new ImageLoadHandler();
        else
            loadHandler = new ImageLoadHandler(new ImageLoadHandler.PositionCallback()
            {

                @Override
                public void onTimeout(int position)
                {
                    // 网络超时，检查当前位置
                    if (
                        gallery.getSelectedItemPosition() == position
                            &&
                            gallery.getParent() != null
                            && !gallery.isNetErrorShowing()
                    )
                    {
                        gallery.showNetError();
                    }

                }
            });
    }

    public final void setScaleType(final ImageView.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    @Override
    public final int getCount()
    {
        // Equivalent to returning 0 for null data and the array length otherwise.
        return data == null || data.length() == 0 ? 0 : data.length();
    }

    private int wrapPosition(final int position)
    {
        // Maps a gallery position onto the data array; e.g. with 5 entries, position 7 gives 2 and
        // position 5 gives 0. With no entries it returns 0 rather than dividing by zero.
        int count = getCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    public final Object getItem(final int position)
    {
        int count = getCount();
        // Returns the wrapped index as a boxed Integer, not the JSON entry itself.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        RelativeLayout view;
        if (gallery == null)
        {
            // The parent is cast to PictureGallery, so the cast throws for any other parent.
            gallery = (PictureGallery) parent;
        }
        // Each bind starts as unloaded. Only the cached-full-image branch or a later load callback
        // sets the flag back to true.
        setLoaded(false);
        if (convertView == null)
        {
            view = (RelativeLayout) inflater.inflate(R.layout.picture_gallery_item, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            // The item size comes from the base adapter's itemWidth and itemHeight and is set only
            // on freshly inflated views; recycled views keep the size they already have.
            view.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        }
        else
        {
            view = (RelativeLayout) convertView;
        }
        final ZoomImageView iv = (ZoomImageView) view.findViewById(R.id.imageview);
        iv.setScaleType(scaleType);
        final TextView textPercent = (TextView) view.findViewById(R.id.textview_percent);
        textPercent.setVisibility(View.GONE);
        final JSONObject jo = JsonUtil.getObject(data, wrapPosition(position));
        // The JSONObject instance becomes the view's tag. Load callbacks find this page with
        // findViewWithTag on that same instance, and the percent map is keyed by it too.
        view.setTag(jo);

        final String url = JsonUtil.getString(jo, "url", null);

        final String smallPhotoUrl = JsonUtil.getString(jo, "small_photo", null);
        Bitmap bitmap = BitmapCacheManager.getInstance(context).get(url);
        // 判断，有原图显示原图，没有原图显示缩略图
        if (bitmap != null)
        {
            iv.setImageBitmap(bitmap);
            setLoaded(true);
        }
        else
        {
            final Bitmap smallPhoto = BitmapCacheManager.getInstance(context).get(smallPhotoUrl);
            if (smallPhoto != null)
            {
                iv.setImageBitmap(smallPhoto);
                iv.setScaleType(scaleType);
            }
            else
            {
                if (context.uiController.photoView.isViewSinglePicFlag())
                {
                    iv.setImageResource(R.drawable.default_load_new);
                }
                else
                {
                    iv.setImageResource(R.drawable.img_loading);
                    // Progress is read from the gallery's map keyed by this entry object; a
                    // missing entry is shown as 0%.
                    Integer p = gallery.getMapLoadPercent().get(jo);
                    textPercent.setText(p == null ? "0%" : p.toString() + "%");
                    textPercent.setVisibility(View.VISIBLE);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // 超时后显示网络错误
                Message message = loadHandler.timeoutHandler.obtainMessage(position);
                loadHandler.timeoutHandler.removeMessages(position);
                loadHandler.timeoutHandler.sendMessageDelayed(message, 5000L);
            }

        }
        // A full load is started whenever the full image is not in memory, even when a thumbnail
        // is already shown.
        if (bitmap == null)
        {
            loadImage(jo);
        }

        // 预加载下一张
        if (wrapPosition(position) < data.length() - 1)
        {
            prefetch(JsonUtil.getObject(data, wrapPosition(position) + 1));
        }
        // 预加载上一张
        if (wrapPosition(position) > 0)
        {
            prefetch(JsonUtil.getObject(data, wrapPosition(position) - 1));
        }

        return view;
    }

    private void prefetch(final JSONObject json)
    {
        // Skips entries without a url and those whose url BitmapCacheManager already contains.
        // loadImage then applies its own pending-task check.
        if (json != null)
        {
            final String url = JsonUtil.getString(json, "url", null);
            if (url != null && !BitmapCacheManager.getInstance(context).contains(url))
            {
                loadImage(json);
            }
        }
    }

    private void loadImage(final JSONObject json)
    {
        if (json != null)
        {
            final String url = JsonUtil.getString(json, "url", null);
            // isTaskPending is checked by url, so a rebind or prefetch of an entry whose load is
            // still pending does not start a second task.
            if (url != null && !isTaskPending(url))
            {
                // isPrefetch is true when the file is not cached on disk, according to
                // isFileCached.
                final boolean isPrefetch = !BitmapCacheManager.getInstance(context).isFileCached(url);

                ImageLoadTask task = null;
                // Single-picture mode, or a file already cached on disk, uses the constructor
                // without a handler; otherwise the gallery's Handler is passed to the task as
                // well.
                if (context.uiController.photoView.isViewSinglePicFlag() || !isPrefetch)
                {
                    task = new ImageLoadTask(
                            context,
                            json,
                            isPrefetch,
                            itemWidth,
                            itemHeight,
                            false,
                            new ImageLoadCallback()
                            {
                                @Override
                                public void onLoaded(
                                        final Object object,
                                        final Object source
                                )
                                {
                                    final JSONObject jo = (JSONObject) source;
                                    // The callback looks up both the selected page and the page
                                    // tagged with this entry. When no page carries the tag,
                                    // findViewWithTag returns null and the chained call throws;
                                    // that exception is caught, leaving iv null.
                                    ImageView iv_current = (ImageView) gallery.getSelectedView().findViewById(R.id.imageview);
                                    ImageView iv = null;
                                    try
                                    {
                                        iv = (ImageView) gallery.findViewWithTag(source)
                                                .findViewById(R.id.imageview);
                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    Bitmap bitmap = (Bitmap) object;
                                    // The bitmap replaces the selected page's image only when a
                                    // bitmap arrived and the entry's page is the selected page.
                                    // Before swapping, the pending timeout for the selected
                                    // position is removed and any running loading animation is
                                    // stopped.
                                    if (object != null && iv != null && iv == iv_current)
                                    {
                                        // 移除错误处理任务
                                        final int selected = gallery.getSelectedItemPosition();
                                        loadHandler.timeoutHandler.obtainMessage(selected);
                                        loadHandler.timeoutHandler.removeMessages(selected);
                                        final AnimationDrawable ad;
                                        if (iv_current.getDrawable() instanceof AnimationDrawable)
                                        {
                                            ad = (AnimationDrawable) iv_current
                                                    .getDrawable();
                                            ad.stop();
                                        }
                                        iv_current.setImageBitmap(bitmap);
                                        iv_current.setScaleType(scaleType);
                                    }
                                    // The loaded flag is set whenever the entry's page is the
                                    // selected one, even if the bitmap is null.
                                    if (iv != null && iv == iv_current)
                                    {
                                        setLoaded(true);
                                    }
                                    // The task recorded for this url is released in every case, so
                                    // a later bind can load the url again.
                                    removeTask(JsonUtil.getString(
                                            jo,
                                            "url",
                                            null
                                    ));

                                }
                            }
                    );
                }
                else
                {
                    task = new ImageLoadTask(
                            context,
                            json,
                            gallery.getHandler(),
                            isPrefetch,
                            itemWidth,
                            itemHeight,
                            false,
                            new ImageLoadCallback()
                            {
                                // Same handling as the callback above; the two branches differ
                                // only in the ImageLoadTask constructor used.
                                @Override
                                public void onLoaded(
                                        final Object object,
                                        final Object source
                                )
                                {
                                    final JSONObject jo = (JSONObject) source;
                                    final ImageView iv_current = (ImageView) gallery.getSelectedView()
                                            .findViewById(R.id.imageview);
                                    ImageView iv = null;
                                    try
                                    {
                                        iv = (ImageView) gallery.findViewWithTag(source)
                                                .findViewById(R.id.imageview);
                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    Bitmap bitmap = (Bitmap) object;
                                    if (object != null && iv != null && iv == iv_current)
                                    {
                                        // 移除错误处理任务
                                        final int selected = gallery.getSelectedItemPosition();
                                        loadHandler.timeoutHandler.obtainMessage(selected);
                                        loadHandler.timeoutHandler.removeMessages(selected);
                                        final AnimationDrawable ad;
                                        if (iv_current.getDrawable() instanceof AnimationDrawable)
                                        {
                                            ad = (AnimationDrawable) iv_current
                                                    .getDrawable();
                                            ad.stop();
                                        }
                                        iv_current.setImageBitmap(bitmap);
                                        iv_current.setScaleType(scaleType);
                                    }
                                    if (iv != null && iv == iv_current)
                                    {
                                        setLoaded(true);
                                    }

                                    removeTask(JsonUtil.getString(
                                            jo,
                                            "url",
                                            null
                                    ));

                                }
                            }
                    );
                }
                // Starts the load, then records the task under its url. isTaskPending checks that
                // record, and removeTask in the callbacks releases it.
                task.load(url);
                submitTask(url, task, 3);
            }
        }
    }

    private synchronized void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public final synchronized boolean isLoaded()
    {
        return loaded;
    }

    public final void refreshSelected()
    {
        // The selected child is found by its offset from the first visible position; e.g. selected
        // 7 with first visible 6 gives child 1. When the selected page is off screen, getChildAt
        // returns null and nothing happens. Otherwise getView rebinds the page in place as the
        // convertView, repeating the cache lookup and load.
        View selectedView = gallery.getChildAt(gallery.getSelectedItemPosition() - gallery.getFirstVisiblePosition());
        if (selectedView != null)
            gallery.getAdapter().getView(gallery.getSelectedItemPosition(), selectedView, gallery);
    }

}

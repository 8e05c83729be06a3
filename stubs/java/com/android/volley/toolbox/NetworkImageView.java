// Stand-in for the customised Volley used by the client: an ImageView that shows an image loaded through an ImageLoader.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private boolean netImage;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    /** false: the view shows a local image, so a pending network image is dropped. */
    public void setNetImage(boolean netImage) {
        this.netImage = netImage;
        if (!netImage && mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    public void setmImageContainer(ImageLoader.ImageContainer container) {
        this.mImageContainer = container;
    }

    /** Loads url through the loader and shows it; a request for the url already shown is not repeated. */
    public void setImageUrl(final String url, ImageLoader imageLoader, boolean useCache) {
        mUrl = url;
        if (mImageContainer != null) {
            if (url != null && url.equals(mImageContainer.getRequestUrl())) {
                return;
            }
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            setImageBitmap(null);
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (netImage && url.equals(mUrl) && response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, useCache);
    }
}

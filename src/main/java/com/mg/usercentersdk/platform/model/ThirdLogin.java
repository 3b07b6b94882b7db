package com.mg.usercentersdk.platform.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mg.usercentersdk.library.R;

import java.io.InputStream;
import java.net.URL;

/**
 * A third-party sign-in the app offers. Its id is "Name" or "Name_WxH".
 */
public class ThirdLogin {

    private final String id;
    private final String iconUrl;

    public ThirdLogin(String id, String iconUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public IconLoader getIconLoader() {
        return new IconLoader();
    }

    public class IconLoader {

        /**
         * Shows the placeholder, then fetches the icon off the UI thread and shows it; the
         * placeholder stays when the icon can't be had.
         */
        public void attachBitmapTo(final ImageView imageView) {
            imageView.setImageResource(R.drawable.loginothermethod);
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(iconUrl).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null)
                            return;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // the placeholder stays
                    }
                }
            }).start();
        }
    }
}

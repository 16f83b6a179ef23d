// Stand-in for the Xiaomi MiMo ad SDK (com.miui.zeus.*), which no registry serves: the ad service
// is not rebuilt; workers answer on the main thread with a placeholder ad (the QQ stand-in's
// PlaceholderAd, a solid box with the word "Ad"), or with onAdFailed when the unit id is empty or
// no network is up.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.qq.e.comm.util.PlaceholderAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Unlike the real MiMo SDK, which asks its ad server on every load, this stub makes no request: a
 * load succeeds whenever a network is connected and the unit id is non-empty, so a success here
 * does not prove that a unit id is valid. Each worker keeps its own loaded count, which show and
 * updateAdView read. recycle clears the pending callbacks, the count and any shown view or dialog.
 */
public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) throws Exception {
        return new Worker(context, container, listener, type);
    }

    private static class Worker implements IAdWorker {
        private static final long SPLASH_MILLIS = 3000;
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType type;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int loadedCount;
        private boolean showAfterLoad;
        private View shownView;
        private Dialog dialog;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void load(String unitId) {
            load(unitId, 1);
        }

        @Override
        public void load(final String unitId, final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String error = check(unitId);
                    if (error != null) {
                        listener.onAdFailed(error);
                        return;
                    }
                    loadedCount = count;
                    listener.onAdLoaded(count);
                    if (showAfterLoad) {
                        show();
                    }
                }
            });
        }

        @Override
        public void loadAndShow(String unitId) {
            showAfterLoad = true;
            load(unitId, 1);
        }

        @Override
        public boolean isReady() {
            return loadedCount > 0;
        }

        /**
         * Banners and splashes go into the container, interstitials into a dialog.
         */
        @Override
        public void show() {
            if (!isReady()) {
                return;
            }
            loadedCount--;
            if (type == AdType.AD_INTERSTITIAL) {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                dialog = new Dialog(context);
                dialog.setContentView(placeholder());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onAdDismissed();
                    }
                });
                dialog.show();
            } else if (container != null) {
                removeShown();
                shownView = placeholder();
                container.addView(shownView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        type == AdType.AD_SPLASH ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
                if (type == AdType.AD_SPLASH) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeShown();
                            listener.onAdDismissed();
                        }
                    }, SPLASH_MILLIS);
                }
            }
            listener.onAdPresent();
        }

        /**
         * A feed ad view for the index-th loaded ad, or null past the loaded count.
         */
        @Override
        public View updateAdView(View convertView, int index) {
            if (index >= loadedCount) {
                return null;
            }
            View view = placeholder();
            listener.onAdPresent();
            return view;
        }

        @Override
        public void recycle() {
            handler.removeCallbacksAndMessages(null);
            loadedCount = 0;
            removeShown();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private void removeShown() {
            if (shownView != null && container != null) {
                container.removeView(shownView);
            }
            shownView = null;
        }

        private String check(String unitId) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "network unavailable";
            }
            if (TextUtils.isEmpty(unitId)) {
                return "no ad for this unit";
            }
            return null;
        }

        private View placeholder() {
            return PlaceholderAd.create(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
        }
    }
}

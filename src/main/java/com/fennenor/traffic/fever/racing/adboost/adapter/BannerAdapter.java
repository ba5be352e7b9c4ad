/*
 * Builds a self-promoted ad view in one of two shapes, chosen by the size set beforehand:
 * MEDIUM_RECTANGLE inflates a native-style layout with title, description and a large image, and
 * any other size inflates a banner layout whose icon is scaled to the banner height. A caller sets
 * the size and listener, then calls loadBannerAd. The ad record and view are kept in fields so
 * that later clicks and showAd report on the same record. Success is delivered by posting
 * onAdLoaded to the shared handler, while a missing record reports NO_FILL at once on the calling
 * thread. A click opens the ad's action, calls the listener and, when enabled, records a click
 * event.
 */
package com.fennenor.traffic.fever.racing.adboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.adboost.AdError;
import com.fennenor.traffic.fever.racing.adboost.AdSize;
import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.model.AdConfig;
import com.fennenor.traffic.fever.racing.adboost.model.ConditionStyle;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.adboost.model.SelfImageInfo;
import com.fennenor.traffic.fever.racing.adboost.utils.ActionUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;

import java.util.Random;

/**
 * Banner广告适配器
 */
public class BannerAdapter implements AdAdapter {

    /**
     * Stored by loadBannerAd; the banner layout is inflated from it and click actions are started
     * from it.
     */
    private Context context;
    /**
     * Read when each result is reported, so it must be set before loadBannerAd for any callback to
     * arrive.
     */
    private AdAdapterListener listener;
    /**
     * A null size, or any size other than MEDIUM_RECTANGLE, takes the banner branch, which also
     * reads this size's pixel height to size the icon.
     */
    private AdSize adSize;
    /**
     * Replaced whenever a load inflates a layout; this is the view handed to the listener.
     */
    private View adView;
    /**
     * The record behind the current view; showAd and handleClick do nothing while it is null.
     */
    private SelfAdData adData;

    /**
     * 设置banner大小
     * @param adSize 广告尺寸
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * 设置AdAdapterListener
     * @param listener AdAdapterListener
     */
    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * 加载Banner
     * @param context Context
     */
    public void loadBannerAd(Context context) {
        this.context = context;
        loadAd();
    }

    /**
     * 加载Banner
     */
    private void loadAd() {
        if (adSize == AdSize.MEDIUM_RECTANGLE) {
            int layout = -1;
            // Only template "n1" is recognised here; any other template name, or no style at all,
            // leaves layout at -1 and falls back to the same n1 layout below.
            ConditionStyle conditionStyle = AdConfig.getInstance().getConditionStyleByName("native");
            if (conditionStyle != null) {
                switch (conditionStyle.getTemplateNumber()) {
                    case "n1":
                        layout = R.layout.simgamestraffic_native_1;
                        break;
                    default:
                        break;
                }
            }
            if (layout == -1) {
                layout = R.layout.simgamestraffic_native_1;
            }
            // Inflates through the application's inflater, not the passed context; if the service
            // is unavailable the load ends with no callback of any kind.
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            // Inflated without a parent, so explicit MATCH_PARENT params make it fill whatever
            // container later takes it.
            adView = inflater.inflate(layout, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.setLayoutParams(layoutParams);
            adData = DataAdapter.getNextSelfAdData("native");
            boolean hasAd = false;
            SelfImageInfo info = null;
            // A record counts only if it has an image of type "l"; a record without one is treated
            // like no record and gets NO_FILL.
            if (adData != null) {
                info = adData.getRandomImageByType("l");
                if (info != null) {
                    hasAd = true;
                }
            }
            if (!hasAd) {
                if (listener != null) {
                    // NO_FILL is reported synchronously, whereas success is posted to the handler
                    // below.
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            TextView adTitle = adView.findViewById(R.id.simgamestraffic_adTitle);
            TextView adDesc = adView.findViewById(R.id.simgamestraffic_adDesc);
            ImageView adMedia = adView.findViewById(R.id.simgamestraffic_adMedia);
            TextView adAction = adView.findViewById(R.id.simgamestraffic_adAction);
            if (adTitle != null) {
                adTitle.setText(adData.title);
            }
            if (adDesc != null) {
                adDesc.setText(adData.sdesc);
            }
            if (adMedia != null && null != adData) {
                // Here res holds the large image url. The banner path stores the icon instead.
                adData.res = info.imgurl;
                // The URL is built from the current domain plus the image path, whereas the banner
                // branch loads iconurl as is.
                ImgLoader.getInstance().loadImg(Constant.getUrlResource(Constant.currentDomain, info.imgurl), adMedia);
            }

            if (adAction != null) {
                Random random = new Random();
                // nextInt(2) returns 0 or 1 evenly, so each of the two call-to-action labels shows
                // on about half of the loads.
                int actions = random.nextInt(2);
                if (actions == 0) {
                    adAction.setText(R.string.simgamestraffic_play_now);
                } else {
                    adAction.setText(R.string.simgamestraffic_start_now);
                }
                adAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }
            // The button and the whole view both route to handleClick, so a tap on either counts
            // as one click.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        } else {
            // The banner branch fetches data before inflating, so nothing is inflated when there
            // is no record.
            adData = DataAdapter.getNextSelfAdData("banner");
            if (adData == null) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            int layout = -1;
            ConditionStyle conditionStyle = AdConfig.getInstance().getConditionStyleByName("banner");
            if (conditionStyle != null) {
                // As in the native branch, only "b1" is recognised and everything else falls back
                // to the b1 layout.
                switch (conditionStyle.getTemplateNumber()) {
                    case "b1":
                        layout = R.layout.simgamestraffic_banner_1;
                        break;
                    default:
                        break;
                }
            }
            if (layout == -1) {
                layout = R.layout.simgamestraffic_banner_1;
            }
            adView = View.inflate(context, layout, null);
            ImageView adIcon = adView.findViewById(R.id.simgamestraffic_adIcon);
            TextView adTitle = adView.findViewById(R.id.simgamestraffic_adTitle);
            TextView adDesc = adView.findViewById(R.id.simgamestraffic_adDesc);
            TextView adAction = adView.findViewById(R.id.simgamestraffic_adAction);
            // All view filling sits in this try; an exception is logged and the load still goes on
            // to report success with whatever was filled.
            try {
                if (adIcon != null) {
                    adData.res = adData.icon;
                    ImgLoader.getInstance().loadImg(adData.iconurl, adIcon);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIcon.getLayoutParams();
                    if (layoutParams != null) {
                        int iconHeight = adSize.getHeightInPixels(context);
                        // 图标四周共留出高度20%的边距
                        int margins = (int) (0.2 * iconHeight);
                        layoutParams.width = layoutParams.height = iconHeight - margins;
                        int margin = margins / 2;
                        layoutParams.setMargins(margin, margin, margin, margin);
                    }
                }
                if (adTitle != null) {
                    adTitle.setText(adData.title);
                }
                if (adDesc != null) {
                    adDesc.setText(adData.sdesc);
                }
                if (adAction != null) {
                    Random random = new Random();
                    int actions = random.nextInt(2);
                    if (actions == 0) {
                        adAction.setText(R.string.simgamestraffic_play_now);
                    } else {
                        adAction.setText(R.string.simgamestraffic_start_now);
                    }
                    adAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleClick();
                        }
                    });
                }
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            } catch (Exception e) {
                DLog.e("loadad e ", e);
            }
        }
        // Reached after either branch succeeds, since both return early only on failure; with no
        // listener nothing is posted.
        if (listener != null) {
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // A view can have only one parent, so it is detached from any earlier
                    // container first; adding it to a new one would otherwise throw.
                    ViewGroup parentView = (ViewGroup) adView.getParent();
                    if (parentView != null) {
                        parentView.removeView(adView);
                    }
                    listener.onAdLoaded(BannerAdapter.this, adView);
                }
            });
        }
    }

    /**
     * Nothing to release: this adapter registers no receiver.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * 展示广告
     */
    public void showAd() {
        // The show event is recorded only when the caller calls this; loading alone records none.
        // Errors from logging or event reporting are logged and swallowed.
        if (adData != null) {
            try {
                DLog.d("adboost", "banner", null, "show==>" + adData.pkgname);
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("banner", null, "show", adData);
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    /**
     * banner点击
     */
    private void handleClick() {
        // Opens the action tagged "banner" even for the medium-rectangle layout, then notifies the
        // listener, then records the click when a data agent is present.
        if (adData != null) {
            DLog.d("adboost", "banner", null, "click==>" + adData.pkgname);
            ActionUtils.gotoAction(context, adData, "banner");
            if (listener != null) {
                listener.onAdClicked(this);
            }
            if (SelfConstant.hasDataAgent) {
                EventUtils.event("banner", null, "click", adData);
            }
        }
    }
}

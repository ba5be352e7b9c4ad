/*
 * Shows one ad screen, chosen in onCreate from the intent's extras, and reports each outcome as an
 * event string ("show", "click", "close", "error", "exit", "no") sent through AdReceiver under the
 * caller's unique id. Ad screens fill the adboost_ad layout through bindAd, which also reports the
 * show; clicks go through clickAd, and every way out goes through close, which sends one final
 * event and finishes. The 'more' page is a WebView whose script calls back through MoreBridge.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.adboost.model.SelfImageInfo;
import com.fennenor.traffic.fever.racing.adboost.receiver.AdReceiver;
import com.fennenor.traffic.fever.racing.adboost.utils.ActionUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.EventUtils;
import com.fennenor.traffic.fever.racing.adboost.utils.TaskUtils;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The full-screen ads. view_type 1: the interstitial, the exit dialog (page "exit", with an ad
 * when show_ad) or an icon ad (icon_show, icon_data); 2 and 3: the offer list (all tasks, follow
 * tasks); 4: the 'more' page of the unzipped template. What happens here reaches the adapter that
 * opened it through AdReceiver, keyed by unique_id.
 */
public class AdActivity extends Activity {

    private String uniqueId;
    private String page;
    private String type;
    private SelfAdData adData;
    /**
     * Set by close once an answer has been sent; onDestroy reads it to find an exit dialog left
     * without one.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uniqueId = intent.getStringExtra("unique_id");
        page = intent.getStringExtra("page");
        // The checks run in order: view type 4, then 2 or 3, then the exit page, then an icon ad,
        // and the interstitial otherwise; so an intent with view_type 2 and page "exit" shows the
        // offer list.
        int viewType = intent.getIntExtra("view_type", 1);
        if (viewType == 4) {
            showMore();
        } else if (viewType == 2 || viewType == 3) {
            showOffers(viewType == 3 ? "follow" : null, intent.getIntExtra("offer_count", 0));
        } else if ("exit".equals(page)) {
            showExit(intent.getBooleanExtra("show_ad", false));
        } else if (intent.getBooleanExtra("icon_show", false)) {
            showAd("icon", (SelfAdData) intent.getSerializableExtra("icon_data"));
        } else {
            showAd("interstitial", DataAdapter.getNextSelfAdData("interstitial"));
        }
    }

    private void send(String event) {
        AdReceiver.send(this, uniqueId, event);
    }

    private void close(String event) {
        // Only the first call sends its event: after finish() isFinishing is true, so a second tap
        // or the back key sends nothing more.
        if (!isFinishing()) {
            answered = true;
            send(event);
            finish();
        }
    }

    private void showAd(String type, SelfAdData data) {
        // With nothing to show the activity ends at once with "error", before any layout is set.
        if (data == null) {
            close("error");
            return;
        }
        setContentView(R.layout.adboost_ad);
        // The exit buttons share this layout and are hidden for a plain ad.
        findViewById(R.id.adboost_exit_part).setVisibility(View.GONE);
        bindAd(type, data);
        findViewById(R.id.adboost_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("close");
            }
        });
    }

    private void showExit(boolean showAd) {
        setContentView(R.layout.adboost_ad);
        // Without show_ad no ad is fetched; a null ad hides the ad part and leaves only the two
        // buttons.
        SelfAdData data = showAd ? DataAdapter.getNextSelfAdData("interstitial", "exit") : null;
        if (data != null) {
            bindAd("exit", data);
            // With an ad shown the close button is hidden, so the player leaves by Exit, No or the
            // back key.
            findViewById(R.id.adboost_close).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adboost_ad).setVisibility(View.GONE);
        }
        findViewById(R.id.adboost_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("exit");
            }
        });
        findViewById(R.id.adboost_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("no");
            }
        });
    }

    private void bindAd(String type, SelfAdData data) {
        // type and adData are kept for clickAd, which the click listener calls with whichever ad
        // was bound last.
        this.type = type;
        adData = data;
        ((TextView) findViewById(R.id.adboost_title)).setText(data.title);
        ((TextView) findViewById(R.id.adboost_desc)).setText(data.sdesc);
        ImgLoader.getInstance().loadImg(data.iconurl, (ImageView) findViewById(R.id.adboost_icon));
        // A random image of type "l" is shown when the ad has one; data.res records what was
        // shown, the image path or else the raw icon path.
        SelfImageInfo image = data.getRandomImageByType("l");
        ImageView imageView = findViewById(R.id.adboost_image);
        if (image != null) {
            data.res = image.imgurl;
            ImgLoader.getInstance().loadImg(Constant.getUrlResource(Constant.currentDomain, image.imgurl), imageView);
        } else {
            data.res = data.icon;
            imageView.setVisibility(View.GONE);
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAd(adData);
            }
        };
        imageView.setOnClickListener(click);
        findViewById(R.id.adboost_action).setOnClickListener(click);
        // Every bound ad sends "show" to the caller; the data agent event is logged only when
        // SelfConstant.hasDataAgent is set.
        send("show");
        if (SelfConstant.hasDataAgent) {
            EventUtils.event(type, page, "show", data);
        }
    }

    private void clickAd(SelfAdData data) {
        // The action runs first, then the event and the "click" broadcast; the activity stays open
        // after a click.
        ActionUtils.gotoAction(this, data, type);
        if (SelfConstant.hasDataAgent) {
            EventUtils.event(type, page, "click", data);
        }
        send("click");
    }

    private void showOffers(String taskType, int offerCount) {
        final List<SelfAdData> offers = DataAdapter.getOpenTasks(taskType);
        if (offers.isEmpty()) {
            close("error");
            return;
        }
        // offer_count keeps only the first entries: with 5 open tasks and a count of 3, entries 3
        // and 4 are cleared and 3 remain; 0, a negative count or one not below the size keeps all.
        if (offerCount > 0 && offerCount < offers.size()) {
            offers.subList(offerCount, offers.size()).clear();
        }
        ListView listView = new ListView(this);
        listView.setBackgroundColor(Color.WHITE);
        // Resource 0 is never inflated, because getView is overridden and inflates
        // adboost_offer_item itself, reusing a recycled row when given one.
        listView.setAdapter(new ArrayAdapter<SelfAdData>(this, 0, offers) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.adboost_offer_item, parent, false);
                }
                SelfAdData offer = getItem(position);
                ((TextView) view.findViewById(R.id.adboost_title)).setText(offer.title);
                TextView coins = view.findViewById(R.id.adboost_coins);
                // The coins text is always filled but shown only when SelfConstant.showCoins is
                // set.
                coins.setText(getString(R.string.adboost_coins, TaskUtils.getReward(offer), SelfConstant.currencyUnit));
                coins.setVisibility(SelfConstant.showCoins ? View.VISIBLE : View.GONE);
                ImgLoader.getInstance().loadImg(offer.iconurl, (ImageView) view.findViewById(R.id.adboost_icon));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap hands the task to TaskUtils.clickTask and tells the caller, but leaves the
                // list open.
                TaskUtils.clickTask(offers.get(position), 1);
                send("click");
            }
        });
        setContentView(listView);
        send("show");
    }

    private void showMore() {
        // The page is the template's unzipped index.html, with script enabled and file access
        // allowed so it can load its local files; the bridge is exposed to it as the global
        // adboost.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new MoreBridge(), "adboost");
        webView.loadUrl("file://" + SelfConstant.upZipTemplatePath + "/index.html");
        setContentView(webView);
        send("show");
    }

    /**
     * What the 'more' page's script calls: adboost.getData(), adboost.click(i), adboost.close().
     */
    public class MoreBridge {
        /**
         * Taken once, when showMore builds the bridge, so the page's indexes refer to this list.
         */
        private final List<SelfAdData> list = DataAdapter.getSelfAdData("more");

        @JavascriptInterface
        public String getData() throws Exception {
            JSONArray array = new JSONArray();
            for (SelfAdData data : list) {
                // Entries keep list order, so index i in the page is element i here.
                array.put(new JSONObject().put("title", data.title).put("sdesc", data.sdesc).put("icon", data.iconurl));
            }
            return array.toString();
        }

        @JavascriptInterface
        public void click(int index) {
            // type is set to "more" so clickAd reports this as a 'more' ad, and res records the
            // icon as the shown resource.
            type = "more";
            list.get(index).res = list.get(index).icon;
            clickAd(list.get(index));
        }

        @JavascriptInterface
        public void close() {
            // Script calls arrive off the UI thread, so finishing is handed to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdActivity.this.close("close");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the exit dialog counts as No; anywhere else it counts as a close.
        close("exit".equals(page) ? "no" : "close");
    }

    @Override
    protected void onDestroy() {
        // a dialog gone without an answer counts as No, so that it can be shown again
        if (!answered && "exit".equals(page)) {
            send("no");
        }
        super.onDestroy();
    }
}

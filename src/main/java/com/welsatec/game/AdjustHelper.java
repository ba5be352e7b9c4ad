/*
 * Translates game analytics calls into Adjust events. Each call carries a string name and a string
 * payload, and each recognised combination is sent through Adjust.trackEvent with a fixed event
 * token. AdjustEvent branches on the event name, and for some names also on the exact payload
 * text. Mission payloads are parsed as level numbers: levels 1 to 60 index into one of two
 * 60-entry token tables, and a few higher levels have their own tokens. AdEvent picks one of two
 * token sets by show type and then one token by ad type. Any combination that matches no case
 * sends nothing, and the class keeps no state besides its constant token tables.
 */
package com.welsatec.game;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Every member is static, so callers use the class name directly and never create an instance.
 */
public class AdjustHelper {
    /**
     * Used only as the tag for the debug line that AdjustEvent writes on each call.
     */
    private static String TAG = "GameActivity"; 
    /**
     * Logs first, so every call shows up in the debug log, including calls that end up sending
     * nothing. A null eventName makes the string switch throw NullPointerException. Names are
     * matched exactly and case-sensitively, so "Video" or "video " falls through every case
     * silently. At most one Adjust event is sent per call.
     */
    public static void AdjustEvent(String eventName,String data) {
        Log.d(TAG, " AdjustEvent key:  " + eventName + "  value: " + data);
        // A string switch compares with equals. Adding a new event name means adding a case here
        // with its own token, because there is no default branch and no fallback table.
        switch (eventName) {
            case "video":
                // The payload must match one of these five strings exactly. For example "5" sends
                // one event, while "05", "6" or " 5" send nothing. A null payload makes this inner
                // switch throw NullPointerException.
                switch (data){
                    case "5":
                        Adjust.trackEvent(new AdjustEvent("94wvwu"));
                        break;
                    case "10":
                        Adjust.trackEvent(new AdjustEvent("n6wca7"));
                        break;
                    case "15":
                        Adjust.trackEvent(new AdjustEvent("tln2zb"));
                        break;
                    case "25":
                        Adjust.trackEvent(new AdjustEvent("5c886g"));
                        break;
                    case "50":
                        Adjust.trackEvent(new AdjustEvent("bzrtzr"));
                        break;
                }
                break;
            // The payload is a level number in decimal text, as the inline comment shows.
            // Integer.parseInt throws NumberFormatException for text such as "2a" or "two". That
            // exception leaves the method after the log line has run and before any event is sent.
            case "mission_start":
                //data format is level eg:"2" 
                int lv_id = Integer.parseInt(data);
                // The bounds 1 to 60 keep the index inside the 60-entry ADJUST_LV_START table.
                // Level n uses entry n - 1: for example "2" becomes index 1, the second token, and
                // "60" becomes index 59, the last one. Zero, negative levels and 61 and above go
                // to the else branch.
                if(lv_id > 0 && lv_id < 61){
                    Adjust.trackEvent(new AdjustEvent(ADJUST_LV_START[lv_id - 1]));
                }
                else{
                    // Outside 1 to 60, only the exact levels 70, 80, 90, 100, 110 and 120 have
                    // tokens. Any other value, such as 65, 75 or 0, sends nothing.
                    if(lv_id == 70){
                        Adjust.trackEvent(new AdjustEvent("43yftf"));
                    }
                    else if(lv_id == 80){
                        Adjust.trackEvent(new AdjustEvent("ti3tbz"));
                    }
                    else if(lv_id == 90){
                        Adjust.trackEvent(new AdjustEvent("xbcstl"));
                    }
                    else if(lv_id == 100){
                        Adjust.trackEvent(new AdjustEvent("kyms6l"));
                    }
                    else if(lv_id == 110){
                        Adjust.trackEvent(new AdjustEvent("t4msuv"));
                    }
                    else if(lv_id == 120){
                        Adjust.trackEvent(new AdjustEvent("gu38kp"));
                    }
                }
                break;
            case "mission_clear":
                // Follows the same parse-and-range pattern as mission_start. It uses the separate
                // ADJUST_LV_SUCC table and its own milestone tokens, so a start and a clear of the
                // same level report different events. Non-numeric text again throws
                // NumberFormatException before anything is sent.
                int clear_lv_id = Integer.parseInt(data);
                // For example a payload of "1" sends ADJUST_LV_SUCC[0] and "60" sends
                // ADJUST_LV_SUCC[59]. A payload of "61" skips the table and matches none of the
                // milestone checks, so nothing is sent.
                if(clear_lv_id > 0 && clear_lv_id < 61){
                    Adjust.trackEvent(new AdjustEvent(ADJUST_LV_SUCC[clear_lv_id - 1]));
                }
                else{
                    if(clear_lv_id == 70){
                        Adjust.trackEvent(new AdjustEvent("v8xlk5"));
                    }
                    else if(clear_lv_id == 80){
                        Adjust.trackEvent(new AdjustEvent("r83eqv"));
                    }
                    else if(clear_lv_id == 90){
                        Adjust.trackEvent(new AdjustEvent("jinhwf"));
                    }
                    else if(clear_lv_id == 100){
                        Adjust.trackEvent(new AdjustEvent("a7kzng"));
                    }
                    else if(clear_lv_id == 110){
                        Adjust.trackEvent(new AdjustEvent("iuowf2"));
                    }
                    else if(clear_lv_id == 120){
                        Adjust.trackEvent(new AdjustEvent("4apo97"));
                    }
                }
                break;
            // This case and every single-token case below ignore the payload entirely. The event
            // name alone chooses the token, so the same event is sent whatever data holds,
            // including null.
            case "mission_count":
                Adjust.trackEvent(new AdjustEvent("e9ot0n"));
                break;
            case "challenge_count":
                Adjust.trackEvent(new AdjustEvent("6ntkc0"));
                break;
                //mode enter
            case "mode_freedrive":
                // Each of these mode names maps to exactly one token. A mode name not listed here,
                // or one with different casing, falls through without sending anything.
                Adjust.trackEvent(new AdjustEvent("90sp0p"));
                break;
            case "mode_endless":
                Adjust.trackEvent(new AdjustEvent("5xy98c"));
                break;
            case "mode_roadblock":
                Adjust.trackEvent(new AdjustEvent("sbc1kj"));
                break;
            case "mode_twoway":
                Adjust.trackEvent(new AdjustEvent("a4ckks"));
                break;
            case "mode_gangster":
                Adjust.trackEvent(new AdjustEvent("zceex5"));
                break;
            case "cost_cash":
                // Only these five exact amount strings are reported. Amounts in between, such as
                // "20000", or formatted text such as "10,000" send nothing. A null payload throws
                // NullPointerException here, as in the other inner switches.
                switch (data){
                    case "10000":
                        Adjust.trackEvent(new AdjustEvent("9fmyar"));
                        break;
                    case "50000":
                        Adjust.trackEvent(new AdjustEvent("r35qkz"));
                        break;
                    case "100000":
                        Adjust.trackEvent(new AdjustEvent("rnn1ht"));
                        break;
                    case "250000":
                        Adjust.trackEvent(new AdjustEvent("dy2hc3"));
                        break;
                    case "500000":
                        Adjust.trackEvent(new AdjustEvent("b09bgv"));
                        break;
                }
                break;
            case "stay_day":
                // Same exact-text matching as above: only "1", "3", "7", "14" and "30" send an
                // event. For example "2" or "31" is ignored.
                switch (data){
                    case "1":
                        Adjust.trackEvent(new AdjustEvent("ca35d1"));
                        break;
                    case "3":
                        Adjust.trackEvent(new AdjustEvent("8bkmf4"));
                        break;
                    case "7":
                        Adjust.trackEvent(new AdjustEvent("gs4jmh"));
                        break;
                    case "14":
                        Adjust.trackEvent(new AdjustEvent("47g01k"));
                        break;
                    case "30":
                        Adjust.trackEvent(new AdjustEvent("jlwsg6"));
                        break;
                }
                break;
            // From here to the end of the switch, each video_ and show_ name has its own distinct
            // token, and data is not read. A new pair of names therefore needs two new cases, each
            // with its own token.
            case "video_sign_double":
                Adjust.trackEvent(new AdjustEvent("qr197i"));
                break;
            case "show_sign_double":
                Adjust.trackEvent(new AdjustEvent("egz9sk"));
                break;
            case "video_sign_double_quick":
                Adjust.trackEvent(new AdjustEvent("b876c5"));
                break;
            case "show_sign_double_quick":
                Adjust.trackEvent(new AdjustEvent("jabxj3"));
                break;
            case "video_relive":
                Adjust.trackEvent(new AdjustEvent("q7ips5"));
                break;
            case "show_relive":
                Adjust.trackEvent(new AdjustEvent("bgq90g"));
                break;
            case "video_jump_level":
                Adjust.trackEvent(new AdjustEvent("d0hzib"));
                break;
            case "show_jump_level":
                Adjust.trackEvent(new AdjustEvent("mx9x5g"));
                break;
            case "video_settlement_double":
                Adjust.trackEvent(new AdjustEvent("l2fmwp"));
                break;
            case "show_settlement_double":
                Adjust.trackEvent(new AdjustEvent("ve5cxz"));
                break;
            case "video_challenge_times":
                Adjust.trackEvent(new AdjustEvent("oxamhr"));
                break;
            case "show_challenge_times":
                Adjust.trackEvent(new AdjustEvent("ed5p3a"));
                break;
            case "video_paint":
                Adjust.trackEvent(new AdjustEvent("3rjkec"));
                break;
            case "show_paint":
                Adjust.trackEvent(new AdjustEvent("7wffkl"));
                break;
            case "video_lottery":
                Adjust.trackEvent(new AdjustEvent("5f8unb"));
                break;
            case "show_lottery":
                Adjust.trackEvent(new AdjustEvent("4hv14j"));
                break;
            case "video_giftbox":
                Adjust.trackEvent(new AdjustEvent("nxtm2y"));
                break;
            case "show_giftbox":
                Adjust.trackEvent(new AdjustEvent("fh5yik"));
                break;
            case "video_freecoin":
                Adjust.trackEvent(new AdjustEvent("lmazlr"));
                break;
            case "show_freecoin":
                Adjust.trackEvent(new AdjustEvent("6or1pe"));
                break;
            case "video_free_main":
                Adjust.trackEvent(new AdjustEvent("a3jt9z"));
                break;
            case "show_free_main":
                Adjust.trackEvent(new AdjustEvent("u52zlt"));
                break;
            case "video_free_gamemode":
                Adjust.trackEvent(new AdjustEvent("am6m82"));
                break;
            case "show_free_gamemode":
                Adjust.trackEvent(new AdjustEvent("d7v9if"));
                break;
            case "video_trycar":
                Adjust.trackEvent(new AdjustEvent("atx21r"));
                break;
            case "show_trycar":
                Adjust.trackEvent(new AdjustEvent("5z6rmv"));
                break;
            case "video_trypolice":
                Adjust.trackEvent(new AdjustEvent("8r10ps"));
                break;
            case "show_trypolice":
                Adjust.trackEvent(new AdjustEvent("n7xkn2"));
                break;
            case "video_freeticket":
                Adjust.trackEvent(new AdjustEvent("8iy1f0"));
                break;
            case "show_freeticket":
                Adjust.trackEvent(new AdjustEvent("5jwj6a"));
                break;
        }
    }
    //Ad show
    public static  void  AdEvent(String showtype,String adtype){
        // Unlike AdjustEvent, this method writes no log line. Calling equals on the literal means
        // a null showtype simply compares false rather than throwing. Any show type other than
        // "video" or "interstitial" sends nothing.
        if("video".equals(showtype)){
            // Thirteen ad type strings are recognised, each with its own token for this show type.
            // A null adtype throws NullPointerException in the switch. Any unlisted or differently
            // cased value reaches default and sends nothing.
            switch (adtype){
                case "admob": 
                    Adjust.trackEvent(new AdjustEvent("wl7x0o"));
                    break;
                case "appnext":
                    Adjust.trackEvent(new AdjustEvent("834fg5"));   
                    break;
                case "facebook":
                    Adjust.trackEvent(new AdjustEvent("s9t9y3"));
                    break;
                case "vungle":
                    Adjust.trackEvent(new AdjustEvent("92cj4h"));
                    break;
                case "adcolony":
                    Adjust.trackEvent(new AdjustEvent("5mrmp0"));   
                    break;
                case "unityads":
                    Adjust.trackEvent(new AdjustEvent("c8gjbe"));   
                    break;
                case "mobvista":
                    Adjust.trackEvent(new AdjustEvent("55lsau"));
                    break;
                case "ironsrc":
                    Adjust.trackEvent(new AdjustEvent("6ey1sa"));
                    break;
                case "applovin":
                    Adjust.trackEvent(new AdjustEvent("c8r2sz"));   
                    break;
                case "toutiao":
                    Adjust.trackEvent(new AdjustEvent("dfhmo6"));   
                    break;
                case "chartboost":
                    Adjust.trackEvent(new AdjustEvent("nf2p2w"));   
                    break;
                case "inmobi":
                    Adjust.trackEvent(new AdjustEvent("uckz53"));   
                    break;
                case "sen":
                    Adjust.trackEvent(new AdjustEvent("ngmeme"));
                    break;
                default:
                    break;
            }
        }
        else if("interstitial".equals(showtype)){
             // This switch mirrors the video switch key for key but uses different tokens, so one
             // ad type reports different events for the two show types. Adding an ad type to one
             // switch does not add it to the other, so both need updating if both show types
             // should report it.
             switch (adtype){
                case "admob": 
                    Adjust.trackEvent(new AdjustEvent("duqxpw"));
                    break;
                case "appnext":
                    Adjust.trackEvent(new AdjustEvent("6o6sxm"));   
                    break;
                case "facebook":
                    Adjust.trackEvent(new AdjustEvent("xpcp4a"));
                    break;
                case "vungle":
                    Adjust.trackEvent(new AdjustEvent("vl8b0m"));
                    break;
                case "adcolony":
                    Adjust.trackEvent(new AdjustEvent("7lyf38"));   
                    break;
                case "unityads":
                    Adjust.trackEvent(new AdjustEvent("vfcnde"));   
                    break;
                case "mobvista":
                    Adjust.trackEvent(new AdjustEvent("h2xozb"));
                    break;
                case "ironsrc":
                    Adjust.trackEvent(new AdjustEvent("a0ri9s"));
                    break;
                case "applovin":
                    Adjust.trackEvent(new AdjustEvent("wx9vcn"));   
                    break;
                case "toutiao":
                    Adjust.trackEvent(new AdjustEvent("4tgeqo"));   
                    break;
                case "chartboost":
                    Adjust.trackEvent(new AdjustEvent("fcsfhw"));   
                    break;

                case "inmobi":
                    Adjust.trackEvent(new AdjustEvent("szxvhr"));   
                    break;       
                case "sen":
                    Adjust.trackEvent(new AdjustEvent("5a7i9c"));   
                    break;     
                default:
                    break;
            }
        }
    }

    //level start
    private static String[] ADJUST_LV_START = new String[]{"7x3v70","ckrojs","pvskuy","uc9zhx","5x5wt8","qyjkvk","7o79gb","2gzgff","ggx3bp","lk063t",
                                                        "qz3rwc","dp6f5w","70shrw","c738bm","auopmq","qbf07a","wwje75","4ztdlc","pn9ra1","2l0svo",
                                                        "q2169n","9ptd16","dag7rt","z2kxnh","woevn0","i6ert6","r418tv","23jm8o","k0huyv","aj8rzf",
                                                        "j8x2cu","tpp722","2bezwc","688vpv","eibsxk","2r879u","ymopxx","j7aarq","8xfkms","fwcr3t",
                                                        "4uukcy","46s98e","jtgslv","3yh3wj","vwt0ay","d62cle","olyrsn","qwgrit","vtpur2","2ddcad",
                                                        "p0dbw8","6ppmmq","fzll3n","lx4pgf","27lf3f","9y08dk","n3yo1i","iyydng","aal1s6","crugz3"};
    //level end
    private static String[] ADJUST_LV_SUCC = new String[]{"5ugk7o","5mdubw","edcwxt","s99mk0","hznkwt","8bi5hx","fj47k8","34hzkm","sympud","8iq8f9",
                                                        "2oenl6","pxq4xx","vttbpn","c3wzh3","au107m","xi4y2k","xaf6k9","xfyusf","wiaesu","9gbmj2",
                                                        "fk625c","wa7n48","tixmdq","s7ejww","1zwti0","nxwz1x","92ajk8","d0780l","yrq5k0","gil0t0",
                                                        "2kdv96","wfcj3v","nmlie8","gvf9r7","olghqs","hqxepm","mo9mc9","te1wd6","tnieee","dnovv7",
                                                        "iou2k7","61meo3","irdtl7","duvy87","dw1923","npuh2l","80jzcb","nfr4fb","w4xt0y","jqgrwq",
                                                        "o7ovc7","rourze","ltpb2s","5sb4zh","m1h3s6","933l72","j8yddf","dc3iu6","jib1v8","9suz8b"};


}

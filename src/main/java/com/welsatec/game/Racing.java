/*
 * Connects a game's numeric requests to Android dialogs and to in-app purchases through the Google
 * Play Billing helper classes. The caller sends request codes to onGameRequest, which saves the
 * latest code in mRequest and then does one of four things: shows a UI-thread dialog, calls
 * JniProxy, saves an ad placement name, or does nothing. OnCreate must run before onStartIap,
 * because it builds the billing and verification helpers and registers this object and the
 * listener fields as their callbacks. Purchase results come back through those listeners and are
 * reported with the id saved in mIapName. Text typed into the input dialogs comes back through
 * onClick.
 */
package com.welsatec.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welsatec.util.JniProxy;
import com.welsatec.util.OnJniListener;
import com.welsatec.util.g;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.ExitListener;
import com.fennenor.traffic.fever.racing.SDKAgent;
import com.fennenor.traffic.fever.racing.purchase.GoogleBillingUtil;
import com.fennenor.traffic.fever.racing.purchase.GooglePurchase;
import com.fennenor.traffic.fever.racing.purchase.VerifyPurchaseUtil;

import java.util.List;

/**
 * One instance serves one Activity. It implements the billing helper's listener interfaces so that
 * the helper can call setup, query, unconsumed-order and history results straight back into this
 * object.
 */
public class Racing implements OnJniListener,DialogInterface.OnClickListener ,GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnQueryFinishedListener,GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener {
	/**
	 * Every Log call in this class uses this tag.
	 */
	private static String			TAG						= "ZendoGame";
	/**
	 * Passed to setDebugAble when the billing helper is built.
	 */
	static final  boolean			debug_mode				= false;
    /**
     * The order of these product ids matters: onStartIap picks a product by its position in
     * inAppSKUS, not by its name.
     */
    static final String                 SKU_CASH1                       = "g7_asbb011907001.gold1.299";
    static final String                 SKU_CASH2                       = "g7_asbb011907001.gold2.499";
    static final String                 SKU_CASH3                       = "g7_asbb011907001.gold3.1499";
    static final String                 SKU_CASH4                       = "g7_asbb011907001.gold4.2999";
    static final String                 SKU_CASH5                       = "g7_asbb011907001.gold5.5999";
    static final String                 SKU_CASH6                       = "g7_asbb011907001.gold6.9999";
    static final String                 SKU_ADFREE                      = "g7_asbb011907001.noads.099";
    static final String                 SKU_STARTER                     = "g7_asbb011907001.starterpack.599";
    static final String                 SKU_TICKET1                     = "g7_asbb011907001.ticket1.299";
    static final String                 SKU_TICKET2                     = "g7_asbb011907001.ticket2.499";
    static final String                 SKU_TICKET3                     = "g7_asbb011907001.ticket3.1499";
    static final String                 SKU_TICKET4                     = "g7_asbb011907001.ticket4.2999";
    static final String                 SKU_TICKET5                     = "g7_asbb011907001.ticket5.5999";


    /**
     * onGameRequest matches on these request codes. A leading zero makes a Java literal octal, so
     * 00 to 07 equal decimal 0 to 7; 8 and 9 have no leading zero because 08 and 09 are not valid
     * octal literals.
     */
    private static final int            SE_INIT                 		= -1;
    private static final int            SE_EXIT                 		= 00;
    private static final int            SE_RATE                 		= 01;
    private static final int            SE_MOREGAME             		= 02;
    private static final int            SE_EXCHANGE             		= 03;
    private static final int            SE_UPDATE_USERNAME          	= 04;
    private static final int            SE_VIBRATOR             		= 05;
    private static final int            SE_FEEDBACK             		= 06;
    private static final int            SE_NET_AVAILABLE        		= 07;
    private static final int            SE_UPDATE_GAME          		= 8;
    private static final int            SE_MARKET               		= 9;

    private static final int            SE_GAME_START           		= 10;
    private static final int            SE_GAME_PAUSE           		= 11;
    private static final int            SE_GAME_RESUME          		= 12;
    private static final int            SE_GAME_WIN             		= 13;
    private static final int            SE_GAME_LOSE            		= 14;
    private static final int            SE_GAME_LOADOVER       		 	= 15;
    private static final int            SE_GAME_OVER            		= 16;

    private static final int            SE_SHOW_INTER           		= 20;
    private static final int            SE_SHOW_BANNER          		= 21;
    private static final int            SE_HIDE_BANNER          		= 22;
    private static final int            SE_VIDEO_AVAILABLE      		= 23;
    private static final int            SE_VIDEO                		= 24;
    private static final int            SE_SHOW_NATIVE          		= 25;
    private static final int            SE_HIDE_NATIVE          		= 26;

    private static final int            SE_GOOGLEPLUS           		= 30;
    private static final int            SE_GOOGLEPLUS_AVAILABLE 		= 31;
    private static final int            SE_FACEBOOK             		= 32;
    private static final int            SE_FACEBOOK_LOGIN       		= 33;
    private static final int            SE_FACEBOOK_LOGOUT      		= 34;
    private static final int            SE_FACEBOOK_INVITE      		= 35;
    private static final int            SE_FACEBOOK_AVAILABLE   		= 36;
    private static final int            SE_FACEBOOK_LIKE        		= 37;
    private static final int            SE_FACEBOOK_SHARE       		= 38;
    private static final int            SE_TWITTER              		= 45;
    private static final int            SE_WECHAT_LOGIN        			= 40;
    private static final int            SE_WECHAT_INVITE       			= 41;
    private static final int            SE_WECHAT_SHARE         		= 42;

    /**
     * Of the codes above 1000, SE_BANNER_SETTLEMENT, SE_INTER_PAUSE and the SE_VIDEO_TYPE_* codes
     * only store a placement name in a field; none of them starts any other action.
     */
    private static final int            SE_BANNER_SETTLEMENT            = 1021;
    private static final int            SE_INTER_PAUSE                	= 1022;
    private static final int            SE_VIDEO_TYPE_SIGNIN_DOUBLE     = 1001;	//signin_reward   广告类型：签到双倍
	private static final int			SE_VIDEO_TYPE_COIN_DOUBLE		= 1002;	//success_reward  广告类型：通关双倍
	private static final int			SE_VIDEO_TYPE_FREE				= 1003;	//free_reward     广告类型：赚金币
	private static final int			SE_VIDEO_TYPE_REVIVE			= 1004;	//revive          广告类型：复活
	private static final int			SE_VIDEO_TYPE_SKIP_LEVEL		= 1005;	//skip_level      广告类型：跳关
	private static final int			SE_VIDEO_TYPE_LUCKY_GIFT		= 1006;	//lucky_gift 	  广告类型: 幸运回馈
	private static final int			SE_VIDEO_TYPE_TURNTABLE			= 1007;	//turntable		  广告类型: 免费转盘
	private static final int			SE_VIDEO_TYPE_CHALLENGE			= 1008;	//challenge_times 广告类型：挑战次数兑换
	private static final int			SE_VIDEO_TYPE_FREETICKET		= 1009;	//ticket_reward 	广告类型：赚钻石
	private static final int			SE_VIDEO_TYPE_FREECOIN			= 1010;	//coin_reward		广告类型：赚金币

    private static final int            SE_INPUT_CHAT           		= 50;
    private static final int            SE_INPUT_CLUBSEARCH     		= 51;
    private static final int            SE_INPUT_CLUBNAME       		= 52;
    private static final int            SE_INPUT_CLUBANNOUNCEMENT 		= 53;
    private static final int            SE_INPUT_RECRUIT        		= 54;
    private static final int            SE_INPUT_QQ             		= 61;
    private static final int            SE_INPUT_PHONE          		= 60;
    private static final int            SE_INPUT_ADDRESS        		= 62;


	private Activity 		mActivity 			= null;
	private ProgressDialog  mProgressDialog = null;
	/**
	 * Set to 1 while an exit prompt is pending and reset to 0 one second later by a background
	 * thread, so a repeated SE_EXIT inside that second is ignored.
	 */
	private int 	   		mExit 		= 0;
	/**
	 * The last request code received; ShowInputDialog reads it to tag the dialog with the request
	 * that opened it.
	 */
	private int 			mRequest 	= 0;
	/**
	 * m_AdType, m_InterType and m_BannerType are only assigned in this class; nothing here reads
	 * them back.
	 */
	private String          m_AdType    = "";
	private String 			m_InterType = "";
	private String          m_BannerType = "";

	/**
	 * Position i holds purchase id i+1 for ids 1 to 8, and onStartIap shifts higher ids by two.
	 */
	private String[] inAppSKUS = { SKU_CASH1,SKU_CASH2,SKU_CASH3,SKU_CASH4,SKU_CASH5,SKU_CASH6,SKU_ADFREE,SKU_STARTER,SKU_TICKET1,SKU_TICKET2,SKU_TICKET3,SKU_TICKET4,SKU_TICKET5 };

	/**
	 * Replaced on every successful product query, even when the result is null or empty.
	 */
	private List<SkuDetails> list;

	/**
	 * Passed to setAutoConsumeAsync, so bought products are consumed automatically while it stays
	 * true.
	 */
	boolean mAutoRenewEnabled = true;
	/**
	 * Empty, so no subscription products are registered with the billing helper.
	 */
	private String[] subsSKUS = {};

	public Racing(Activity activity){
		mActivity = activity;
	}

	/**
	 * The listener fields are initialised when the object is constructed, so the references passed
	 * here are never null. The verifier is built first, then the billing helper with this object
	 * as its setup, query, unconsumed-order and history listener.
	 */
	public void OnCreate(Bundle savedInstanceState) {
		Log.d(TAG, " Racing OnCreate ");
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(onVerifyPurchaseListener)
                .build(mActivity);
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(debug_mode)
                .setInAppSKUS(inAppSKUS)
                .setSubsSKUS(subsSKUS)
                .setAutoConsumeAsync(mAutoRenewEnabled)//设置是否自动消耗
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(onPurchaseFinishedListener)
                .setOnConsumeFinishedListener(onConsumeFinishedListener)
                .setOnQueryHistoryQurchaseListener(this)//查询商品历史记录
                .build(mActivity);
	}

	/**
	 * Holds the id of the most recent purchase request; the purchase callbacks report this value,
	 * so starting a second purchase before the first finishes overwrites it.
	 */
	private int mIapName;

	@Override
	public void onStartIap(final int iapName) {
		// Ids of zero or below start no purchase and leave mIapName unchanged.
		if(iapName < 1)
			return;
		mIapName = iapName;
		// Ids 1 to 8 map straight to index id-1: id 3 gives index 2, SKU_CASH3, and id 8 gives
		// index 7, SKU_STARTER.
		if(iapName<= 8){
			// The product is looked up on the calling thread, before the purchase is posted to the
			// UI thread.
			final String sku = inAppSKUS[iapName-1];
			// The purchase flow takes the Activity, so it is started from the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					googleBillingUtil.purchaseInApp(mActivity, sku);
				}
			});
		}
		else {
			// ids above 8 are offset by two against the SKU table
			int skuid = iapName-2-1;
			// Example: id 11 gives index 8, SKU_TICKET1, and id 15 gives index 12, SKU_TICKET5.
			// Ids 9 and 10 give indices 6 and 7, the same products as ids 7 and 8. Ids above 15
			// throw ArrayIndexOutOfBoundsException here, on the calling thread.
			final String sku = inAppSKUS[skuid];
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					googleBillingUtil.purchaseInApp(mActivity, sku);
				}
			});
		}
	}

	@Override
	public boolean onGameRequest(int request) {
		try 
		{
			// Saved before the switch so that ShowInputDialog, called from some cases below, can
			// read it.
			mRequest = request;
			switch (request) 
			{
				case SE_INIT:
					break;
				case SE_EXIT:
					// Only the first SE_EXIT within one second opens the exit prompt; later ones
					// fall through to break.
					if(mExit == 0) 
					{
                        Log.i(TAG,"SE_EXIT--1");
						mExit = 1;
						mActivity.runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								ExitGame();
							}
						});

						// re-allow the exit request after one second
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{
								try
								{
									// The one-second wait runs on its own thread so that neither
									// the caller nor the UI thread is blocked.
									Thread.sleep(1000);
									Log.i(TAG,"SE_EXIT--0");
									mExit = 0;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
					break;

				case SE_UPDATE_GAME:

					break;
				case SE_RATE:
					JniProxy.RateGame();
					break;

				case SE_UPDATE_USERNAME:
					// Renaming and feedback use the same input dialog with different titles;
					// onClick tells them apart by the saved request code.
					ShowInputDialog(R.string.game_rename);
					break;

				case SE_FEEDBACK:
					ShowInputDialog(R.string.game_feedback);
					break;

				case SE_EXCHANGE:
				case SE_MOREGAME:
					break;

				case SE_VIBRATOR:
					break;

				case SE_MARKET:
					break;

				case SE_INPUT_CHAT:
				case SE_INPUT_CLUBSEARCH:
				case SE_INPUT_CLUBNAME:
				case SE_INPUT_CLUBANNOUNCEMENT:
				case SE_INPUT_RECRUIT:
				case SE_INPUT_QQ:
				case SE_INPUT_PHONE:
				case SE_INPUT_ADDRESS:
					// All text-input requests share one title, so the request code is the only
					// thing that distinguishes them later.
					ShowInputDialog(R.string.game_input);
					break;

				case SE_FACEBOOK:
                    break;
				case SE_FACEBOOK_LOGIN:
				case SE_FACEBOOK_LOGOUT:
				case SE_FACEBOOK_AVAILABLE:
					break;
				case SE_FACEBOOK_INVITE:
                case SE_FACEBOOK_SHARE:
                case SE_FACEBOOK_LIKE:
					break;
				case SE_GOOGLEPLUS:
                    break;
                case SE_GOOGLEPLUS_AVAILABLE:
                    break;
                case SE_TWITTER:
                    break;

				case SE_WECHAT_LOGIN:
				case SE_WECHAT_INVITE:
				case SE_WECHAT_SHARE:
					break;

				case SE_NET_AVAILABLE:
                    JniProxy.IsNetworkAvailable();
					break;

                case SE_VIDEO_AVAILABLE:
                    break;
                case SE_VIDEO:
                    break;
				case SE_BANNER_SETTLEMENT:
					// Only the placement name is saved; no banner is shown here.
					m_BannerType = "settlement";
					break;
                case SE_VIDEO_TYPE_SIGNIN_DOUBLE:
                    m_AdType = "signin_reward";
					break;
				case SE_VIDEO_TYPE_COIN_DOUBLE:
					m_AdType = "success_reward";
					break;
				case SE_VIDEO_TYPE_FREE:
					m_AdType = "free_reward";
					break;
				case SE_VIDEO_TYPE_REVIVE:
					m_AdType = "revive";
					break;
				case SE_VIDEO_TYPE_SKIP_LEVEL:
					m_AdType = "skip_level";
					break;
				case SE_VIDEO_TYPE_LUCKY_GIFT:
					m_AdType = "lucky_gift";
					break;
				case SE_VIDEO_TYPE_TURNTABLE:
					m_AdType = "turntable";
					break;
				case SE_VIDEO_TYPE_CHALLENGE:
					m_AdType = "challenge_times";
					break;
				case SE_VIDEO_TYPE_FREETICKET:
					m_AdType = "ticket_reward";
					break;
				case SE_VIDEO_TYPE_FREECOIN:
					m_AdType = "coin_reward";
					break;

                case SE_SHOW_INTER:

                        break;
				case SE_INTER_PAUSE:
					m_InterType = "pause_inter";
					break;
                case SE_SHOW_NATIVE:
                    break;
                case SE_HIDE_NATIVE:
                    break;

                case SE_GAME_START:
                    // Sends the start-of-game settings below before gameplay begins.
                    GameStart();
					break;
                case SE_GAME_OVER:
					m_InterType = "end";
					break;
                case SE_GAME_PAUSE:
					m_BannerType = "pause";
					break;
                case SE_GAME_RESUME:
                    break;
				case SE_GAME_WIN:
					break;
				case SE_GAME_LOSE:
					break;
				case SE_SHOW_BANNER:
					break;
				case SE_HIDE_BANNER:
					break;
				default:
			}
		} catch (Exception e) 
		{
			// Exceptions are printed; other Throwables fall into the next, empty block, and the
			// method returns true in both cases.
			e.printStackTrace();
		}
		catch (Throwable e) 
		{

		}					
        return true;
	}

	/**
	 * Opens an email composer with the user's text as the subject. If startActivity throws, for
	 * example because no app can handle the intent, the exception is dropped silently.
	 */
	public void ContactUs(String subject) {
		try {
			String[] mailto = { "support@mail.example" };
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The message/rfc822 type limits the chooser to apps that handle email.
			sendIntent.setType("message/rfc822");
			mActivity.startActivity(Intent.createChooser(sendIntent,
					"Trafficfever FeedBack"));
		} catch (Exception ex) {

		}
	}

    /**
     * Asks SDKAgent to show an exit confirmation. Only onExit calls SDKAgent.exit; onNo does
     * nothing, so the game keeps running, and mExit is reset by the one-second thread either way.
     */
    public void ExitGame() {
        Log.i(TAG,"ExitGame");
        SDKAgent.showExit(mActivity, new ExitListener() {
            @Override
            public void onExit() {
                SDKAgent.exit(mActivity);
            }

            @Override
            public void onNo() {

            }
        });
	}

    /**
     * Passes three fixed key/value pairs to g.OnConsole every time SE_GAME_START arrives.
     */
    private void GameStart()
    {
        g.OnConsole("GameTest","off");
        g.OnConsole("GameCheat","off");
        g.OnConsole("VersionCode","");
	}
	
	public void ShowInputDialog(final int title) 
	{
		// mRequest is copied before posting because the runnable runs later on the UI thread, and
		// a newer request could overwrite the field in the meantime.
		final int request = mRequest;
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				final View inputView = LayoutInflater.from(mActivity).inflate(R.layout.input_view, null);
				// The tag carries the request code, so the dialog result can be matched to the
				// request that opened it.
				inputView.setTag(request);
				AlertDialog.Builder inputDialog = new AlertDialog.Builder(mActivity);
				inputDialog.setTitle(title);
				inputDialog.setIcon(R.drawable.ic_launcher);
				inputDialog.setView(inputView);
				// Both buttons route to this object's onClick, which acts only on the positive
				// button; cancel just closes the dialog.
				inputDialog.setPositiveButton(R.string.game_confirm, Racing.this);
				inputDialog.setNegativeButton(R.string.game_cancel, Racing.this);
		        inputDialog.create().show();
			}
		});		
	}

	/**
	 * Posts to the UI thread so that it can be called from billing callbacks on any thread.
	 */
	void ShowToastText(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which == DialogInterface.BUTTON_POSITIVE) 
		{
			EditText input = ((AlertDialog) dialog).findViewById(R.id.editText_prompt);
			String text = input.getText().toString();
			if (text.length() <= 0) 
			{
				return;
			}
				
			switch ((Integer) input.getTag()) 
			{
				case SE_EXCHANGE:
				case SE_INPUT_CHAT:
				case SE_MOREGAME:
				case SE_INPUT_CLUBSEARCH:
				case SE_INPUT_CLUBNAME:
				case SE_INPUT_CLUBANNOUNCEMENT:
				case SE_INPUT_RECRUIT:
				case SE_INPUT_QQ:
				case SE_INPUT_PHONE:
				case SE_INPUT_ADDRESS:
					break;

				case SE_FEEDBACK:
					ContactUs(text);
					break;

				default:
					break;
			}
			
			g.OnInputText(text,text.length());
		}
	}

	/**************************************BILLING START**********************************************/
    GoogleBillingUtil googleBillingUtil = null;
    /**
     * Both helpers stay null until OnCreate builds them; any purchase started before that has no
     * helper to run on.
     */
    VerifyPurchaseUtil verifyPurchaseUtil = null;

    /**
     * The setup callbacks only log; nothing here retries setup or stops purchases after a failure.
     */
    @Override
    public void onSetupSuccess() {
        Log.i(TAG,"onSetupSuccess ");
    }

    @Override
    public void onSetupFail(int responseCode) {
        Log.i(TAG,"onSetupFail "+"responseCode= "+ responseCode);
    }

    @Override
    public void onSetupError() {
        Log.i(TAG,"onSetupError ");
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {
        Log.i(TAG,"onQuerySuccess skuType= "+skuType);
        list=skuDetailsList;
        if (skuDetailsList!=null &&! skuDetailsList.isEmpty()) {
            for (SkuDetails details : skuDetailsList) {
                Log.i(TAG,"onQuerySuccess "+"details: sku= "+details.getSku()+"; type= "+ details.getType()+"; price= "+ details.getPrice());
            }
        }
    }

    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetailsList) {
        Log.i(TAG,"onQueryFail skuType= "+skuType+"; responseCode= "+responseCode);

    }

    @Override
    public void onQueryError() {
        Log.i(TAG,"onQueryError");
    }

    /***************************************以下为处理未消耗订单的查询*****************************************/
    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> consumorPurchaseList) {
        Log.i(TAG,"onQueryUnConsumeSuccess responseCode: "+responseCode);
        if(consumorPurchaseList!=null && !consumorPurchaseList.isEmpty()){
            StringBuffer stringBuffer = new StringBuffer();
            for(GooglePurchase purchase : consumorPurchaseList){
                stringBuffer.append(purchase.getProductId() +"\n");
            }
            Log.i(TAG,"未消耗的产品数量："+consumorPurchaseList.size()+"\n"+stringBuffer.toString());
        }else{
            Log.i(TAG,"未查询到相关商品");
        }
    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        Log.i(TAG,"onQueryUnConsumeFail responseCode: "+responseCode+"; msg: "+ msg);
    }

    /*********************************查询历史订单**************************************/
    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList) {
        Log.i(TAG,"onPurchaseHistoryResponse skuType: "+skuType+"; responseCode= "+responseCode+
                "; purchasesList"+((purchasesList !=null && !purchasesList.isEmpty())?purchasesList.size():" is empty!"));
    }

    /*********************************购买回调*****************************************/
    GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener=new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCompleted(int responseCode, Purchase purchase) {
			Log.i(TAG,"onPurchaseSuccess responseCode: "+responseCode);
			g.f(mIapName, g.i(7));
		}

        @Override
        public void onPurchaseFailed(int responseCode) {
			Log.i(TAG,"onPurchaseFail responseCode: "+responseCode);
			ShowToastText(" Purchase Fail! ");
			g.f(mIapName, g.i(8));
		}

        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {

        }

        @Override
        public void onPurchaseError(String msg) {
            Log.i(TAG,"onPurchaseError ");
        }

        @Override
        public void onPurchaseCanceled() {

        }
    };

    /*******************消耗的监听******************/
    GoogleBillingUtil.OnConsumeFinishedListener onConsumeFinishedListener=new GoogleBillingUtil.OnConsumeFinishedListener() {
        @Override
        public void onConsumeSuccess(String token) {
            Log.i(TAG,"onConsumeSuccess purchaseToken: "+token);
        }

        @Override
        public void onConsumeFail(int responseCode, String token) {
            Log.i(TAG,"onConsumeFail purchaseToken: "+token+"; responseCode= "+responseCode);
        }

        @Override
        public void onRepeatConsume(String msg) {

        }
    };
    /*******************************验证订单监听回调*************************************/
    VerifyPurchaseUtil.OnVerifyPurchaseListener onVerifyPurchaseListener=new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
        @Override
        public void onVerifyFinish(GooglePurchase purchase) {
            Log.i(TAG,"onVerifyFinish 订单号："+purchase.getOrderId());
        }

        @Override
        public void onVerifyError(int timeOut, GooglePurchase purchase) {
            Log.i(TAG,"onVerifyError 订单号："+purchase.getOrderId()+"; responseCode: "+timeOut);
        }
    };

	/***************************************BILLING END****************************************/
	private void showProgressDialog() {
		// Created once, on first use, as an indeterminate spinner and reused after that.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("wait...");
		}

		// Checked so that repeated calls do not show the same dialog twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}

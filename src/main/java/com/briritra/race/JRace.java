/*
 * Connects the game's static entry points, doPay and startweb, to this activity by posting
 * messages to a static PayHandler, so payment and web actions run on the handler's thread. pay()
 * splits an '&'-separated parameter string into fields, has the pay SDK sign them and starts the
 * payment screen. The SDK later sends its result back to the same handler as message 1000, which
 * is decoded and reported through MainPayCB(0) for success or MainPayCB(-1) for failure. onCreate
 * must run before either static method, because it creates the handler and also starts the net PK
 * server.
 */
package com.briritra.race;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sk.race.R;
import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.wellavan.lib.WellaVanActivity;
import org.wellavan.lib.WellaVanNetPkServer;

public class JRace extends WellaVanActivity {

	/**
	 * Keys read from the map that PayHandler builds out of the pay SDK's result string.
	 */
	public static final String STRING_PAY_STATUS = "pay_status" ;
	public static final String STRING_ERROR_CODE = "error_code" ;
	public static final String STRING_PAY_PRICE = "pay_price" ;
	public static final String STRING_MSG_CODE = "msg_code" ;
	public static final String STRING_CHARGE_STATUS = "3rdpay_status" ;
	/**
	 * Keys written into the order string that pay() passes to startActivityAndPay.
	 */
	public static final String ORDER_INFO_PAY_METHOD = "payMethod" ;
	public static final String ORDER_INFO_SYSTEM_ID = "systemId" ;
	public static final String ORDER_INFO_CHANNEL_ID = "channelId" ;
	public static final String ORDER_INFO_ORDER_DESC = "orderDesc" ;
	public static final String ORDER_INFO_APP_UI = "useAppUI" ;
	public static final String ORDER_INFO_PRODUCT_NAME = "productName" ;
	public static final String ORDER_INFO_SHOWRETUI = "showRetUI" ;
	
	
	/**
	 * Codes posted by doPay and startweb; PayHandler separately treats code 1000 as a payment
	 * result.
	 */
	public static final int HANDLER_GOTO_WEB        = 629144;
	public static final int HANDLER_GOTO_PAY        = 629145;
	/**
	 * Created in onCreate. Runs the work asked for by the static methods and decodes the payment
	 * results that pay() routes here through init.
	 */
	private class PayHandler extends Handler {	
		@Override
		public void handleMessage(Message msg) {	
			super.handleMessage(msg);
			
			if( msg.what == HANDLER_GOTO_PAY ) {
				pay(mParam);	
			} else if( msg.what == HANDLER_GOTO_WEB ) {
				doWeb();	
			}
			
			else  if ( msg.what == 1000) {
	            String desc = (String) msg.obj ;
	            //返回格式为url请求的模式。将支付返回信息转成map键值对。
	            Map<String,String> payMap = new HashMap<String,String>();
	            // Splitting on both '&' and '=' turns "msg_code=100&pay_status=102" into
	            // [msg_code, 100, pay_status, 102], so the loop pairs index i with i+1 as key and
	            // value.
	            String[] msgResut = desc.split("&|=");
	            for(int i=0; i < msgResut.length ; i = i + 2){
	            	payMap.put(msgResut[i], msgResut[i+1]);
	            }
	            //msg_code为100时，根据pay_status或3rdpay_status处理结果
	            if  (Integer.parseInt(payMap.get(STRING_MSG_CODE)) == 100){
	            	if (payMap.get(STRING_PAY_STATUS) != null ) {
	            		           			
	                    // Price is in fen and price/100 is integer division, so 150 is shown as 1
	                    // yuan.
	                    int status = Integer.parseInt(payMap.get(STRING_PAY_STATUS) ) ;//状态码
	                    int price = Integer.parseInt(payMap.get(STRING_PAY_PRICE) ) ;//单位：分
	                    int errorCode;
	                    
	                    if ( payMap.get(STRING_ERROR_CODE) != null )//错误码
	                        errorCode = Integer.parseInt(payMap.get(STRING_ERROR_CODE)) ;
	                    
	                    // Only status 102 with a positive price counts as success and 101 as
	                    // failure; any other status gives no callback and no toast.
	                    if ( status == 102 && price > 0){
	                    	MainPayCB(0);
	                    	Toast.makeText(JRace.this, "付费成功" + price/100 + "元", Toast.LENGTH_LONG).show();
	                    } else if (status == 101) {
	                    	MainPayCB(-1);
	                    	Toast.makeText(JRace.this, "付费失败！", Toast.LENGTH_LONG).show();
	                    }
		                       
	                } else if ( payMap.get(STRING_CHARGE_STATUS) != null ) {
	                	
	                    // Third-party statuses: 201 means the order was only submitted, so it gets
	                    // a toast but no callback. 203 calls MainPayCB(0), while 202 and 204 call
	                    // MainPayCB(-1).
	                    int status = Integer.parseInt( payMap.get(STRING_CHARGE_STATUS) ) ;//状态码
	                    int price = Integer.parseInt(payMap.get(STRING_PAY_PRICE));//单位：分
	                    
	                    if ( status == 201 ) {
		                    Toast.makeText(JRace.this, "用户第三方订单提交成功！", Toast.LENGTH_LONG).show();
	                    } else if ( status == 203 ) {
	                    	MainPayCB(0);
		                    Toast.makeText(JRace.this, "用户第三方付费成功！"+ price/100 + "元", Toast.LENGTH_LONG).show();	                     
	                    } else if ( status == 202 ) {
	                    	MainPayCB(-1);
		                    Toast.makeText(JRace.this, "用户第三方订单提交失败！", Toast.LENGTH_LONG).show();
	                    } else if ( status == 204 ) {
	                    	MainPayCB(-1);
		                    Toast.makeText(JRace.this, "用户第三方付费失败！", Toast.LENGTH_LONG).show();
	                    }
	                }
	            }  else {
	            	int errorCode;
	            	if ( payMap.get(STRING_ERROR_CODE) != null )//错误码
                        errorCode = Integer.parseInt(payMap.get(STRING_ERROR_CODE)) ;
	            	MainPayCB(-1);
	            	Toast.makeText(JRace.this, "付费失败！", Toast.LENGTH_LONG).show(); 
	            }
	            
			}
			
		}	
    }
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// doPay and startweb post to this static field, so calling either before the first
		// onCreate has no handler to send to.
		mPayHandler = new PayHandler();	// 重建后绑定到当前的活动
		
		mJNetPkServer = WellaVanNetPkServer.getInstance();
        mJNetPkHandler = new JNetPkHandler();
        // The jrace.netpk.url system property overrides the server URL when it is set; otherwise
        // the built-in default is used.
        mJNetPkServer.init( JRace.this, System.getProperty("jrace.netpk.url", "http://203.0.113.10:9092/game5/getaction.aspx?"), 51, false, "1012" );
	}

    @Override
    public void onResume() {
        super.onResume() ;
        
        // Paired with the onPause call below, so each visible period of the activity is recorded
        // as one analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        MobclickAgent.onPause(this);

    }
	 
	/**
	 * Reads aParam by field index: 0 order id, 1 price, 2 app id, 3 pay method, 4 app version, 5
	 * system id, 6 merchant id, 8 pay type, 10 pay point number and 11 the description argument.
	 * The merchant key is everything after the first twelve fields, so the key itself may contain
	 * '&'.
	 */
	private void pay(String aParam) {
		String[] outArray = aParam.split("&");
		
		mSkyPayServer = SkyPayServer.getInstance() ;
		
        // init registers mPayHandler as the receiver of the SDK's result messages. Status 1 or -1
        // stops the payment before any signing.
        int status = mSkyPayServer.init(mPayHandler);//初始化
        if (1 == status) {//初始化失败，不能进行消费
            Toast.makeText(JRace.this, "初始化失败！服务正处于付费状态！", Toast.LENGTH_LONG).show();
            return;
        } else if (-1 == status) {
            Toast.makeText(JRace.this, "初始化失败！传入参数为空！", Toast.LENGTH_LONG).show();
            return;
        }
        
        //下面是签名
        //商户密钥为前12个字段之后的全部内容
        int nLen = 0;
        // The lengths of the first twelve fields plus their twelve separators give the offset
        // where the key starts. For example, twelve one-character fields put the key at index 24.
        for(int i = 0; i < 12; i++){
        	nLen += outArray[i].length();
        }
        
        String merchantKeyString = aParam.substring(nLen+12);
        String merchantIdString = outArray[6];
        if (null == merchantIdString || null == merchantKeyString) {
            Toast.makeText(JRace.this, "商户号或商户密钥未填写！付费终止！", Toast.LENGTH_LONG).show();
            return;
        }
        String appidString = outArray[2];
		String payMethodtString = outArray[3]; //3rd：第三方支付
		String orderIdString =  outArray[0];
        String appNameString = getString(R.string.app_name);
        String appVersionString = outArray[4];
        String systemIdString = outArray[5];
        String priceString = outArray[1];
        

        // Merchant credentials and order fields are gathered here; getSignOrderString returns them
        // as one signed string, which is appended to mOrderInfo.
        final SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
        skyPaySignerInfo.setMerchantPasswd(merchantKeyString);              //商户密钥
        skyPaySignerInfo.setMerchantId(merchantIdString);                   //商户号
        skyPaySignerInfo.setAppId(appidString);                         //appid
        skyPaySignerInfo.setNotifyAddress("");                          //通知URL
        skyPaySignerInfo.setAppName(appNameString);                         //付费名称
        skyPaySignerInfo.setAppVersion(appVersionString);                     //app版本号
        skyPaySignerInfo.setPayType("1");                               //付费类型
        skyPaySignerInfo.setPrice(priceString);                           //价格
        skyPaySignerInfo.setOrderId(orderIdString);                     //厂商订单号
        String reserved1 = "1";
        String reserved2 = "2";
        String reserved3 = "1|=2/3";
        skyPaySignerInfo.setReserved1(reserved1, false);                    //保留的签名参数
        skyPaySignerInfo.setReserved2(reserved2, false);                    //保留的签名参数
        skyPaySignerInfo.setReserved3(reserved3, true);

        //获取签名后的订单信息
    	String skySignedOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
        
        //支付方式
        mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + payMethodtString;        

        // mOrderInfo is a chain of key=value pairs joined by '&', such as
        // "payMethod=3rd&systemId=…", with the signed string appended as-is.
        mOrderInfo += "&" + ORDER_INFO_SYSTEM_ID +"="+ systemIdString + "&" +skySignedOrderInfo;  
      
        int payType = Integer.parseInt(outArray[8]);
        // The pay type in field 8 must parse as an integer; together with field 11 it selects the
        // order description text.
        String orderDescString = getGameString(payType, outArray[11]);
        mOrderInfo += "&" + ORDER_INFO_ORDER_DESC+ "=" + orderDescString;
        String payPointNumString = outArray[10];
        mOrderInfo += "&payPointNum=" + payPointNumString;
        
        mOrderInfo += "&" +ORDER_INFO_SHOWRETUI+ "=noshow" ;  
        
        //如果是第三方支付
        if ("3rd".equals(payMethodtString)) {
            orderDescString = "第三方支付描述";
            
            mOrderInfo += "&" + ORDER_INFO_PRODUCT_NAME + "=金豆" ;
            mOrderInfo += "&" + ORDER_INFO_ORDER_DESC+ "=" + orderDescString ;
        }
        //渠道编号
        String channelId = JT_GetChannel();
        if (channelId != null) {
            mOrderInfo += "&" +ORDER_INFO_CHANNEL_ID+ "=" + channelId;
        }
        
        mOrderInfo += "&" +ORDER_INFO_APP_UI+ "=true" ;  

        // Return values 2, -1 and 1 each show a toast; any other value is left to the SDK's own
        // screen and the later result message.
        int ret = mSkyPayServer.startActivityAndPay(this, mOrderInfo);
        
        if (2 == ret) {
            Toast.makeText(JRace.this, "未初始化", Toast.LENGTH_LONG).show();
        } else if (-1 == ret) {
            Toast.makeText(JRace.this, "传入参数有误", Toast.LENGTH_LONG).show();
        }       
        else if (1 == ret) {
            Toast.makeText(JRace.this, "服务正处于付费状态", Toast.LENGTH_LONG).show();
        } 


	}

	
	private JNetPkHandler mJNetPkHandler = null;
	  //网络服务处理Handler
    private class JNetPkHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if ( msg.what == WellaVanNetPkServer.NETPK_MSG_REGISTER_SUCCESS) {
				Toast.makeText(JRace.this, "注册成功 。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_REGISTER_FAILED) {
				Toast.makeText(JRace.this, "注册失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_MODIFY_SUCCESS) {
				Toast.makeText(JRace.this, "信息修改成功。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_MODIFY_PARAM_FAILED || msg.what == WellaVanNetPkServer.NETPK_MSG_MODIFY_RESULT_FAILED) {
				Toast.makeText(JRace.this, "信息修改失败。", Toast.LENGTH_LONG).show();
			}  else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_SUCCESS) {
				Toast.makeText(JRace.this, "上传积分成功。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_IGNORE) {
				Toast.makeText(JRace.this, "未创造最高分。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_OVER) {
				Toast.makeText(JRace.this, "争霸赛已结束，无法上传 ", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_FAILED) {
				Toast.makeText(JRace.this, "上传积分失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_NEED_SUCCESS) {
				Toast.makeText(JRace.this, "争霸赛进行中，冲榜抢奖品。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_NEED_IGNORE) {
				Toast.makeText(JRace.this, "争霸赛即将举行，敬请期待！", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_NON_START) {
				Toast.makeText(JRace.this, "争霸赛未开始，上传失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_FENGHAO) {
				Toast.makeText(JRace.this, "您本次上传失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_NEED_OVER) {
				Toast.makeText(JRace.this, "争霸赛已结束，请获奖玩家尽快上传手机号码。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_UPLOAD_NONE) {
				Toast.makeText(JRace.this, "暂时没有争霸赛，上传失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_NEED_NONE) {
				Toast.makeText(JRace.this, "暂时没有争霸赛。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_NEED_FAILED) {
				Toast.makeText(JRace.this, "获取争霸赛失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_GOTO_RANK_FAILED) {
				Toast.makeText(JRace.this, "进入排行榜失败。", Toast.LENGTH_LONG).show();
			} else if ( msg.what == WellaVanNetPkServer.NETPK_MSG_RANK_USER_FENGHAO) {
				Toast.makeText(JRace.this, "暂无您的排名。", Toast.LENGTH_LONG).show();
			}
		}
    }

	 /**
	  * May be called from any thread. It stores the parameter in the static mParam and posts
	  * HANDLER_GOTO_PAY, so pay() runs on the handler's thread. A second call before the first
	  * message is handled overwrites mParam, so both messages then pay with the later string.
	  */
	 public static void doPay(String str)
	    {
		 mParam = str;
		 Message msg = new Message();        		
     	 msg.what = HANDLER_GOTO_PAY;
   		 mPayHandler.sendMessage(msg);		
	    }
	   
	   /**
	    * Follows the same pattern as doPay: mWebType is stored statically and read later by doWeb
	    * on the handler's thread.
	    */
	   public static void startweb(String type)
	    {
		   mWebType = type;
		Message msg = new Message();        		
   	 msg.what = HANDLER_GOTO_WEB;
 		mPayHandler.sendMessage(msg);		
	    }
	   
	   //打开商店网页
	   public void doWeb()
	    {
		   // An ACTION_VIEW intent with an http URI lets the system pick an app to show the store
		   // page.
		   Intent intent = new Intent();
	        if(mWebType.equals("1")){
	        intent.setData(Uri.parse("http://m.mopo.com?storeId=33441"));
	        }else{
	        	intent.setData(Uri.parse("http://m.mopo.com?storeId=33441"));	
	        }
	      intent.setAction("android.intent.action.VIEW");
	      startActivity(intent); 
	    }
	   
	   /**
	    * These static fields are shared between the static entry points and the handler that
	    * consumes them.
	    */
	   private static PayHandler mPayHandler = null;
	   private static String mParam = "";
	   private static String mWebType = "";
	   /**
	    * Fetched again and reinitialized on every pay() call; mOrderInfo is likewise rebuilt from
	    * scratch each time.
	    */
	   private SkyPayServer mSkyPayServer = null ;
	   private String mOrderInfo = null ;
	   
	   private WellaVanNetPkServer mJNetPkServer = null;
}

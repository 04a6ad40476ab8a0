/*
 * Runs a wallet top-up payment through the Paytm SDK and reports the outcome to the app's server.
 * onCreate reads the booking details and the amount from the launching intent, and the start
 * button calls hanleAddToWalletAction. That method posts a getPaymentObject request, reads the
 * order parameters from ChatInfo's static getters, and calls onStartTransaction only when all of
 * them are present. onStartTransaction builds a PaytmOrder and starts the SDK flow. A successful
 * response fills the response fields, and postTransactionStatus sends them back to the server,
 * then opens the home screen and the event detail screen.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.WalletInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class MerchantActivity extends Activity {

  /**
   * Extra keys shared by createIntent and onCreate; the key written and the key read must stay
   * identical or the top-up amount is lost.
   */
  private static final String WALLET_INFO = "wallet_info";
  private static final String IS_PAYMENT_REQUEST = "is_payment_request";
  String deviceId;
  /**
   * Order parameters sent to the payment SDK. They stay empty strings until a getPaymentObject
   * response is handled, then hold whatever ChatInfo returns, which may be null.
   */
  String CallBackUrl = "";
  String ChannelId = "";
  String CheckSum = "";
  String CustId = "";
  String IndustryTypeId = "";
  String MID = "";
  String OrderId = "";
  String TxnAmount = "";
  String Website = "";
  String WalletId = "";

  /**
   * Booking context from the launching intent; Bundle.getString returns null for any key the
   * sender did not put.
   */
  String euid;
  String ticketId;
  String ipAddress;
  String selectedSeats;
  String ticketCount;
  String eName;
  String amount;
  /**
   * Transaction response values, filled by onTransactionResponse and forwarded unchanged by
   * postTransactionStatus.
   */
  String status = "";
  String checksumhash = "";
  String bankname = "";
  String orderid = "";
  String txnamount = "";
  String txndate = "";
  String mid = "";
  String txnid = "";
  String respcode = "";
  String paymentmode = "";
  String banktxnid = "";
  String currency = "";
  String gatewayname = "";
  String respmsg = "";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.merchantapp);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    Intent intent = getIntent();
    // getExtras returns null when the intent has no extras, so the activity must be started with
    // at least one extra or the reads below fail.
    Bundle bundle = intent.getExtras();
    euid = bundle.getString("EUID");
    ticketId = bundle.getString("TICKET_ID");
    deviceId = bundle.getString("DEVICE_ID");
    ipAddress = bundle.getString("IP_ADDRESS");
    ticketCount = bundle.getString("TICKET_COUNT");
    selectedSeats = bundle.getString("SELECTED_SEATS");
    eName = bundle.getString("E_NAME");
    amount = bundle.getString("AMOUNT");
    // A wallet top-up from createIntent carries only the wallet data, whose amount is paid.
    if (bundle.getBoolean(IS_PAYMENT_REQUEST)) {
      // The WalletInfo JSON is turned back into an object, and its amount replaces any AMOUNT
      // extra read above.
      amount = ((WalletInfo) AppUtils.createFromJson(bundle.getString(WALLET_INFO), WalletInfo.class)).getAmount();
    }

    Button paytm = (Button) findViewById(R.id.start_transaction);
    ImageView back = (ImageView) findViewById(R.id.iv_back_icon);

    paytm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hanleAddToWalletAction();
      }
    });

    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reapplied on every start, so the keyboard stays hidden when the activity returns to the
    // foreground as well as on first creation.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }


  /**
   * Puts only the wallet JSON and the flag, so an activity started this way has null EUID,
   * TICKET_ID and the other booking fields.
   */
  public static Intent createIntent(Context context, WalletInfo data) {
    Intent intent = new Intent(context, MerchantActivity.class);
    intent.putExtra(WALLET_INFO, AppUtils.convertToJson(data));
    intent.putExtra(IS_PAYMENT_REQUEST, true);
    return intent;
  }

  /**
   * Sends the booking and amount to the server as a getPaymentObject POST; the payment starts only
   * from the success branch of the listener.
   */
  public void hanleAddToWalletAction() {
    HashMap<String, String> params = AppUtils.getApiRequestMap();
    // Concatenation turns a null amount into the text "null" rather than leaving the entry null.
    params.put("amount", "" + amount);
    params.put("browser", "Android");
    params.put("currency", "INR");
    params.put("description", "Adding to wallet ");
    // remote_addr carries the device id from AppUtils, while the IP_ADDRESS extra goes under
    // ipaddress.
    params.put("remote_addr", AppUtils.getDeviceId());
    params.put("euid", euid);
    params.put("gateway", "paytm");
    params.put("ipaddress", ipAddress);
    params.put("productinfo", "Adding to wallet");
    params.put("ticketid", ticketId);
    params.put("selectedseats", selectedSeats);
    params.put("ticketcount", ticketCount);
    params.put("publicticketid", ticketId);


    ServiceTask task = new ServiceTask("getPaymentObject", params, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {

      @Override
      public void result(Object resultObj, int requestCode) {
        // A null result gives no message and no payment; an error string is shown as a toast
        // instead.
        if (resultObj != null) {
          GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
          if (result.getError() != null) {
            AppUtils.showToast(getApplicationContext(), result.getError());
          } else {
            AppUtils.handleDataUrlResult(MerchantActivity.this, result.getData());
            // These values are read from ChatInfo's static getters once the payment object has
            // set them.
            CallBackUrl = ChatInfo.getCallBackUrl();
            ChannelId = ChatInfo.getChannelId();
            CheckSum = ChatInfo.getCheckSum();
            CustId = ChatInfo.getCustId();
            IndustryTypeId = ChatInfo.getIndustryTypeId();
            MID = ChatInfo.getMID();
            OrderId = ChatInfo.getOrderId();
            TxnAmount = ChatInfo.getAmount();
            Website = ChatInfo.getWebsite();
            WalletId = ChatInfo.getWellatId();


            // If any one of the ten values is null, nothing starts and no message is shown.
            if (CallBackUrl != null && ChannelId != null && CheckSum != null && CustId != null &&
                    IndustryTypeId != null &&
                    MID != null &&
                    OrderId != null &&
                            TxnAmount != null && Website != null && WalletId != null) {
              onStartTransaction();
            }
          }
        }
      }

      @Override
      public void error(String error, int requestcode) {
        AppUtils.showToast(getApplicationContext(), error);
      }
    });

    task.execute();
  }

  /**
   * This function starts Transaction with Paytm Test Server
   */
  public void onStartTransaction() {
    PaytmPGService Service = PaytmPGService.getStagingService();
    Map<String, String> paramMap = new HashMap<String, String>();


    // Re-reads the nine order values from ChatInfo, so the order uses ChatInfo's current state.
    // WalletId is not re-read and keeps the value set in hanleAddToWalletAction.
    CallBackUrl = ChatInfo.getCallBackUrl();
    ChannelId = ChatInfo.getChannelId();
    CheckSum = ChatInfo.getCheckSum();
    CustId = ChatInfo.getCustId();
    IndustryTypeId = ChatInfo.getIndustryTypeId();
    MID = ChatInfo.getMID();
    OrderId = ChatInfo.getOrderId();
    TxnAmount = ChatInfo.getAmount();
    Website = ChatInfo.getWebsite();

    // The map keys are the parameter names the payment SDK expects. The checksum has to match the
    // other values as ChatInfo supplied them, so none of them should be changed here.
    paramMap.put("CALLBACK_URL", CallBackUrl);
    paramMap.put("CHANNEL_ID", ChannelId);

    paramMap.put("CHECKSUMHASH", CheckSum);
    paramMap.put("CUST_ID", CustId);
    paramMap.put("INDUSTRY_TYPE_ID", IndustryTypeId);
    paramMap.put("MID", MID);
    paramMap.put("ORDER_ID", OrderId);
    paramMap.put("TXN_AMOUNT", TxnAmount);
    paramMap.put("WEBSITE", Website);

    PaytmOrder Order = new PaytmOrder(paramMap);

    Service.initialize(Order, null);

    // Of the callbacks below, only onTransactionResponse leads to postTransactionStatus. Cancel
    // and back-press show a toast; the UI error, network, authentication and page-load callbacks
    // do nothing.
    Service.startPaymentTransaction(this, true, true,
            new PaytmPaymentTransactionCallback() {
              @Override
              public void someUIErrorOccurred(String inErrorMessage) {
              }

              @Override
              public void onTransactionResponse(Bundle inResponse) {
                // After successful transaction this method gets called.
                // Response bundle contains the merchant response
                // parameters.
                Log.d("LOG", "Payment Transaction is successful " + inResponse);

                // String.valueOf on Bundle.get turns a missing key into the text "null", so every
                // response field is non-null when it is posted. For example, a response without
                // BANKNAME posts BANKNAME=null as text.
                status = String.valueOf(inResponse.get("STATUS"));
                checksumhash = String.valueOf(inResponse.get("CHECKSUMHASH"));
                bankname = String.valueOf(inResponse.get("BANKNAME"));
                orderid = String.valueOf(inResponse.get("ORDERID"));
                txnamount = String.valueOf(inResponse.get("TXNAMOUNT"));
                txndate = String.valueOf(inResponse.get("TXNDATE"));
                mid = String.valueOf(inResponse.get("MID"));
                txnid = String.valueOf(inResponse.get("TXNID"));
                respcode = String.valueOf(inResponse.get("RESPCODE"));
                paymentmode = String.valueOf(inResponse.get("PAYMENTMODE"));
                banktxnid = String.valueOf(inResponse.get("BANKTXNID"));
                currency = String.valueOf(inResponse.get("CURRENCY"));
                gatewayname = String.valueOf(inResponse.get("GATEWAYNAME"));
                respmsg = String.valueOf(inResponse.get("RESPMSG"));

                Toast.makeText(getApplicationContext(), respmsg, Toast.LENGTH_LONG).show();

                // The status is posted for any response that reaches this callback, whatever
                // STATUS says; the server is left to judge success.
                postTransactionStatus();
              }

              @Override
              public void networkNotAvailable() {
                // If network is not
                // available, then this
                // method gets called.
              }

              @Override
              public void clientAuthenticationFailed(String inErrorMessage) {
                // This method gets called if client authentication
                // failed.
              }

              @Override
              public void onErrorLoadingWebPage(int iniErrorCode,
                                                String inErrorMessage, String inFailingUrl) {

              }

              @Override
              public void onBackPressedCancelTransaction() {
                // Only informs the user; no status is posted for a cancelled transaction.
                Toast.makeText(MerchantActivity.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
              }

              @Override
              public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                // inResponse is ignored here, so the cancel details reach neither the server nor
                // the fields above.
                Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
              }

            });
  }



  /**
   * Posts WalletId as ticketbookingid together with the fourteen response fields, then leaves this
   * screen for the home screen and the event detail screen.
   */
  private void postTransactionStatus() {

    HashMap<String, String> params = AppUtils.getApiRequestMap();
    // WalletId comes from ChatInfo.getWellatId, read in hanleAddToWalletAction.
    params.put("ticketbookingid", WalletId);
    params.put("gateway", "paytm");


    params.put("STATUS", status);
    params.put("CHECKSUMHASH", checksumhash);
    params.put("BANKNAME", bankname);
    params.put("ORDERID", orderid);
    params.put("TXNAMOUNT", txnamount);
    params.put("TXNDATE", txndate);
    params.put("MID", mid);
    params.put("TXNID", txnid);
    params.put("RESPCODE", respcode);
    params.put("PAYMENTMODE", paymentmode);
    params.put("BANKTXNID", banktxnid);
    params.put("CURRENCY", currency);
    params.put("GATEWAYNAME", gatewayname);
    params.put("RESPMSG", respmsg);

    // The result listener only shows an error toast or passes the data to handleDataUrlResult; the
    // navigation below does not depend on it.
    ServiceTask task = new ServiceTask("postTransactionStatus", params, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {

      @Override
      public void result(Object resultObj, int requestCode) {
        if (resultObj != null) {
          GetDataUrlInfoResult result = (GetDataUrlInfoResult) resultObj;
          if (result.getError() != null) {
            AppUtils.showToast(getApplicationContext(), result.getError());
          } else {
            AppUtils.handleDataUrlResult(MerchantActivity.this, result.getData());
          }
        }
      }

      @Override
      public void error(String error, int requestcode) {
        AppUtils.showToast(getApplicationContext(), error);
      }
    });

    task.execute();
    // The home screen is started right after execute returns, with FLAG_ACTIVITY_CLEAR_TOP set.
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();

    // The event itself, EUID, AMOUNT, TICKET_ID and TICKET_COUNT are passed on to the event detail screen.
    Intent eventIntent = new Intent(getApplicationContext(), CybevioEventDetailActivity.class);
    // Looks up the event by euid in CybevioApplication and passes it on as JSON. When the activity
    // came from createIntent, euid is null and the lookup is made with null.
    eventIntent.putExtra("object_info", AppUtils.convertToJson(CybevioApplication.getObject(euid)));
    eventIntent.putExtra("EUID", euid);
    eventIntent.putExtra("AMOUNT", amount);
    eventIntent.putExtra("TICKET_ID", ticketId);
    eventIntent.putExtra("TICKET_COUNT", ticketCount);
    startActivity(eventIntent);
  }

  @Override
  public void onBackPressed() {
    // Back closes the screen without any server call or payment step.
    finish();
  }
}

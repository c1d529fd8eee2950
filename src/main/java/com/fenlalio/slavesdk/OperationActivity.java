/*
 * Runs one card purchase or refund on the POS. The calling intent picks the command and may preset
 * the amount and a transaction reference; otherwise the amount comes from an on-screen keypad. A
 * charge first settles how the receipt is handled, through a print-choice dialog, an e-receipt
 * dialog or the POSHandler default, then installs listeners on the POSHandler singleton and starts
 * the operation. Status updates hide the progress view and show their text inline or in a toast, a
 * completed transaction may ask for credentials, and the cleared callback returns the transaction
 * data to the caller and closes the screen. mChargeSent survives recreation, so a restored screen
 * reattaches its listeners instead of charging again.
 */
package com.fenlalio.slavesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class OperationActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Passed to KeyboardHandler and used nowhere else in this class.
     */
    private static final int LARGE_TEXT_LENGTH_LIMIT = 5;

    /**
     * 1 means purchase and 2 means refund; 0, also used when the extra is missing, closes the
     * screen in onCreate.
     */
    private int mCommand = 0;
    private String mTransactionRef;
    private TextView mStatusText;
    private View mStatusLayout;
    private Button mChargeBtn;
    private KeyboardHandler mKeyboardHandler;
    private View mProgressLayout;
    /**
     * Set when POSHandler asks for credentials; the credentials dialog appears after completion
     * only if this was set first.
     */
    private CredentialsListener mCredentialsListener;
    /**
     * Saved by onTransactionComplete and handed back by finishTransaction; it is null until that
     * callback runs.
     */
    private TransactionData mTransactionData;
    private String mAmount;
    /**
     * True once listeners are installed for a charge, and kept in the instance state so a
     * recreated preset-amount screen does not send the charge again.
     */
    private boolean mChargeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);

        mCommand = getIntent().getIntExtra("command", 0);
        mTransactionRef = getIntent().getStringExtra("tran_ref");
        mAmount = getIntent().getStringExtra("amount");
        // Read before init, which uses it to choose between charging and only reattaching
        // listeners.
        mChargeSent = savedInstanceState != null && savedInstanceState.getBoolean("chargeSent");
        if(mCommand == 0){
            Toast.makeText(this, "No command selected", Toast.LENGTH_SHORT).show();
            finish();
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextView amountTextView = (TextView) findViewById(R.id.sum_text);
        // The keys are view ids as strings, and onRestoreInstanceState reads them back with the
        // same keys.
        outState.putString(String.valueOf(amountTextView.getId()), amountTextView.getText().toString());
        outState.putString(String.valueOf(mStatusText.getId()), mStatusText.getText().toString());
        outState.putString("addedChars", mKeyboardHandler.getAddedChars());
        outState.putInt("charCounter", mKeyboardHandler.getCharCounter());
        // A visible progress view means a charge was still running; on restore, this makes the
        // screen reattach the POS listeners.
        outState.putBoolean("progressVisible", mProgressLayout.getVisibility() == View.VISIBLE);
        outState.putBoolean("chargeSent", mChargeSent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        TextView amountTextView = (TextView) findViewById(R.id.sum_text);
        // Runs after onCreate, so these values overwrite what init set, including a preset amount.
        mKeyboardHandler.setAmount(savedInstanceState.getString(String.valueOf(amountTextView.getId())));
        mKeyboardHandler.setAddedChars(savedInstanceState.getString("addedChars"));
        mKeyboardHandler.setCharCounter(savedInstanceState.getInt("charCounter"));
        mStatusText.setText(savedInstanceState.getString(String.valueOf(mStatusText.getId())));
        if(savedInstanceState.getBoolean("progressVisible")){
            mProgressLayout.setVisibility(View.VISIBLE);
            // The old listeners refer to the previous activity instance, so this instance installs
            // its own to keep receiving status and completion events.
            setCompleteListener();
        }
    }

    private void init() {
        mChargeBtn = (Button) findViewById(R.id.charge_btn);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mProgressLayout = findViewById(R.id.progress_layout);
        mStatusLayout = findViewById(R.id.status_layout);
        mKeyboardHandler = new KeyboardHandler(this, findViewById(R.id.root_view), LARGE_TEXT_LENGTH_LIMIT);
        ((TextView) findViewById(R.id.currency_text)).setText(POSHandler.getCurrency().getCurrencyName());
        if(mCommand == 1) {
            ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.purchase));
        }else if(mCommand == 2){
            mChargeBtn.setText(getString(R.string.refund));
            ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.refund));
        }

        mChargeBtn.setOnClickListener(this);

        // With a preset amount the keypad is hidden and the charge starts right away, with status
        // shown inline instead of in toasts. A recreated screen whose charge already went out only
        // sets its listeners again.
        if(mAmount != null && !mAmount.equalsIgnoreCase("")){
            findViewById(R.id.keyboard_container).setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.VISIBLE);
            mChargeBtn.setVisibility(View.GONE);
            mKeyboardHandler.setAmount(mAmount);
            if(!checkIfValidAmount()){
                Toast.makeText(this, R.string.enter_valid_amount, Toast.LENGTH_SHORT).show();
               finish();
            }
            if(mChargeSent)
                setCompleteListener();
            else
                onChargeClicked();
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == mChargeBtn.getId()){
            onChargeClicked();
        }
    }

    /**
     * Each dialog's OK button sends the charge itself, so both dialog branches return here without
     * charging.
     */
    private void onChargeClicked() {
        if (!checkIfValidAmount()){
            Toast.makeText(this, R.string.enter_valid_amount, Toast.LENGTH_SHORT).show();
            return;
        }


       // With a printer and a default config of -1 or 4, the user picks a print mode. Without a
       // printer and with a config other than 4 or RECEIPT_DO_NOT_PRINT, the user is asked about
       // an e-receipt. Otherwise the config is sent unchanged: for example, no printer and config
       // 4 skips both dialogs and sends 4.
       if(POSHandler.getInstance().hasPrinter() && (POSHandler.mDefaultReceiptConfig == -1 || POSHandler.mDefaultReceiptConfig == 4)){
            showReceiptDialogIfPrinter();
            return;
        }else if(!POSHandler.getInstance().hasPrinter() && POSHandler.mDefaultReceiptConfig != 4 && POSHandler.mDefaultReceiptConfig != IPProtocol.RECEIPT_DO_NOT_PRINT){
            askForEReceipt();
            return;
        }

        int printReceipt = POSHandler.mDefaultReceiptConfig;
        // Listeners go in before the request, so callbacks caused by the request find this
        // screen's listeners.
        setCompleteListener();

        // In preset-amount mode the status line reports progress, so the progress view is used
        // only in keypad mode.
        if(mStatusLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        if(mCommand == 1){
            // A missing reference is sent as an empty string.
            POSHandler.getInstance().purchase(mKeyboardHandler.getAmount(),mTransactionRef == null ? "" : mTransactionRef, printReceipt);
        }else if(mCommand == 2){
            POSHandler.getInstance().refund(mKeyboardHandler.getAmount(), mTransactionRef == null ? "" : mTransactionRef, printReceipt);
        }
    }

    private boolean checkIfValidAmount(){
        // Only the exact text "0.00" is rejected; any other text from the keypad passes.
        return !mKeyboardHandler.getAmount().equalsIgnoreCase("0.00");
    }

    /**
     * Cancel only closes this dialog and sends nothing.
     */
    private void showReceiptDialogIfPrinter() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.choose_receipt));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertBody = inflater.inflate(R.layout.receipt_dialog, null);
        alertDialog.setView(alertBody);

        alertDialog.setPositiveButton(getString(R.string.ok).toUpperCase(), null);
        alertDialog.setNegativeButton(getString(R.string.cancel).toUpperCase(), null);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // The OK listener is replaced after show(), which takes over the dialog's own click
        // handling, so the dialog stays open until the cancel() call below.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int printReceipt;

                if(((RadioButton) alertBody.findViewById(R.id.receipt_print_automatically_radio)).isChecked()) {
                    printReceipt = IPProtocol.RECEIPT_PRINT_AUTOMATICALLY;
                }else if(((RadioButton) alertBody.findViewById(R.id.receipt_after_confirmation_radio)).isChecked()) {
                    printReceipt = IPProtocol.RECEIPT_PRINT_AFTER_CONFIRMATION;
                }else if(((RadioButton) alertBody.findViewById(R.id.receipt_only_merchant_copy_radio)).isChecked()) {
                    printReceipt = IPProtocol.RECEIPT_PRINT_ONLY_MERCHANT_COPY;
                }
                else{
                    // With no radio button checked, the receipt is not printed.
                    printReceipt = IPProtocol.RECEIPT_DO_NOT_PRINT;
                }

                setCompleteListener();

                if(mStatusLayout.getVisibility() != View.VISIBLE) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }

                if(mCommand == 1){
                    POSHandler.getInstance().purchase(mKeyboardHandler.getAmount(), mTransactionRef == null ? "" : mTransactionRef, printReceipt);
                }else if(mCommand == 2){
                    POSHandler.getInstance().refund(mKeyboardHandler.getAmount(), mTransactionRef == null ? "" : mTransactionRef, printReceipt);
                }

                dialog.cancel();
            }
        });

    }

    private void askForEReceipt() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.choose_receipt));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertBody = inflater.inflate(R.layout.e_receipt_dialog, null);
        alertDialog.setView(alertBody);

        alertDialog.setPositiveButton(getString(R.string.ok).toUpperCase(), null);
        alertDialog.setNegativeButton(getString(R.string.cancel).toUpperCase(), null);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int printReceipt;

                if(((RadioButton) alertBody.findViewById(R.id.receipt_e_receipt)).isChecked()) {
                    // This is the same value 4 that the default-config checks in onChargeClicked
                    // test for.
                    printReceipt = 4;
                }
                else{
                    printReceipt = IPProtocol.RECEIPT_DO_NOT_PRINT;
                }

                setCompleteListener();

                if(mStatusLayout.getVisibility() != View.VISIBLE) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }

                if(mCommand == 1){
                    POSHandler.getInstance().purchase(mKeyboardHandler.getAmount(), mTransactionRef == null ? "" : mTransactionRef, printReceipt);
                }else if(mCommand == 2){
                    POSHandler.getInstance().refund(mKeyboardHandler.getAmount(), mTransactionRef == null ? "" : mTransactionRef, printReceipt);
                }

                dialog.cancel();
            }
        });

    }

    /**
     * Each call installs fresh listeners for this screen and marks the charge as sent; the
     * dialogs, the preset path and restore all call it before or instead of charging.
     */
    private void setCompleteListener(){
        mChargeSent = true;
        // One toast is reused for every status, so new text goes into the same toast instead of
        // creating another.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        // getView() may return null, in which case centring the message is skipped.
        TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if( v != null) v.setGravity(Gravity.CENTER);

       POSHandler.getInstance().setPOSInfoListener(new POSInfoListener() {
            @Override
            public void onPOSInfoReceived(final int command, final int status,final String description) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // statuses that end the running operation hide the progress indicator
                        if((command == mCommand) && (status == 24 || status == 3 || status == 26
                                || status == 4 || status == 2 || status == 10 || status == 7 || status == 5
                                || status == 28)){
                            mProgressLayout.setVisibility(View.GONE);
                        }else if((command == 0) && (status == 4)){
                            mProgressLayout.setVisibility(View.GONE);
                        }

                        // An empty description only affects progress visibility.
                        if(description.equalsIgnoreCase("")) return;

                        // The status layout is visible only in preset-amount mode, where text goes
                        // inline; in keypad mode it goes to the toast.
                        if(mStatusLayout.getVisibility() == View.VISIBLE){
                            mStatusText.setText(description);
                        }else{
                            toast.setText(description);
                            toast.show();
                        }
                    }
                });

            }

            @Override
            public void onTransactionComplete(TransactionData data) {
                // Stored before the switch to the UI thread, so finishTransaction can return it
                // when the cleared callback fires.
                mTransactionData = data;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The entered text is forwarded to the listener that POSHandler supplied
                        // in askForCredentials.
                        if(mCredentialsListener != null)
                            askForCreds(new CredentialsListener() {
                                @Override
                                public void onCredentialsSet(String credentials) {
                                    mCredentialsListener.onCredentialsSet(credentials);
                                }
                            });
                    }
                });
            }
        });
        
        POSHandler.getInstance().setPOSCredentialsListener(new POSCredentialsListener() {
            @Override
            public void askForCredentials(CredentialsListener listener) {
                mCredentialsListener = listener;
            }
        });

        POSHandler.getInstance().setTransactionClearedListener(new PosTransactionClearedListener() {
            @Override
            public void onComplete(int status) {
                // The screen closes for any cleared status, because the status value is not
                // checked.
                finishTransaction(mTransactionData);
            }
        });
    }

    /**
     * The result is RESULT_OK in every case, with the data under transaction_data; it is null if
     * onTransactionComplete never ran.
     */
    private void finishTransaction(TransactionData data){
        mProgressLayout.setVisibility(View.GONE);
        mKeyboardHandler.reset();
        Intent intent = new Intent();
        intent.putExtra("transaction_data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void askForCreds(final CredentialsListener listener){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // Not cancelable, so the user must either send valid credentials or choose no receipt.
        builder.setCancelable(false);
        builder.setTitle(R.string.enter_credentials);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lp);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.credentials);
        input.setHintTextColor(getResources().getColor(R.color.shadow_grey));
        linearLayout.addView(input);
        builder.setView(linearLayout);

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cred = input.getText().toString();
                if(Utils.isCredentialsValid(cred)) {
                    listener.onCredentialsSet(cred);
                }
                else{
                    Toast.makeText(OperationActivity.this, getString(R.string.enter_valid_credentials), Toast.LENGTH_SHORT).show();
                    // An invalid entry reopens a new dialog with the same listener, so the loop
                    // ends only on valid input or on no receipt.
                    askForCreds(listener);
                }
            }
        });
        builder.setNegativeButton(R.string.no_receipt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no receipt answers with an empty string.
                listener.onCredentialsSet("");
            }
        });
        builder.show();
    }

    /**
     * Builds a text summary of the transaction fields and shows it as an alert on the UI thread.
     */
    private void showTransactionDataAlert(TransactionData data){
        String message = "";
        message += "Auth code: "+data.getAuthCode() +"\n";
        message += "Approval: "+data.getApproval() +"\n";
        message += "Transaction Local Date: "+data.getTransactionDateLocal() +"\n";
        message += "RRN: "+data.getRRN()+"\n";
        message += "Amount: "+data.getAmount()+"\n";
        message += "Currency: "+data.getCurrencyIsoCode()+"\n";
        message += "Terminal ID: "+data.getTerminalID()+"\n";
        message += "Merchant ID: "+data.getMerchantID()+"\n";
        message += "Merchant Name: "+data.getMerchantName()+"\n";
        message += "Merchant Address Line 1: "+data.getMerchantAddressLine1()+"\n";
        message += "Merchant Address Line 2: "+data.getMerchantAddressLine2()+"\n";
        message += "PAN Masked: "+data.getPANMasked()+"\n";
        message += "Emboss Name: "+data.getEmbossName()+"\n";
        message += "AID: "+data.getAID()+"\n";
        message += "AID Name: "+data.getAIDName()+"\n";
        message += "STAN: "+data.getStan()+"\n";
        message += "Is Signature Required: "+data.isSignatureRequired();
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Transaction data");
        alertBuilder.setPositiveButton(getString(R.string.ok).toUpperCase(), null);
        alertBuilder.setMessage(message);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertBuilder.create().show();
            }
        });
    }

    @Override
    public void onDestroy(){
        // POSHandler is a singleton that outlives this activity, while the info listener from
        // setCompleteListener refers to this activity's views; setDefaultInfoListener is called
        // here before teardown.
        POSHandler.getInstance().setDefaultInfoListener();
        super.onDestroy();
    }
}

package com.w3i.offerwall.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.Violation;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;

import java.util.ArrayList;

/**
 * This class is a central location for all dialogs and messages
 * presented to users within the SDK.
 */
public class DialogManager {

    /**
     * An instance of this DialogManager
     */
    private static DialogManager instance = null;

    /**
     * Creates new instance of the DialogManager
     */
    private DialogManager() {
    }

    /**
     * Gives an instance of dialog manager
     * 
     * @return {@link DialogManager}
     * @see DialogManager
     */
    public static synchronized DialogManager getInstance() {

        // Lazily created under the class lock, so concurrent first calls get one instance.
        if (instance == null) {

            // create instance if not created yet
            DialogManager.instance = new DialogManager();
        }

        return instance;
    }

    /**
     * Destroying instance of dialog manager
     */
    public void release() {
        // After release the next getInstance builds a new manager. References already handed out
        // keep the old one.
        DialogManager.instance = null;
    }

    /**
     * Shows a dialog that the device does not have any network connectivity.
     * 
     * @param context A {@link Context} used in the construction of the {@link CustomAlertDialog}
     */
    public CustomAlertDialog showNoNetworkConnectivityDialog(final Context context) {

        // Returns null when context is null.
        CustomAlertDialog dialog;

        /*
         * if there's no context set we cannot show a dialog on
         * anything
         */
        if (context == null) {
            Log.d("DialogManager: showNoNetworkConnectivityDialog - No context set.");
            dialog = null;
        } else {

            // create image service to get drawables
            ImageService imgService = new ImageService();

            // create an icon
            Drawable alertIcon = imgService.getDrawableImage(context, "w3i_logo.png");

            // create dialog
            dialog = new CustomAlertDialog(context,
                    "Example Apps",
                    "No Network Connectivity",
                    "Dismiss",
                    "Connect",
                    alertIcon,
                    new OnDialogButtonClick() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // This button opens Wi-Fi settings. FLAG_ACTIVITY_NEW_TASK is
                                    // required when context is not an Activity.
                                    Intent wifiIntent = new Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(wifiIntent);
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    break;
                            }

                            // The dialog is dismissed whatever button was pressed.
                            dialog.dismiss();

                        }

                    });
            dialog.show();
        }

        return dialog;
    }

    /**
     * Shows a progress dialog with a loading message.
     * 
     * @param context A {@link Context} used in the construction of the {@link ProgressDialog}
     */
    public ProgressDialog showProgressDialog(final Context context) {

        // Shown immediately; the caller must dismiss the returned dialog.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading, please wait...");
        dialog.show();

        return dialog;
    }

    /**
     * Shows a dialog with alert message.
     * 
     * @param parent A {@link Context} used in the construction of the {@link CustomAlertDialog}
     * @param messages An {@link ArrayList}<{@link Message}> of multiple messages
     * @param violations An {@link ArrayList}<{@link Violation}> of multiple violations
     */
    public CustomAlertDialog showMessagesDialog(final Context parent,
            final ArrayList<Message> messages,
            final ArrayList<Violation> violations) {

        CustomAlertDialog messagesDialog;

        // When parent is non-null, messages and violations must both be non-null, because their
        // sizes are read.
        if (parent == null) {
            Log.d("DialogManager.showMessageDialog: No parent context set");
            messagesDialog = null;
        } else if (messages.size() + violations.size() > 0) {

            DialogTextHolder dialogText = this.createDialogStrings(messages, violations);
            // The caller's lists are emptied after the text is built, so a later call with the
            // same lists finds nothing to show.
            messages.clear();
            violations.clear();

            messagesDialog = new CustomAlertDialog(parent, dialogText.title, dialogText.body,
                    "",
                    "Ok",
                    null,
                    new OnDialogButtonClick() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            messagesDialog.show();
        } else {
            Log.d("No messages or violations to display");
            messagesDialog = null;
        }

        return messagesDialog;
    }

    /**
     * Shows featured offer in dialog view.
     * 
     * @param context A {@link Context} used in the construction of the {@link FeaturedOfferDialog}
     * @param featuredOfferData featured offer response data
     * @return featured offer dialog
     * @see FeaturedOfferDialog
     * @see GetFeaturedOfferResponseData
     */
    public FeaturedOfferDialog showFeaturedOfferDialog(final Context context,
            GetFeaturedOfferResponseData featuredOfferData) {

        // featuredOfferData must be non-null.
        final OfferFull offer = featuredOfferData.getOfferFull();

        // create new instance of offer dialog
        final FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);

        // set offer to be held by manager
        OfferManager offerManager = OfferManager.getInstance();
        offerManager.setSelectedOffer(offer);

        dialog.setTitle(featuredOfferData.getMessageBoxTitle());
        dialog.setOffer(offer);
        dialog.setOfferDescription(featuredOfferData.getMessageBoxDescription());
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // set offer to be held by manager
                OfferManager offerManager = OfferManager.getInstance();
                // Selected again on click because the shared selected offer may have changed while
                // the dialog was open.
                offerManager.setSelectedOffer(offer);

                String conversionActionMessage;
                ActivityManager activityManager;
                ServerRequestManager serverRequestManager;

                // set currencies
                offer.selectDefaultCurrency();

                conversionActionMessage = offer.getFullConversionActionMessage();

                // A non-blank conversion message sends the user to the description screen.
                // Otherwise the click is recorded on the server directly.
                if (conversionActionMessage != null && conversionActionMessage.trim().length() > 0) {

                    // start offer description activity
                    activityManager = new ActivityManager();
                    activityManager.startOfferDescriptionActivity(context);
                } else {

                    // save the offer click on the server
                    serverRequestManager = ServerRequestManager.getInstance();
                    serverRequestManager.saveOfferClick(context, offer);
                }

                // close dialog
                dialog.dismiss();
            }
        });
        dialog.show();

        return dialog;

    }

    /**
     * Helper method which creates title and body strings for messages dialog
     * 
     * @param messages
     * @param violations
     * @return a {@link DialogTextHolder} with the title and body
     */
    private DialogTextHolder createDialogStrings(final ArrayList<Message> messages,
            final ArrayList<Violation> violations) {
        String dialogTitle;
        StringBuilder dialogBody;
        int msgCount, vioCount;
        DialogTextHolder dialogText;

        msgCount = messages.size();
        vioCount = violations.size();

        dialogBody = new StringBuilder();
        dialogText = new DialogTextHolder();

        // create body message for dialog
        if (msgCount + vioCount > 1) { // more then one message/violation -> numbered list in body
            int counter = 1;

            for (Message msg : messages) {
                dialogBody.append(Integer.toString(counter));
                dialogBody.append(". ");
                dialogBody.append(msg.getDisplayName());
                dialogBody.append("\n");
                dialogBody.append(msg.getDisplayText());
                dialogBody.append("\n\n");

                // print log information
                Log.d("SaveOfferClickResponse Message -> Reference Name: "
                        + msg.getReferenceName() +
                        " Display Name: " + msg.getDisplayName() + "Display Text"
                        + msg.getDisplayText());
                counter++;
            }

            for (Violation vio : violations) {
                dialogBody.append(Integer.toString(counter));
                dialogBody.append(". ");
                dialogBody.append(vio.getEntity());
                dialogBody.append("\n");
                dialogBody.append(vio.getMessage());
                dialogBody.append("\n\n");

                // print log information
                Log.d("SaveOfferClickResponse Violation -> Entity: "
                        + vio.getEntity() +
                        " Message: " + vio.getMessage());
                counter++;
            }

            // set title
            dialogTitle = PublisherSharedDataManager.getApplicationName();

            // delete 2 chars at the end (new lines)
            dialogBody.delete(dialogBody.length() - 2, dialogBody.length());
        } else {
            // Exactly one entry here. The caller ensures there is at least one; with both lists
            // empty, get(0) would throw.
            if (msgCount > 0) {
                Message msg = messages.get(0);

                // set title
                dialogTitle = msg.getDisplayName();

                // set body
                dialogBody.append(msg.getDisplayText());

                // print log information
                Log.d("SaveOfferClickResponse Message -> Reference Name: "
                        + msg.getReferenceName() +
                        " Display Name: " + msg.getDisplayName() + "Display Text"
                        + msg.getDisplayText());
            } else {
                Violation vio = violations.get(0);

                // set title
                dialogTitle = vio.getEntity();

                // set body
                dialogBody.append(vio.getMessage());

                // print log information
                Log.d("SaveOfferClickResponse Violation -> Entity: "
                        + vio.getEntity() +
                        " Message: " + vio.getMessage());
            }
        }

        // set values of the dialog text holder
        dialogText.title = dialogTitle;
        dialogText.body = dialogBody.toString();

        // return holder
        return dialogText;
    }

    /**
     * This inner class is an internal helper class for the {@link DialogManager}, 
     * its used to hold text for dialog window
     */
    private class DialogTextHolder {
        /**
         * Both fields are always set by createDialogStrings before it returns.
         */
        String title = null;
        String body = null;
    }
}

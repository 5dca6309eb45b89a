/*
 * Shows the settings screen: the user's name, an avatar bitmap or initials, a presence status
 * line, a balance line, and rows that open other activities, a top-up page in a browser and a KYC
 * web view. onViewCreated runs initViews, which reads views through getView() and so needs the
 * inflated layout, then registers with AccountManager as an observer; onDestroyView removes that
 * registration. The status line is rebuilt by updateStatusView on view creation, on every resume
 * and on each AccountManager notification. Avatar changes either clear the stored bitmap or take a
 * cropped image in onActivityResult, store it through AccountManager.setAvatar and upload it with
 * ProfileManager.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.view.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.chat.AvatarStorage;
import app.chat.BalanceRequestHandler;
import app.chat.ProviderFactory;
import app.chat.StringUtils;
import app.chat.RequestManager;
import app.chat.ProfileManager;
import app.chat.StatusInfo;

import common.AvatarLoader;

import java.util.Observable;
import java.util.Observer;

import ng.stn.app.subscriber.R;

public class SettingFragment extends BaseCallFragment implements View.OnClickListener, Observer {

    Toolbar toolbar;

    /**
     * Filled in initViews and rewritten on the UI thread whenever the balance request answers,
     * whether it succeeds or fails.
     */
    TextView balanceText;

    /**
     * Shares one slot with avatarText: showing a bitmap makes this view visible and hides the
     * initials, while removing the avatar or a failed decode does the reverse.
     */
    RoundedImageView avatarImage;

    TextView avatarText;

    AvatarStorage avatarHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set up through initToolbar in onViewCreated rather than through the
        // options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        avatarHelper = new AvatarStorage(hostActivity);
        // With a null parent the root view's layout parameters from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.activity_main_setting_fragment, null);
    }

    @Override
    public void onDestroyView() {
        // Removes the observer added in onViewCreated, so the AccountManager singleton stops
        // notifying this fragment once its view is gone.
        AccountManager.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications can arrive on whichever thread calls notifyObservers, so the view update
        // is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed before this ran.
                if (getView() != null)
                    updateStatusView();
            }
        });
    }

    private void updateStatusView() {
        TextView textView = (TextView) getView().findViewById(R.id.fragment_setting_status);
        // Login state 1 shows the account's own status, state 2 shows the Offline style with the
        // login prompt as text, and any other state shows the Offline style and its own text.
        if (AccountManager.getInstance().getLoginState() == 1) {
            Account2 account = AccountManager.getCurrentAccount(hostActivity);
            if (account != null) {
                // Status is chosen in order: the status cached for the user name, then the account
                // default, then a built Available status; for example, no cached status and a
                // default with code 0 ends as Available.
                StatusInfo statusInfo = AvatarLoader.getInstance().getStatus(account.getUserName());
                if (statusInfo == null) {
                    statusInfo = account.getDefaultStatus(hostActivity);
                }

                // A status with code 0 is treated the same as having no status at all.
                if (statusInfo == null || statusInfo.getCode() == 0) {
                    statusInfo = new StatusInfo.StatusInfoBuilder()
                            .setStatus("Available")
                            .build(getContext());
                }
                statusInfo.applyTo(getContext(), textView);
                textView.setText(statusInfo.getText());
            }

        } else if (AccountManager.getInstance().getLoginState() == 2) {
            // Only the Offline styling is applied here; the text is replaced by the login prompt
            // string instead of the status text.
            new StatusInfo.StatusInfoBuilder().setStatus("Offline").build(getContext()).applyTo(getContext(), textView);
            textView.setText(getString(R.string.app_login));

        } else {
            StatusInfo statusInfo = new StatusInfo.StatusInfoBuilder().setStatus("Offline").build(getContext());
            statusInfo.applyTo(getContext(), textView);
            textView.setText(statusInfo.getText());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first because it looks up every row through the view created just before
        // this callback.
        initViews();
        AccountManager.getInstance().addObserver(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolBar);
        initToolbar(view, getString(R.string.ellazo_title_setting));
        // Sets the status once now; later changes arrive through update and onResume.
        updateStatusView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the status after another screen, such as the status editor, may have changed it
        // while this one was paused.
        updateStatusView();
    }

    @Override
    public void onClick(View view) {
        // Receives clicks from the rows bound in initViews and from both avatar views.
        switch (view.getId()) {
            case R.id.user_avatar_image:
                // The image opens a menu whose item 0 starts cropping and item 1 removes the
                // avatar; tapping the initials goes straight to cropping.
                showAvatarMenu(R.array.avatar_setandedit);
                break;

            case R.id.user_avatar_text:
                startAvatarCrop();
                break;

            case R.id.line_set_user:
                startActivity(new Intent(hostActivity, PortActivityAccount.class));
                break;

            case R.id.line_set_set:
                startActivity(new Intent(hostActivity, PortActivityPrefrence.class));
                break;

            case R.id.line_set_code:
                startActivity(new Intent(hostActivity, PortActivityCodecs.class));
                break;

            case R.id.line_set_about:
                startActivity(new Intent(hostActivity, PortActivityAbout.class));
                break;

            case R.id.fragment_setting_status:
                // The status editor opens only in login state 1; in any other state the click does
                // nothing.
                if (AccountManager.getInstance().getLoginState() == 1) {
                    startActivity(new Intent(hostActivity, PortActivityStatus.class));
                }
                break;

            case R.id.line_set_callqueue:
                startActivity(new Intent(hostActivity, PortActivityCallQueue.class));
                break;
            case R.id.line_set_serverset:
                startActivity(new Intent(hostActivity, PortActivityPbxSettingTotal.class));
                break;
            case R.id.line_set_topup: {
                Account2 account = AccountManager.getCurrentAccount(hostActivity);
                // Without a current account there is no number to top up.
                if (account == null)
                    break;
                // The four names pair with the four values by position: the account number, empty
                // name and email, and the fixed referrer "app". The resulting URL is opened with
                // ACTION_VIEW, so any app that handles web links can show it.
                String url = RequestManager.buildUrl("https://recharge.provider.example/topup-3.php", new String[]{
                                "number",
                                "name",
                                "email",
                                "referrer"},
                        new String[]{
                                account.getNumber(),
                                "",
                                "",
                                "app"});
                Intent topUpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(topUpIntent);
            }
            break;
            case R.id.line_set_kyc: {
                Account2 account = AccountManager.getCurrentAccount(hostActivity);
                if (account == null)
                    break;
                // Carries the same four name and value pairs as the top-up link, but hands them to
                // PortActivityWebView as two parallel arrays together with a title and a URL, so
                // both arrays must keep the same length and order.
                Intent kycIntent = new Intent(hostActivity, PortActivityWebView.class);
                kycIntent.putExtra(PortActivityWebView.EXTRA_TITLE, getString(R.string.set_kyc));

                String[] kycExtraNames = new String[]{
                        "number",
                        "name",
                        "email",
                        "referrer"};
                String[] kycExtraValues = new String[]{
                        account.getNumber(),
                        "",
                        "",
                        "app"};

                kycIntent.putExtra(PortActivityWebView.EXTRA_NAMES, kycExtraNames);
                kycIntent.putExtra(PortActivityWebView.EXTRA_VALUES, kycExtraValues);
                kycIntent.putExtra(PortActivityWebView.EXTRA_URL, "https://www.provider.example/appkyc");

                startActivity(kycIntent);
            }

            break;
        }
    }

    void initViews() {

        // Every lookup goes through getView(), so this must run only after the layout is inflated,
        // as onViewCreated ensures.
        TextView username = (TextView) getView().findViewById(R.id.activity_main_fragment_setting_username);
        TextView statusDescription = (TextView) getView().findViewById(R.id.fragment_setting_status_description);

        avatarImage = (RoundedImageView) getView().findViewById(R.id.user_avatar_image);
        avatarText = (TextView) getView().findViewById(R.id.user_avatar_text);

        // The initials size comes from an integer resource and is applied in sp units.
        avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.setting_avatar_textsize));

        bindClick(R.id.line_set_about, this);
        bindClick(R.id.line_set_code, this);
        bindClick(R.id.line_set_user, this);
        bindClick(R.id.line_set_set, this);
        bindClick(R.id.line_set_balance, this);
        bindClick(R.id.fragment_setting_status, this);

        bindClick(R.id.line_set_callqueue, this);
        bindClick(R.id.line_set_serverset, this);

        // The server settings row is shown only when AccountManager enables it; otherwise it keeps
        // the visibility set in the layout.
        if (AccountManager.getInstance().isServerSettingEnabled()) {
            getView().findViewById(R.id.line_set_serverset).setVisibility(View.VISIBLE);
        }

        avatarText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        getView().findViewById(R.id.line_set_balance).setVisibility(View.VISIBLE);
        balanceText = (TextView) getView().findViewById(R.id.tx_set_balance);
        // When no handler is returned, the balance text keeps whatever the layout holds.
        BalanceRequestHandler balanceHandler = ProviderFactory.createHandler();
        if (balanceHandler != null) {
            // Shows the balance the handler already holds, then asks for a fresh one; both
            // callbacks re-read getBalance on the UI thread, so after a failure the text shows
            // whatever value the handler still keeps.
            balanceText.setText(balanceHandler.getBalance());
            final Runnable showBalance = () -> balanceText.setText(balanceHandler.getBalance());
            balanceHandler.requestBalance(new RequestManager.ResponseCallback() {
                @Override
                public void onResponse(RequestManager.RequestTag tag, okhttp3.Request request, int code, okhttp3.Headers headers, String response) {
                    hostActivity.runOnUiThread(showBalance);
                }

                @Override
                public void onFailure(RequestManager.RequestTag tag, okhttp3.Request request, String error) {
                    hostActivity.runOnUiThread(showBalance);
                }

                @Override
                public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {
                }
            }, hostActivity, null);
        }

        // Stays null when there is no current account or no stored avatar, which leaves the
        // initials view in place.
        Bitmap avatarBmp = null;
        Account2 account = AccountManager.getCurrentAccount(hostActivity);
        if (account != null) {
            String name = account.getDisplayName();
            username.setText(name);
            avatarBmp = AccountManager.getAvatar(hostActivity, account.getId());
            // The initials come from the same display name shown as the user name.
            avatarText.setText(StringUtils.getInitials(name));
            statusDescription.setText(account.getUserName());

        }
        // The user name is written into the description but the view is hidden regardless.
        statusDescription.setVisibility(View.GONE);
        // The outer top-up and KYC rows are made visible, while clicks are bound to the inner rows
        // whose ids onClick handles.
        getView().findViewById(R.id.line_topup).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.line_set_topup).setOnClickListener(this);

        getView().findViewById(R.id.line_kyc).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.line_set_kyc).setOnClickListener(this);
        if (avatarBmp != null) {
            avatarImage.setImageBitmap(avatarBmp);
            avatarText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    private void startAvatarCrop() {
        com.theartofdev.edmodo.cropper.d_2.a().j(CropImageView.d_2.OFF)
                .c(getString(R.string.str_set_avarta))
                .i(CropImageView.c_2.OVAL).g(getString(R.string.string_finish))
                .k(240, 240)
                .d(1, 1)
                .e(R.color.ellazo_color_toobar_gray)
                .f(R.drawable.nav_back_ico)
                .h(R.color.ellazo_color_blue, 12)
                .m(getActivity());
    }

    /**
     * Menu positions carry the meaning: 0 starts cropping, 1 removes the avatar, and any other
     * position is ignored.
     */
    private void showAvatarMenu(int menuTextArrayId) {
        new AlertDialog.Builder(getActivity())
                .setItems(menuTextArrayId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startAvatarCrop();
                                break;
                            case 1:
                                // The views switch back to initials before the stored avatar for
                                // the current account is cleared.
                                avatarImage.setImageBitmap(null);
                                avatarImage.setVisibility(View.GONE);
                                avatarText.setVisibility(View.VISIBLE);

                                Account2 account = AccountManager.getCurrentAccount(hostActivity);
                                if (account != null) {
                                    AccountManager.setAvatar(hostActivity, account.getId(), null);
                                }
                                break;
                        }

                    }
                })
                .setTitle(R.string.str_set_avarta)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 203 is handled; results for any other code are ignored.
        if (requestCode == 203) {
            CropImageView.b_2 result = com.theartofdev.edmodo.cropper.d_2.b(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.m();
                // Decodes the file at the returned path; if the decode fails, the initials are
                // shown instead of the image.
                Bitmap bmp = BitmapFactory.decodeFile(resultUri.getPath());
                if (bmp != null) {
                    avatarImage.setImageBitmap(bmp);
                    avatarText.setVisibility(View.GONE);
                    avatarImage.setVisibility(View.VISIBLE);
                } else {
                    avatarText.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.GONE);
                }

                Account2 account = AccountManager.getCurrentAccount(hostActivity);
                if (account != null) {
                    // The bitmap is stored even when it is null, so a failed decode clears the
                    // saved avatar just as the menu's remove item does, and the upload then runs.
                    AccountManager.setAvatar(hostActivity, account.getId(), bmp);
                    ProfileManager.getInstance().uploadAvatar(hostActivity);
                }

            }
        }
    }
}
